package com.ucweb.union.base.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * readAll does not close the source; close it after use.
 */
public interface ReadableSource extends Closeable {
    /**
     * Copies everything left into sink and returns the number of bytes copied.
     */
    long readAll(BufferSink sink) throws IOException;
}
