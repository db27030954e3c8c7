// Stands in for the maker's skin library's ReflectionUtils: fields found up the class chain.
package com.nd.android.skin.util;

import java.lang.reflect.Field;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Field getDeclaredField(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    public static void setFieldValue(Object object, String name, Object value) {
        Field field = getDeclaredField(object, name);
        if (field == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException | IllegalArgumentException ignored) {
            // the field keeps its value
        }
    }
}
