/*
 * Reads, calls and replaces private and static members of the nested Counter through
 * ReflectionUtil, printing each result.
 */
import com.mob.android.test.helper.ReflectionUtil;

import java.lang.reflect.Method;

public class Example {

    static class Counter {
        private static String label = "clicks";
        private int count = 3;

        private int add(int n) {
            return count + n;
        }

        private static String describe(String what) {
            return "counts " + what;
        }
    }

    public static void main(String[] args) {
        Counter counter = new Counter();
        System.out.println("count = " + ReflectionUtil.getField(counter, "count"));
        System.out.println("label = " + ReflectionUtil.getStaticField(Counter.class, "label"));
        Method add = ReflectionUtil.getMethod(Counter.class, "add", int.class);
        // add returns count plus its argument, so with count at 3 this prints 7.
        System.out.println("add(4) = " + ReflectionUtil.invokeMethod(add, counter, 4));
        Method describe = ReflectionUtil.getMethod(Counter.class, "describe", String.class);
        System.out.println("describe = " + ReflectionUtil.invokeStaticMethod(describe, "clicks"));
        // setField hands back the value it replaced, so old is 3 while the direct read of count
        // now shows 10.
        Object old = ReflectionUtil.setField(counter, "count", 10);
        System.out.println("count replaced: old = " + old + ", new = " + counter.count);
    }
}
