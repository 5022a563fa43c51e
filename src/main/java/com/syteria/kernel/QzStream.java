/*
 * Java side of a native stream, identified by a handle fixed at construction. All I/O, copying and
 * cleanup run in native code.
 */
package com.syteria.kernel;

import java.io.IOException;

public class QzStream extends QzNative {

	public final long mQZStreamHandle;
	
	/**
	 * This constructor is private, so only this class or native code can create instances.
	 */
	private QzStream(long handle)
	{
		mQZStreamHandle = handle;
	}
	
	/**
	 * close runs when the object is collected, which covers streams no caller closed.
	 */
	@Override
	protected void finalize()
	{
		close();
	}

	public native void close();

	@Override
	public native Object clone();

	public native long createCopy() throws IOException;

	public native void destroy() throws IOException;

	public native int open(int openMode) throws IOException;

	public native void reset() throws IOException;

	public native long getLength();

	public native int getType() throws IOException;

	public native int openMode() throws IOException;

	public native boolean seek(long offset, int origin) throws IOException;

	public native boolean isEOF() throws IOException;

	public native boolean canSeekBack() throws IOException;

	public native long tell() throws IOException;

	public native byte[] readAll() throws IOException;

	public native int getByte() throws IOException;

	public native int peekByte() throws IOException;

	public native boolean skipByte() throws IOException;
	
	public native byte[] read(long maxlen) throws IOException;
}
