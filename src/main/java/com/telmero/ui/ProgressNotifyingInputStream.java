package com.telmero.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts single-byte reads of the wrapped stream to report progress.
 */
public class ProgressNotifyingInputStream extends java.io.InputStream
{
    private InputStream wrappedStream;
    private int count = 0;
    private int totalSize;

    /** @throws NullPointerException If the parameter "stream" is NULL.
     * @throws java.lang.IllegalArgumentException If the parameter "totalSize" is zero.
     * @param totalSize The total size of the wrapped stream.
     */
    public ProgressNotifyingInputStream(InputStream stream, int totalSize)
    {
        if(stream == null)
            throw new NullPointerException();
        else if(totalSize == 0)
            throw new IllegalArgumentException("totalSize argument cannot be zero");

        this.wrappedStream = stream;
        this.totalSize = totalSize;
    }

    @Override
    public int read() throws IOException {
        // The count also rises on the call that returns -1 at end of stream.
        count++;
        return wrappedStream.read();
    }

    public int getProgress()
    {
        // Integer percent, so 512 of 2048 gives 25. The value can pass 100, and count * 100
        // overflows after about 21.4 million reads.
        return (count * 100 / totalSize);
    }

    @Override
    public void close() throws IOException {
        wrappedStream.close();
    }
}
