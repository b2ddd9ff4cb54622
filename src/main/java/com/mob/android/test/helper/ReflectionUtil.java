/*
 * Reads and writes fields and calls methods through reflection, reaching private members declared
 * directly on the given class. Each helper lifts access checks, does its work, then puts the
 * earlier accessibility back, and setField also clears the final bit for the write. Checked
 * reflection failures are rethrown wrapped in a RuntimeException. Instance overloads use the
 * object's runtime class, so a field declared only in a superclass is not found.
 */
package com.mob.android.test.helper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射帮助类
 */

public final class ReflectionUtil {

    /**
     * Throws so that even a reflective call on this private constructor cannot build an instance.
     */
    private ReflectionUtil() {
        throw new RuntimeException("Do not instantiate me");
    }

    public static <T> T getStaticField(Class<?> c, String name) {
        return getField(c, null, name);
    }

    public static <T> T getField(Object instance, String name) {
        return getField(instance.getClass(), instance, name);
    }

    public static <T> T getField(Class<?> c, Object instance, String name) {
        try {
            // getDeclaredField searches only this class; an unknown name ends as a
            // RuntimeException wrapping NoSuchFieldException.
            Field f = c.getDeclaredField(name);
            boolean accessibility = setAccessible(f, true);
            Object value = f.get(instance);
            setAccessible(f, accessibility);
            // Unchecked cast: a wrong T surfaces as ClassCastException at the caller's assignment,
            // not here.
            return (T) value;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T setStaticField(Class<?> c, String name, Object value) {
        return setField(c, null, name, value);
    }

    public static <T> T setField(Object instance, String name, Object value) {
        return setField(instance.getClass(), instance, name, value);
    }

    public static <T> T setField(Class<?> c, Object instance, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            boolean accessibility = setAccessible(f, true);
            boolean finality = setFinal(f, false);
            // The old value is read before the write so it can be returned; setting a field from 3
            // to 5 returns 3.
            Object old = f.get(instance);
            f.set(instance, value);
            // Undoes the setup in reverse order, so the field gets back its original final bit and
            // accessibility.
            setFinal(f, finality);
            setAccessible(f, accessibility);
            return (T) old;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static Method getMethod(Class<?> c, String name, Class<?>... parameterTypes) {
        try {
            // Only methods declared on c itself match, and parameterTypes must match exactly.
            return c.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T invokeStaticMethod(Method method, Object... parameters) {
        return invokeMethod(method, null, parameters);
    }

    public static <T> T invokeMethod(Method method, Object instance, Object... parameters) {
        try {
            boolean accessibility = setAccessible(method, true);
            // An exception thrown by the target arrives as InvocationTargetException and is
            // wrapped again, so the real cause is two getCause calls down.
            Object result = method.invoke(instance, parameters);
            setAccessible(method, accessibility);
            return (T) result;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean setAccessible(AccessibleObject accessObject, boolean accessibility) {
        boolean old = accessObject.isAccessible();
        accessObject.setAccessible(accessibility);
        return old;
    }

    private static boolean setFinal(Field f, boolean makeFinal) {
        int mods = f.getModifiers();
        // The original final bit is captured before any change; it is what callers get back to
        // restore later.
        boolean isFinal = (mods & Modifier.FINAL) != 0;
        try {
            Field modifiers = null;
            try {
                modifiers = f.getClass().getDeclaredField("modifiers");
            } catch (NoSuchFieldException e) {
                // Java 12+ hides these from getDeclaredField; the unfiltered list still has them.
                Field[] fields = invokeMethod(getMethod(Class.class, "getDeclaredFields0",
                        boolean.class), f.getClass(), false);
                // Scans the unfiltered list; if nothing matches, the original NoSuchFieldException
                // is rethrown.
                for (Field field : fields) {
                    if (field.getName().equals("modifiers")) {
                        modifiers = field;
                    }
                }
                if (modifiers == null) {
                    throw e;
                }
            }
            boolean accessible = setAccessible(modifiers, true);
            // Only FINAL is added or cleared; the other bits stay. With private final (0x12) and
            // makeFinal false, this writes 0x02.
            modifiers.setInt(f, makeFinal ? (mods | Modifier.FINAL) : (mods & ~Modifier.FINAL));
            setAccessible(modifiers, accessible);
            return isFinal;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
