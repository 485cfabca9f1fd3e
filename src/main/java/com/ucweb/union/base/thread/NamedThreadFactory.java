package com.ucweb.union.base.thread;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads with the given name, so they never keep the process alive.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Every thread from one factory gets the same name.
        final Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
