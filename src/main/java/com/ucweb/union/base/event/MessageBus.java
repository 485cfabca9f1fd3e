/*
 * Keeps a copy-on-write list of subscribers. On each post it looks through every public method of
 * every subscriber for one-parameter methods whose parameter type accepts the event. A match named
 * onEvent runs at once in the caller's thread. A match named onEventMainThread runs at once on the
 * main thread, or is queued to it from any other thread. The loop walks a snapshot, so subscribers
 * may register or unregister during a post.
 */
package com.ucweb.union.base.event;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.base.app.AppRuntime;
import com.ucweb.union.base.component.ThreadManager;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event to the public one-argument methods of the registered objects whose
 * parameter type takes it: onEvent in the posting thread, onEventMainThread on the main thread.
 * Subscribers may be package-private classes.
 */
public class MessageBus {
    private final boolean verbose;
    private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<>();

    MessageBus(boolean verbose) {
        this.verbose = verbose;
    }

    public static MessageBusBuilder builder() {
        return new MessageBusBuilder();
    }

    public void register(Object subscriber) {
        // addIfAbsent keeps one entry per subscriber, so registering twice does not deliver twice.
        subscribers.addIfAbsent(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(final Object event) {
        if (verbose) {
            BannerAdListener.log("MessageBus", "post %s", event);
        }
        for (final Object subscriber : subscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                final Class<?>[] types = method.getParameterTypes();
                // isAssignableFrom lets a method that takes a supertype receive subtypes too; for
                // example, onEvent(Object) gets every event.
                if (types.length != 1 || !types[0].isAssignableFrom(event.getClass())) {
                    continue;
                }
                if (method.getName().equals("onEvent")) {
                    invoke(method, subscriber, event);
                } else if (method.getName().equals("onEventMainThread")) {
                    if (AppRuntime.isMainThread()) {
                        invoke(method, subscriber, event);
                    } else {
                        // The queued runnable keeps its own method, subscriber and event, so it
                        // still runs if the subscriber unregisters first.
                        ThreadManager.post(new Runnable() {
                            @Override
                            public void run() {
                                invoke(method, subscriber, event);
                            }
                        });
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object subscriber, Object event) {
        try {
            // Needed because a public method declared in a non-public class can't be invoked by
            // reflection from here without it.
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (Throwable e) {
            BannerAdListener.rethrowUnchecked(e);
        }
    }
}
