/*
 * Reports app heap figures from Runtime in megabytes and total device RAM from ActivityManager.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import strings.StringDecoder;

public class MemoryUtils {

	public static float getUsedMemoryMb() {
		long maxBytes = Runtime.getRuntime().maxMemory();
		long totalBytes = Runtime.getRuntime().totalMemory();
		long freeBytes = Runtime.getRuntime().freeMemory();
		// Max minus (total minus free) is the heap still obtainable before the limit; e.g. max 256
		// MB, total 100 and free 20 give 176.
		long usedMemBytes = (maxBytes - totalBytes + freeBytes);
		return usedMemBytes / 1024F / 1024F;
	}

	public static float getFreeMemoryMb() {
		long freeBytes = Runtime.getRuntime().freeMemory();
		return freeBytes / 1024F / 1024F;
	}

	public static float getMaxMemoryMb() {
		long maxBytes = Runtime.getRuntime().maxMemory();
		return maxBytes / 1024F / 1024F;
	}

	public static float getTotalMemoryMb() {
		long totalBytes = Runtime.getRuntime().totalMemory();
		return totalBytes / 1024F / 1024F;
	}

	public static long getTotalRamMb(Context context) {
		try {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
			activityManager.getMemoryInfo(memoryInfo);
			AppLog.error(StringDecoder.decode("", ""), (memoryInfo.totalMem) / 1024 / 1024 + StringDecoder.decode("", ""));
			// Integer division truncates to whole megabytes; any Exception or Error, such as a
			// missing service, returns 1024 instead.
			return memoryInfo.totalMem / 1024 / 1024;
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return 1024;
	}
}
