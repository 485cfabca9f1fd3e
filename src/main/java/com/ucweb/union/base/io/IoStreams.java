/*
 * Turns a file into a ReadableSource whose readAll copies it into a BufferSink in 8 KiB blocks and
 * counts the bytes.
 */
package com.ucweb.union.base.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoStreams {

    public static ReadableSource fileSource(File file) throws IOException {
        // The stream is opened here, so a missing file fails in fileSource rather than in readAll;
        // the caller must close the source.
        final InputStream in = new FileInputStream(file);
        return new ReadableSource() {
            @Override
            public long readAll(BufferSink sink) throws IOException {
                final byte[] block = new byte[8192];
                long total = 0;
                int count;
                while ((count = in.read(block)) != -1) {
                    sink.write(block, 0, count);
                    // The total is a long, so files over 2 GiB are counted without overflow.
                    total += count;
                }
                return total;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }

    /**
     * readAll already copies in 8 KiB blocks, so the source is returned as it is.
     */
    public static ReadableSource buffered(ReadableSource source) {
        return source;
    }
}
