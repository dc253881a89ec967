/*
 * Shares process-wide mutable flags and values through static fields; only pendingRequests uses an
 * atomic type, and every other field is a plain unsynchronized field.
 */
package app.export;

import android.app.Activity;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppState {
    public static Activity currentActivity;
    /**
     * A single Rect created at class load, so an in-place update is seen by every reader of this
     * field.
     */
    public static Rect visibleRect = new Rect();
    public static boolean debugMode = false;
    /**
     * HashMap is not thread-safe, so writers on more than one thread need outside locking.
     */
    public static HashMap<String, Long> lastSeen = new HashMap<>();
    public static boolean ready = false;
    public static int retryCount = 0;
    public static AtomicBoolean pendingRequests = new AtomicBoolean();
    public static boolean enabled = true;
    public static boolean paused = false;
    public static boolean locked = false;
    public static boolean batchEditing = false;
    public static boolean fromDraft = false;
    /** Set once a downloaded template's settings have been applied to the new slideshow. */
    public static boolean templateApplied = false;
}
