package com.ucweb.union.base.io;

import java.io.Closeable;

/**
 * Writes into a DataBuffer; the bytes are there as soon as they are written.
 */
public class BufferSink implements Closeable {
    private final DataBuffer buffer;

    public BufferSink(DataBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Package-private, so only code in this package writes through it.
     */
    void write(byte[] data, int offset, int count) {
        buffer.write(data, offset, count);
    }

    @Override
    public void close() {
    }
}
