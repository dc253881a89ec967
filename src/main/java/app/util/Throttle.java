/*
 * Rate-limits actions per string key. tryAcquire passes when the key has no stored time or when at
 * least interval ms have passed on the elapsedRealtime clock, and it records the current time only
 * when it passes.
 */
package app.util;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import strings.StringDecoder;

public class Throttle {

    public static final String KEY_ONE = StringDecoder.decode("","");
    public static final String KEY_TWO = StringDecoder.decode("","");
    public static final String KEY_THREE = StringDecoder.decode("","");

    private static ConcurrentHashMap<String,Long> lastTimestamps = new ConcurrentHashMap<>();

    public static boolean tryAcquire(String key){
        // Uses the hide delay from TimeoutConfig as the interval.
        return tryAcquire(key, TimeoutConfig.getInstance().getHideDelay());
    }

    public static boolean tryAcquire(String key, int interval) {
        Long current = SystemClock.elapsedRealtime();
        boolean acquired = true;
        Long last = lastTimestamps.get(key);
        // Example with interval 500 and a stored 1000: a call at 1400 gives 400 < 500 and is
        // refused, while a call at 1500 passes and stores 1500.
        if(last!=null && (last==-1 || current-last<interval)){// -1 表示一直不放行
            acquired = false;
        }
        if(acquired){
            // Refused calls don't move the stored time, so each window counts from the last
            // accepted call.
            lastTimestamps.put(key,current);
        }
        return acquired;
    }

}
