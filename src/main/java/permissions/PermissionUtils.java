/*
 * Checks runtime permissions, requests the missing ones, and turns a result into calls on the
 * receiving object. When every permission is already held, requestPermissions builds a result
 * itself and calls handleResult directly. Otherwise the platform's answer has to be passed to
 * handleResult from the screen's result callback. handleResult splits the permissions into granted
 * and denied, reports both lists to a PermissionCallback receiver, and runs the annotated methods
 * by reflection only when all were granted.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions and hands the answer to the screen that asked.
 */
public class PermissionUtils {

    /** Told which permissions of a request were granted and which denied. */
    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Stops at the first permission that is not granted. With no permissions given, it returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        if (hasPermissions(activity, perms)) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every entry counts
            // as granted.
            int[] results = new int[perms.length];
            handleResult(requestCode, perms, results, activity);
            return;
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /** True when one of the permissions was denied with "don't ask again", so only the settings can grant it. */
    public static boolean hasPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // Counts a permission that is not granted and has no rationale to show. The platform
            // also reports no rationale for a permission that has never been requested.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the result to the receiver's callback and, when all were granted, calls its methods
     * marked with the request code.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Each result pairs with the permission at the same index, so grantResults must be at
        // least as long as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof PermissionCallback) {
            if (!granted.isEmpty()) {
                ((PermissionCallback) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallback) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
        // A request with no permissions runs nothing, because granted must also be non-empty.
        if (denied.isEmpty() && !granted.isEmpty()) {
            runGrantedMethods(receiver, requestCode);
        }
    }

    private static void runGrantedMethods(Object receiver, int requestCode) {
        // Walks the class and its superclasses, stopping before Object, so methods declared in a
        // parent are found as well, private ones included.
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                OnPermissionsGranted onGranted = method.getAnnotation(OnPermissionsGranted.class);
                PermissionRequest request = method.getAnnotation(PermissionRequest.class);
                if ((onGranted != null && onGranted.value() == requestCode) || (request != null && request.value() == requestCode)) {
                    try {
                        method.setAccessible(true);
                        // Calls the method with no arguments. Reflection failures and exceptions
                        // thrown by the method itself are rethrown as RuntimeException.
                        method.invoke(receiver);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
