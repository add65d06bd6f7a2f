// Stand-in for FML's reflection helper, not the real class.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    public static <T, E> void setPrivateValue(Class<? super T> classToAccess, T instance, E value, String fieldName) {
        try {
            Field field = classToAccess.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            // Throws a plain RuntimeException; the real helper throws
            // UnableToAccessFieldException.
            throw new RuntimeException("Unable to set field " + fieldName, e);
        }
    }
}
