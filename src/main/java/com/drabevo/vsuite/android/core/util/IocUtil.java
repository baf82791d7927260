package com.drabevo.vsuite.android.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each interface one shared instance of the class named as the interface plus "Impl".
 */
public class IocUtil {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    /**
     * Forgets every instance, so the next inject makes new ones.
     */
    public static synchronized void init() {
        instances.clear();
    }

    public static synchronized <T> T inject(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                instance = Class.forName(type.getName() + "Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No implementation of " + type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }
}
