/*
 * Resolves notch details for an activity and hands them to a callback through one shared instance.
 * Outside portrait it reports an empty result; otherwise a record from NotchStorage is reused, and
 * only when none exists is the platform NotchScreen probed and its result saved. A null
 * NotchScreen counts as no notch.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import app.screen.RomDetector;
import display.DisplayUtils;

import java.util.List;

/**
 * Manager class for notch screen detection and handling
 */
public class NotchManager {
	private static final NotchManager instance = new NotchManager();
	private final NotchScreen notchScreen = NotchScreenFactory.create();

	private NotchManager() {
	}

	public static NotchManager getInstance() {
		return instance;
	}

	/**
	 * Changes the passed object in place: when a notch exists and RomDetector matches the given
	 * vendor string, goneNotchHeight becomes the status bar height under
	 * DisplayUtils.isForceBlack, else 0.
	 */
	private NotchScreen.NotchInfo adjustXiaomiNotch(Context context, NotchScreen.NotchInfo info) {
		if (info != null && info.hasNotch && RomDetector.matches(RomDetector.getSystemProperty(), RomDetector.getBuildProperty(), "xiaomi")) {
			info.goneNotchHeight = DisplayUtils.isForceBlack(context) ? DisplayUtils.getStatusBarHeight(context) : 0;
		}

		return info;
	}

	public void queryNotchInfo(Activity activity, NotchScreen.NotchInfoCallback callback) {
		final NotchScreen.NotchInfo info = new NotchScreen.NotchInfo();

		if (!DisplayUtils.isPortrait(activity)) {
			callback.onNotchInfo(info);
			return;
		}

		NotchScreen.NotchInfo storedInfo = NotchStorage.loadNotchInfo(activity);

		if (storedInfo != null) {
			callback.onNotchInfo(adjustXiaomiNotch(activity, storedInfo));
			return;
		}

		NotchScreen scr = notchScreen;
		if (scr != null && scr.hasNotch(activity)) {
			scr.getNotchRects(activity, new NotchScreen.NotchRectsCallback() {
				@Override
				public void onRects(List<Rect> rects) {
					if (rects != null && rects.size() > 0) {
						info.hasNotch = true;
						info.notchRects = rects;
					}

					// The adjustment mutates info before saving, so the stored record carries
					// goneNotchHeight too.
					callback.onNotchInfo(adjustXiaomiNotch(activity, info));

					NotchStorage.saveNotchInfo(activity, info);
				}
			});
		} else {
			callback.onNotchInfo(info);

			NotchStorage.saveNotchInfo(activity, info);
		}
	}

	public void releaseNotch(Activity activity) {
		if (notchScreen != null)
			notchScreen.release(activity);
	}
}
