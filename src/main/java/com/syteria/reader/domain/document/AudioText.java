/*
 * Abstract link between a text anchor and an audio clip, reached by URI or embedded stream, with
 * start and end times.
 */
package com.syteria.reader.domain.document;

public abstract class AudioText {
	
	public abstract TextAnchor getTextAnchor();
	
	public abstract String getAudioUri();
	
	public abstract EmbeddedStream getAudioStream();
	
	public abstract float getStartTime();
	
	public abstract float getEndTime();

}
