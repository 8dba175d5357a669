/*
 * Finds a method by name and exact parameter types, searching the class and then each superclass,
 * and makes the found one callable regardless of its access.
 */
package org.renreria.crash.util;

import java.lang.reflect.Method;

public class ShareReflectUtil {

    /**
     * The method declared in clazz or one of its superclasses, made accessible.
     */
    public static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        // Stops at the first class that declares it, so an override hides the superclass version;
        // interfaces are not searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + clazz);
    }
}
