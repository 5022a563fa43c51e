/*
 * Adapts a QzStream to InputStream, delegating length, bulk reads, reset and close to the wrapped
 * stream. clone() clones the wrapped stream and wraps the result in a new EmbeddedStream.
 */
package com.syteria.reader.domain.document;

import com.syteria.kernel.QzStream;

import java.io.IOException;
import java.io.InputStream;

public class EmbeddedStream extends InputStream {
    private final QzStream mDkStream;

    public EmbeddedStream(QzStream stream) {
        mDkStream = stream;
    }

    public long length() throws IOException {
        return mDkStream.getLength();
    }

    @Override
    public int read() throws IOException {
        return 0;
    }

    @Override
    public void close() {
        mDkStream.close();
    }

    /**
     * Reads the requested number of bytes in one call and returns them as an array, rather than
     * through the InputStream read methods.
     */
    public byte[] read(long length) throws IOException {
        return mDkStream.read(length);
    }

    @Override
    public void reset() throws IOException {
        mDkStream.reset();
    }

    @Override
    public Object clone() {
        final QzStream shadowStream = (QzStream) mDkStream.clone();
        return new EmbeddedStream(shadowStream);
    }
}
