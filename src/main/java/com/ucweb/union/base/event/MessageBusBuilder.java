package com.ucweb.union.base.event;

public class MessageBusBuilder {
    /** Logs each posted event. */
    public boolean verbose;

    /**
     * Each call makes a separate bus with its own subscriber list.
     */
    public MessageBus build() {
        return new MessageBus(verbose);
    }
}
