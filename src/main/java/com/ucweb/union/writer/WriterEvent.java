package com.ucweb.union.writer;

/**
 * Tells what a log channel did: -100 opened, -101 written, -102 write deferred.
 */
public class WriterEvent {
    public final Object source;
    /**
     * One of the codes listed above, as posted on a channel's bus.
     */
    public final int code;

    public WriterEvent(Object source, int code) {
        this.source = source;
        this.code = code;
    }
}
