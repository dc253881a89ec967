/*
 * Reports whether hardware-accelerated rendering is supported by loading a class named at runtime
 * through the context's class loader, creating it with its public no-argument constructor, and
 * asking that instance. isSupported is the entry point. Reflective failures are wrapped by
 * throwLoadError, and isSupported turns every failure, or an empty name, into true.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.text.TextUtils;

import strings.StringDecoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HwAccelerationSupportLoader {

    // Loads the named class reflectively and instantiates it through its public no-arg constructor
    private HwAccelerationRenderSupported loadRenderSupport(Context context,
                                                            String className) {
        // Declared outside the try so throwLoadError can report it; if loadClass itself fails, it
        // is still null.
        Class<? extends HwAccelerationRenderSupported> cls = null;
        try {
            // asSubclass throws ClassCastException when the class does not extend or implement
            // HwAccelerationRenderSupported; that is not caught here and propagates to
            // isSupported.
            cls = context.getClassLoader()
                    .loadClass(className)
                    .asSubclass(HwAccelerationRenderSupported.class);
            Constructor<? extends HwAccelerationRenderSupported> constructor;
            try {
                constructor = cls.getConstructor();
            } catch (NoSuchMethodException e1) {
                try {
                    constructor = cls.getConstructor();
                } catch (NoSuchMethodException e2) {
                    e2.initCause(e1);
                    throw new IllegalStateException(StringDecoder.decode("", "") + className, e2);
                }
            }

            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throwLoadError(cls, e);
        }
        return null;
    }

    private static void throwLoadError(Class<?> klass, Exception e) {
        throw new RuntimeException(StringDecoder.decode("", "") + klass, e);
    }

    public boolean isSupported(Context context, String className) {
        if (!TextUtils.isEmpty(className)) {
            try {
                return loadRenderSupport(context, className)
                        .isHwAccelerationRenderSupported(context);
            } catch (Throwable e) {
                // Any failure counts as supported, including an unknown class name or a throwing
                // constructor.
                return true;
            }
        }
        return true;
    }

}
