package com.ucweb.union.base.io;

import java.io.ByteArrayOutputStream;

/**
 * Bytes held in memory. Reading does not empty the buffer.
 */
public class DataBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void write(byte[] data, int offset, int count) {
        bytes.write(data, offset, count);
    }

    public byte[] readByteArray() {
        // toByteArray returns a fresh copy, so changing the array does not change the buffer.
        return bytes.toByteArray();
    }

    public int size() {
        return bytes.size();
    }
}
