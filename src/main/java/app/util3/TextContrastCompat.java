/*
 * Turns off high contrast text for the app's AccessibilityManager through reflection and keeps it
 * off when the system later pushes a new state. hookTextContrast reads the current flag and, if it
 * is set, writes the private field and fires the platform's change notification. It then installs
 * a ContrastCallback as the mCallback of the manager's internal Handler; Android's Handler asks
 * that callback before its own handleMessage, so the callback sees each state message first. From
 * O on the callback applies the state itself with the high contrast bit masked out under the
 * manager's lock; below O it drops any state update that has the bit set. Each reflective failure
 * is logged and reported as false.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.accessibility.AccessibilityManager;

import app.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 监听高对比度文本设置的工具
 */
public class TextContrastCompat {
    /**
     * Handler callback placed ahead of the AccessibilityManager handler; lock and setStateMethod
     * are set only by the four-argument constructor, which is the one used on O and later.
     */
    private static class ContrastCallback implements Handler.Callback {
        private Object lock;
        private Method setStateMethod;
        private AccessibilityManager manager;
        /**
         * Default bit for high contrast text, replaced in the constructor by the platform constant
         * when reflection can read it.
         */
        private int stateFlag = 0x00000004;
        private int messageWhat;

        /**
         * Reads the message code and the flag bit from private platform constants, keeping the
         * defaults (1 or 4 for the code, 0x4 for the flag) when a lookup throws. The nested class
         * holding MSG_SET_STATE differs by version, hence the two branches.
         */
        ContrastCallback(AccessibilityManager manager, Class<? extends AccessibilityManager> clz) {
            //get Message.What value of msg SetState
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                messageWhat = 1;
                try {
                    messageWhat = (int) ReflectUtils.getField(
                            Class.forName("android.view.accessibility.AccessibilityManager$MyCallback"),
                            "MSG_SET_STATE").get(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                messageWhat = 4;
                try {
                    messageWhat = (int) ReflectUtils.getField(
                            Class.forName("android.view.accessibility.AccessibilityManager$MyHandler"),
                            "MSG_SET_STATE").get(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                stateFlag = (int) ReflectUtils.getField(clz,
                        "STATE_FLAG_HIGH_TEXT_CONTRAST_ENABLED").get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.manager = manager;
        }
        ContrastCallback(AccessibilityManager manager, Class<? extends AccessibilityManager> clz,
        Object lock, Method setStateMethod) {
            this(manager, clz);
            this.lock = lock;
            this.setStateMethod = setStateMethod;
        }
        @Override
        public boolean handleMessage(Message msg) {
            // On O and later the state message is consumed here and applied through
            // setStateLocked with the high contrast bit cleared, so other flags still apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //SetState
                if (msg.what == messageWhat) {
                    synchronized (lock) {
                        try {
                            // Example: arg1 0x5 with flag 0x4 becomes 0x1, so the other state bits
                            // still reach setStateLocked while high contrast stays off. The call
                            // is made while holding the manager's own mLock object.
                            setStateMethod.invoke(manager, msg.arg1 & ~stateFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true stops the Handler from running its own handling of this
                    // message.
                    return true;
                }
            } else {
                if (msg.what == messageWhat) {
                    // A message with the bit set is consumed and dropped whole, so none of its
                    // state is applied; one without the bit returns false and is handled normally.
                    return (msg.arg1 & stateFlag) != 0;
                }
            }
            // Any other message falls through to the Handler's usual handling.
            return false;

        }
    }

    /**
     * Writes the private mIsHighTextContrastEnabled field, then calls the notify method, whose
     * name differs before O, so listeners see the new value. Returns false on a null manager or on
     * any reflective failure, including one after the field was already written.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private static boolean setHighTextContrast(boolean value, AccessibilityManager accessibilityManager) {
        if (accessibilityManager != null) {
            try {
                ReflectUtils.getField(accessibilityManager.getClass(),
                        "mIsHighTextContrastEnabled").set(accessibilityManager, value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new ReflectUtils.ReflectCall(accessibilityManager,
                            "notifyHighTextContrastStateChanged").prepare().invoke();
                } else {
                    new ReflectUtils.ReflectCall(accessibilityManager,
                            "handleNotifyHighTextContrastStateChanged").prepare().invoke();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @return TRUE:hook successfully
     */
    public static boolean hookTextContrast(Context context) {
        // A null context or a missing system service gives false without changing anything.
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager != null) {
            // Contrast is switched off only when it is currently on; the callback below is
            // installed either way.
            boolean isContrast = isHighTextContrastEnabled(manager);
            //disable Accessibility Contrast
            if (isContrast) {
                setHighTextContrast(false, manager);
            }
            //set Callback
            try {
                Class<? extends AccessibilityManager> clz = manager.getClass();
                // The manager's private Handler has its mCallback field replaced, which applies to
                // messages it processes from then on.
                Object handler = ReflectUtils.getField(clz, "mHandler").get(manager);
                Field callbackField = ReflectUtils.getField(Handler.class, "mCallback");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //set callback
                    Object lock = ReflectUtils.getField(clz, "mLock").get(manager);
                    Method setStateMethod = ReflectUtils.getMethod(clz, "setStateLocked", int.class);
                    setStateMethod.setAccessible(true);
                    if (lock != null) {
                        callbackField.set(handler, new ContrastCallback(manager, clz, lock,
                                setStateMethod));
                        return true;
                    }

                } else {
                    callbackField.set(handler, new ContrastCallback(manager, clz));
                    return true;
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Asks the manager through reflection; a null manager, a throw or a non-Boolean result all
     * read as false, and in that case hookTextContrast skips the disable step.
     */
    private static boolean isHighTextContrastEnabled(AccessibilityManager accessibilityManager) {
        if (accessibilityManager != null) {
            try {
                Object result = new ReflectUtils.ReflectCall(accessibilityManager,
                        "isHighTextContrastEnabled").prepare().invoke();
                if (result instanceof Boolean) {
                    return (boolean) result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
