package com.ucweb.union.base.config;

import com.ucweb.union.ads.BannerAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance per class, made on first use (private constructors included).
 */
public final class ClassConfig {
    /**
     * Guarded by the class lock taken in get(). An instance stays for the life of the process.
     */
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * The lock is reentrant, so a constructor that calls get() for another class does not block.
     */
    public static synchronized <T> T get(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            // Made before it is stored, so a constructor may itself call get() for another class.
            instance = BannerAdListener.create(type);
            instances.put(type, instance);
        }
        return type.cast(instance);
    }
}
