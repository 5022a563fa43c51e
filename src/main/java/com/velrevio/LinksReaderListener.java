/*
 * Callback contract through which the host app supplies stored notes and saves new ones.
 */
package com.velrevio;

import java.util.List;

public interface LinksReaderListener {
	public List<Note> getNoteList();
	public String saveNote(Note note);
}
