/*
 * Vibrates for a given duration through the newest API the device supports, with one Vibrator
 * shared across all instances.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import strings.StringDecoder;

public class VibrationHelper {

	/**
	 * Static, so the first constructor that obtains it serves every later instance.
	 */
	private static Vibrator vibrator;
	private final String tag = StringDecoder.decode("", "");

	public VibrationHelper(Context context) {
		try {
			if (vibrator == null) {
				vibrator = (Vibrator) context.getSystemService(StringDecoder.decode("", ""));
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), ex);
		}
	}

	public void vibrate(int durationMs) {
		if (vibrator != null && vibrator.hasVibrator()) {
			if (DeviceCompat.supportsVibrationEffect()) {
				// createOneShot throws IllegalArgumentException for a duration of zero or less.
				VibrationEffect effect = VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE);
				vibrator.vibrate(effect);
			} else if (DeviceCompat.supportsAudioAttributes()) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.setUsage(AudioAttributes.USAGE_ALARM)
						.build();
				// On this older path the vibration is marked as alarm usage.
				vibrator.vibrate(durationMs, audioAttributes);
			} else {
				vibrator.vibrate(durationMs);
			}
		} else {
			AppLog.error(tag, StringDecoder.decode("", ""));
		}
	}
}
