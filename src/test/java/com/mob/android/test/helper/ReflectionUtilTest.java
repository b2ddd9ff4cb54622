/*
 * Unit tests that pin down ReflectionUtil's behaviour: private and static fields and methods are
 * reached by name, a field is found only on the class searched (the object's own class unless one
 * is passed), final fields can be overwritten with the old value returned, and lookup or call
 * failures come out as a RuntimeException wrapping the reflection exception. Sample supplies a
 * member of each kind, Base an inherited field, and causeOf pulls out the wrapped cause for
 * checking.
 */
package com.mob.android.test.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ReflectionUtilTest {

    static class Base {
        private String inherited = "base";
    }

    static class Sample extends Base {
        private static String staticName = "static";
        // Written by one test only: once read by reflection, a static final can no longer be set.
        private static final String STATIC_FINAL = new String("old");
        /**
         * new String keeps the initializer from being a constant expression, which the language
         * would inline into reads such as sample.finalName and so hide the reflective write.
         */
        private final String finalName = new String("old");
        private String name = "instance";

        private String greet(String who, int times) {
            return name + " greets " + who + " x" + times;
        }

        private static int twice(int value) {
            return value * 2;
        }

        private void fail(String message) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Fails the test unless the call throws a RuntimeException or subclass, then returns that
     * exception's cause, which is null if it has none.
     */
    private static Throwable causeOf(ThrowingRunnable call) {
        return assertThrows(RuntimeException.class, call).getCause();
    }

    @Test
    public void readsPrivateAndStaticFields() {
        assertEquals("instance", ReflectionUtil.getField(new Sample(), "name"));
        assertEquals("static", ReflectionUtil.getStaticField(Sample.class, "staticName"));
    }

    @Test
    public void findsSuperclassFieldOnlyThroughDeclaringClass() {
        Sample sample = new Sample();
        // inherited is declared on Base, so searching Sample's own fields finds nothing.
        Throwable cause = causeOf(() -> ReflectionUtil.getField(sample, "inherited"));
        assertTrue(cause instanceof NoSuchFieldException);
        // Naming Base as the declaring class makes the same field reachable on the Sample
        // instance.
        assertEquals("base", ReflectionUtil.getField(Base.class, sample, "inherited"));
    }

    @Test
    public void replacesFinalFieldsAndReturnsOldValue() {
        Sample sample = new Sample();
        assertEquals("old", ReflectionUtil.setField(sample, "finalName", "new"));
        assertEquals("new", sample.finalName);
        assertEquals("old", ReflectionUtil.setStaticField(Sample.class, "STATIC_FINAL", "new"));
        assertEquals("new", Sample.STATIC_FINAL);
    }

    @Test
    public void setFieldOnMissingFieldFails() {
        Throwable cause = causeOf(() -> ReflectionUtil.setField(new Sample(), "missing", "x"));
        assertTrue(cause instanceof NoSuchFieldException);
    }

    @Test
    public void callsPrivateAndStaticMethods() {
        Method greet = ReflectionUtil.getMethod(Sample.class, "greet", String.class, int.class);
        // name is "instance", so the arguments "you" and 2 build "instance greets you x2".
        Object greeting = ReflectionUtil.invokeMethod(greet, new Sample(), "you", 2);
        assertEquals("instance greets you x2", greeting);
        Method twice = ReflectionUtil.getMethod(Sample.class, "twice", int.class);
        // The primitive result comes back boxed, hence the comparison with an Integer: twice(4) is
        // 8.
        assertEquals(Integer.valueOf(8), ReflectionUtil.invokeStaticMethod(twice, 4));
    }

    @Test
    public void getMethodOnMissingNameFails() {
        Throwable cause = causeOf(() -> ReflectionUtil.getMethod(Sample.class, "missing"));
        assertTrue(cause instanceof NoSuchMethodException);
    }

    @Test
    public void exceptionFromCalledMethodKeepsOriginalCause() {
        Method fail = ReflectionUtil.getMethod(Sample.class, "fail", String.class);
        Throwable cause = causeOf(() -> ReflectionUtil.invokeMethod(fail, new Sample(), "boom"));
        // The thrown exception is wrapped twice, first in InvocationTargetException and then in
        // the RuntimeException.
        assertTrue(cause instanceof InvocationTargetException);
        assertEquals("boom", cause.getCause().getMessage());
        assertTrue(cause.getCause() instanceof IllegalStateException);
    }
}
