/*
 * Reports whether hardware-accelerated rendering is supported by loading a class named at runtime
 * through the context's class loader. It instantiates that class through its public no-argument
 * constructor and asks the instance. The class must implement HwAccelerationRenderSupported.
 * Reflection failures become RuntimeExceptions in createRenderSupport, and
 * isHwAccelerationSupported catches those and any other Throwable, then falls back to its default
 * answer.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HwAccelerationLoader {

    /**
     * Creates a new instance on every call; nothing is cached between checks.
     */
    private HwAccelerationRenderSupported createRenderSupport(Context context, String className) {
        Class<? extends HwAccelerationRenderSupported> renderClass = null;
        try {
            Class<?> temp = context.getClassLoader().loadClass(className);
            // asSubclass throws ClassCastException when the loaded class does not implement
            // HwAccelerationRenderSupported.
            renderClass = temp.asSubclass(HwAccelerationRenderSupported.class);
            Constructor<? extends HwAccelerationRenderSupported> constructor;
            try {
                constructor = renderClass.getConstructor();
            } catch (NoSuchMethodException firstError) {
                try {
                    constructor = renderClass.getConstructor();
                } catch (NoSuchMethodException secondError) {
                    secondError.initCause(firstError);
                    throw new IllegalStateException("Error creating RemoteConfigModule " + className,
                            secondError);
                }
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InstantiationException
                | IllegalAccessException
                | InvocationTargetException
                | ClassNotFoundException e) {
            throwCreateError(renderClass, e);
            return null;
        }
    }

    private static void throwCreateError(Class<? extends HwAccelerationRenderSupported> clazz,
                                         Exception e) {
        throw new RuntimeException("Unable to instantiate RemoteConfigModule implementation for "
                + clazz,
                e);
    }

    public boolean isHwAccelerationSupported(Context context, String configCls) {
        // The answer is true when the class name is null or empty, and also when loading,
        // instantiating or the check itself fails in any way.
        boolean admin = true;
        if (!TextUtils.isEmpty(configCls)) {
            try {
                HwAccelerationRenderSupported configModule = createRenderSupport(context, configCls);
                admin = configModule.isHwAccelerationRenderSupported(context);
            } catch (Throwable e) {
            }
        }
        return admin;
    }

}
