package com.drabevo.vsuite.android.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Reads and writes values by dotted paths such as "request.card.pan", each part a field (declared
 * anywhere in the class hierarchy, any visibility) or, on a Map, a key.
 */
public class ReflectionUtil {

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object get(Object object, String name) {
        if (object instanceof Map) {
            return ((Map<?, ?>) object).get(name);
        }
        Field field = findField(object.getClass(), name);
        if (field == null) {
            return null;
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void set(Object object, String name, Object value) {
        if (object instanceof Map) {
            ((Map<String, Object>) object).put(name, value);
            return;
        }
        Field field = findField(object.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName());
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when any part of the path is missing or null.
     */
    public static Object getFieldValue(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = get(value, name);
        }
        return value;
    }

    /**
     * A missing or null part before the last is made a new LinkedHashMap. A field that is not
     * there throws IllegalArgumentException.
     */
    public static void setFieldValue(Object object, String path, Object value) {
        String[] names = path.split("\\.");
        Object parent = object;
        for (int i = 0; i < names.length - 1; i++) {
            Object child = get(parent, names[i]);
            if (child == null) {
                child = new LinkedHashMap<String, Object>();
                set(parent, names[i], child);
            }
            parent = child;
        }
        set(parent, names[names.length - 1], value);
    }

    /**
     * Field name to value of every non-static field, subclass fields winning over same-named
     * superclass ones; a Map gives its own entries.
     */
    public static Map<String, Object> getAllFieldValues(Object object) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return values;
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || values.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    values.put(field.getName(), field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /**
     * Null-safe equality; two numbers are equal when their values are, whatever their types.
     */
    public static boolean equals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
