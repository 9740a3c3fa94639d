/*
 * Calls methods by name through reflection: a public static method on a given class, or a public
 * method on an object's runtime class. Both paths first require the argument-type array and the
 * argument array to have equal length, counting null as length zero. invokeStatic lets checked
 * exceptions propagate as declared. invokeMethod catches every throwable and passes it through
 * rethrow, so checked exceptions escape without being declared.
 */
package cn.jpush.android.m;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Throws a plain Exception for a null owner or mismatched lengths. getMethod finds only public
     * methods, inherited ones included, and Method.invoke ignores the receiver for a static
     * method.
     */
    public static Object invokeStatic(Class<?> owner, String methodName, Object[] args, Class[] argClasses) throws Exception {
        checkOwner(owner);
        checkArgs(argClasses, args);
        Method method = owner.getMethod(methodName, argClasses);
        return method.invoke(owner, args);
    }

    public static Object invokeMethod(Object owner, String methodName, Class[] argClasses, Object[] args) {
        try {
            int paramCount = args != null ? args.length : 0;
            if (paramCount != (argClasses != null ? argClasses.length : 0)) {
                throw new IllegalArgumentException("argClasses' size is not equal to args' size");
            }
            Method method = owner.getClass().getMethod(methodName, argClasses);
            // Access is switched on only for this call and restored afterwards, even when invoke
            // fails, because the exception is held until the flag has been reset.
            boolean isAccessible = method.isAccessible();
            if (!isAccessible) {
                method.setAccessible(true);
            }
            Object result;
            Exception exception;
            try {
                result = method.invoke(owner, args);
                exception = null;
            } catch (Exception e) {
                exception = e;
                result = null;
            }
            if (!isAccessible) {
                method.setAccessible(false);
            }
            if (exception != null) {
                throw exception;
            }
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private static void checkOwner(Object owner) throws Exception {
        if (owner == null) {
            throw new Exception("owner can not be null");
        }
    }

    private static void checkArgs(Class<?>[] argClasses, Object[] args) throws Exception {
        int paramCount = args != null ? args.length : 0;
        if (paramCount != (argClasses != null ? argClasses.length : 0)) {
            throw new Exception("argClasses' size is not equal to args' size");
        }
    }

    /** @noinspection unchecked*/
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw rethrow(th)".
        throw (T) t;
    }
}
