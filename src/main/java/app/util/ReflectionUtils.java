/*
 * Reflection helpers. findMethod walks up the superclass chain for a declared method. findField
 * and newInstance make the member accessible before returning or using it. MethodInvoker holds a
 * target, a method name, parameter types and arguments, and resolves the method through findMethod
 * only when invoke is called.
 */
package app.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

    /**
     * getDeclaredMethod is tried on each class up to Object, so private and protected methods of
     * superclasses are found, but methods declared only on interfaces are not. A null clazz skips
     * the loop and throws.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes)throws NoSuchMethodException{
        Preconditions.requireNonNull(methodName);
        Preconditions.requireNonNull(parameterTypes);

        Class<?> currentClass = clazz;
        while (currentClass!=null){
            try {
                // 获取当前类的 Method 对象
                return currentClass.getDeclaredMethod(methodName,parameterTypes);
            }catch (NoSuchMethodException e){
                // 当前类找不到，则查找父类的 Method 对象
                currentClass = currentClass.getSuperclass();
            }
        }
        // 如果 clazz 本就是空的，怎么到这里也是抛出异常：NoSuchMethodException
        throw new NoSuchMethodException();
    }

    /**
     * 找到了 field ，顺便设置为可访问，不用像 Method 那样在 invoke 时查找设置。
     */
    public static Field findField(Class clazz,String fieldName) throws NoSuchFieldException{
        // Looks only in clazz itself and not in its superclasses, unlike findMethod.
        Field declaredField = clazz.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField;
    }

    /**
     * @param className 类完全限定名被传进来。
     * @param assignClass 用于向上转型。（有父类之间的转型关系）
     * @param parameterTypes 当未匹配到构造器，将抛出异常
     * @param args 传进来的参数，现在是必须的，如果有内容的构造器，不能传进来的是空。。
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className, Class<? extends T> assignClass,
                             Class[] parameterTypes, Object[] args) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException ,InvocationTargetException{
        Preconditions.requireNonNull(className);
        Preconditions.requireNonNull(assignClass);
        Preconditions.requireNonNull(parameterTypes);// size 0
        Preconditions.requireNonNull(args);// size 0
        // asSubclass throws ClassCastException when the loaded class is not assignable to
        // assignClass, before any constructor lookup.
        Class classType = Class.forName(className);
        Class<? extends T> t = classType.asSubclass(assignClass);

        // getDeclaredConstructor needs an exact match on the parameter types; an empty array
        // selects the no-argument constructor.
        Constructor<? extends T> constructor = t.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);// prevent IllegalAccessException
        // Anything the constructor throws arrives wrapped in InvocationTargetException.
        Object targetObject = constructor.newInstance(args);
        return (T) targetObject;
    }

    public static class MethodInvoker{

        private final Object target;// 可以是 null
        private final String methodName;
        private List<Class<?>> paramTypes;
        private List<Object> args;
        private boolean accessible;
        private boolean isStatic;
        private Class<?> targetClass;// 用于找到方法

        public MethodInvoker(Object target, String methodName){
            Preconditions.requireNonNull(methodName);
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<>();
            this.args = new ArrayList<>();
            // targetClass starts as the target's runtime class, or null when target is null. In
            // the null case invoke throws NoSuchMethodException unless forClassName was called
            // first.
            this.targetClass = target==null?null:target.getClass();
        }

        public Object invoke() throws IllegalAccessException,NoSuchMethodException,InvocationTargetException{
            Class<?>[] paramTypesArray = new Class<?>[paramTypes.size()];
            paramTypesArray = paramTypes.toArray(paramTypesArray);
            Method targetMethod = findMethod(this.targetClass,this.methodName,paramTypesArray);
            // Without setAccessible having been called first, Method.invoke applies the normal
            // Java access checks.
            if(accessible){
                targetMethod.setAccessible(true);
            }
            Object[] innerArgsArray = this.args.toArray();

            // After forClassName, isStatic makes this pass null as the receiver, so the target
            // given to the constructor is not used.
            return targetMethod.invoke(this.isStatic?null:this.target,innerArgsArray);
        }

        public MethodInvoker setAccessible(){
            this.accessible = true;
            return this;
        }

        public MethodInvoker forClassName(String className)
                throws ClassNotFoundException{
            Preconditions.requireNonNull(className);

            this.isStatic = true;
            this.targetClass = Class.forName(className);
            return this;
        }

    }

}
