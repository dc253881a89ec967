/*
 * Finds the current process name by trying three sources in turn and stopping at the first
 * non-empty one. It tries Application.getProcessName on Android P and later, then the
 * ActivityManager list of running processes matched by pid, then a static method invoked by
 * reflection. Each source returns null on failure, so getProcessName returns null when all three
 * fail.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import strings.StringDecoder;

public class ProcessNames {
    private static String getProcessNameFromAm(Context context) {
        if(context == null) return null;

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));

            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            if (processList == null) return null;

            for (ActivityManager.RunningAppProcessInfo process : processList) {
                // Matching by pid picks this process out of a list that can hold several.
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    private static String getProcessNameFromProp() {
        String result = null;
        try {
            // A null receiver means the named method is called as a static method. A result of any
            // type other than String is ignored.
            Object ret = new ReflectionUtils.MethodInvoker(null,
                    StringDecoder.decode("", ""))
                    .forClassName(StringDecoder.decode("", ""))
                    .setAccessible()
                    .invoke();

        if (ret instanceof String)
            result = (String) ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getProcessName(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }

        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromAm(context);
        }

        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromProp();
        }

        return processName;
    }
}
