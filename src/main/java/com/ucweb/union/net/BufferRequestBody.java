package com.ucweb.union.net;

import com.ucweb.union.base.io.DataBuffer;

/**
 * A request body: the bytes held in a DataBuffer, sent with their content type.
 */
public final class BufferRequestBody {
    public final ContentType contentType;
    /**
     * Sending reads it with readByteArray, which copies without emptying, so the same body can be
     * sent again.
     */
    public final DataBuffer buffer;

    public BufferRequestBody(final ContentType contentType, final DataBuffer buffer) {
        this.contentType = contentType;
        this.buffer = buffer;
    }
}
