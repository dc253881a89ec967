package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers under the names their callers use; see {@link ReflectionUtils}.
 */
public class ReflectUtils extends ReflectionUtils {

    /** The declared field, made accessible. */
    public static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        return findField(clazz, fieldName);
    }

    /** The declared method of the class or a superclass, made accessible. */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = findMethod(clazz, methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    public static class ReflectCall extends MethodInvoker {

        public ReflectCall(Object target, String methodName) {
            super(target, methodName);
        }

        /** Lets the call reach a non-public method. */
        public MethodInvoker prepare() {
            return setAccessible();
        }
    }
}
