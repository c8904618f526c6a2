/*
 * Wraps a class and an object so reflective calls chain: each call looks up a member on the
 * wrapped type, invokes it and wraps the result, and get() unwraps the final value. Members are
 * matched by name and by the runtime types of the arguments, and the first fit wins. Every
 * failure, including an exception thrown by the called code, surfaces as the unchecked
 * ReflectException.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Fluent reflection: reflect(className).method("getInstance").method("name", args).get().
 * Every failure is thrown as a ReflectException.
 */
public class ReflectUtils {
    private final Class<?> type;
    /**
     * The receiver for instance calls; in a wrapper built from a Class it is that Class itself.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) throws ReflectException {
        try {
            return reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils reflect(Class<?> clazz) {
        return new ReflectUtils(clazz, clazz);
    }

    public static ReflectUtils reflect(Object object) {
        // Overloads are chosen at compile time: a value typed Object, such as a Method.invoke
        // result, lands here even when it is a Class, giving type Class.class.
        return new ReflectUtils(object == null ? Object.class : object.getClass(), object);
    }

    public ReflectUtils newInstance(Object... args) {
        try {
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (matches(constructor.getParameterTypes(), args)) {
                    constructor.setAccessible(true);
                    return reflect(constructor.newInstance(args));
                }
            }
        } catch (Exception e) {
            throw new ReflectException(e);
        }
        throw new ReflectException("no constructor of " + type.getName() + " for these arguments");
    }

    /**
     * Calls the method; a void method keeps this object as the result.
     */
    public ReflectUtils method(String name, Object... args) throws ReflectException {
        // Looked up outside the try, so a missing method throws its own ReflectException rather
        // than one wrapping it.
        Method method = findMethod(name, args);
        try {
            method.setAccessible(true);
            // Static methods get a null receiver, so reflect(Class).method("getInstance") works;
            // an instance method on a Class-built wrapper is invoked on the Class object instead.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : object;
            if (method.getReturnType() == void.class) {
                method.invoke(target, args);
                return this;
            }
            return reflect(method.invoke(target, args));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException at the caller's assignment,
     * not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Method findMethod(String name, Object[] args) {
        List<Method> candidates = new ArrayList<Method>();
        // Public methods, inherited ones included, come first, then every declared method up the
        // superclass chain, private ones too.
        for (Method m : type.getMethods()) {
            candidates.add(m);
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                candidates.add(m);
            }
        }
        for (Method m : candidates) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                return m;
            }
        }
        throw new ReflectException("no method " + name + " in " + type.getName());
    }

    /**
     * Example: an int parameter accepts an Integer argument through wrap but not a Long; a null
     * argument fits any non-primitive parameter, so method("f", (Object) null) takes the first
     * one-parameter f with a reference type.
     */
    private static boolean matches(Class<?>[] declared, Object[] args) {
        if (declared.length != args.length) return false;
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                if (declared[i].isPrimitive()) return false;
            } else if (!wrap(declared[i]).isAssignableFrom(args[i].getClass())) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
