/*
 * Reverses one timeline clip and gives the view a new clip that plays the reversed media. The
 * constructor takes one of three paths. It adopts a job left from an earlier launch, reuses a
 * cached reversed file, or starts a new FrameRenderer job. The presenter is the renderer's
 * listener, so progress and completion arrive through onProgress, onInterrupted and onFinished. A
 * successful path ends in deliverResult, which copies templateClip and maps the track's trim,
 * source and timeline bounds into the reversed media through alignRange and alignSegment. The
 * resultDelivered and released flags stop a second delivery, and the host must call onActivityExit
 * to either park or cancel the job.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.exception.ReverseFailedException;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.ClipBase;
import com.jalralin.instashot.videoengine.ClipBaseFactory;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoProject;

import app.audio.ProgressWatchdog;

import reverse.CellPosition;
import reverse.FrameRenderer;

import app.util.StorageInfo;
import app.util.AppLog;

import app.export.AppPrefs;

import app.report.CrashReporter;

import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.ErrorReporter;

import strings.StringDecoder;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoReversePresenter implements CellPosition.SelectionListener {
	private static final String TAG = StringDecoder.decode("", "");
	/**
	 * Last percentage reported by the renderer, never below 0. It feeds the view's fraction and
	 * the watchdog's stall check.
	 */
	private int progress;
	private final Context context;
	/**
	 * Normalized copy that is handed to the renderer and also used as the key for every
	 * ReverseCacheManager lookup.
	 */
	private final VideoClipItem reverseClip;
	private final FrameRenderer reverseManager;
	private ProgressWatchdog timer;
	private final ReverseView view;
	/**
	 * Snapshot of the caller's clip. Each result is built from a fresh copy of it, so the caller's
	 * clip is never altered.
	 */
	private final VideoClipItem templateClip;
	/**
	 * Set only when the constructor adopts an earlier job. It makes onProgress treat state 3 as
	 * completion.
	 */
	private boolean wasReversing;
	/**
	 * Project of the current job. It is null until startReverse or resumeReverse loads it, and its
	 * files are deleted on finish and on cleanup.
	 */
	private VideoProject reverseInfo;
	private boolean resultDelivered = false;
	private boolean released = false;
	private final int trackIndex;
	/**
	 * Limits the hint and failure reports to one per run. It survives recreation through saveState
	 * and restoreState, and restart clears it.
	 */
	private boolean hintShown = false;

	public VideoReversePresenter(Context context, int trackIndex,
		VideoClipItem clip, ReverseView view) {
		this.context = context;
		this.view = view;
		this.trackIndex = trackIndex;
		// Runs before createReverseClip and copyItem, so both copies are taken from the clip as
		// ensureClipBase leaves it.
		ClipBaseFactory.ensureClipBase(clip);
		ReverseCacheManager cache = ReverseCacheManager.INSTANCE;
		boolean reverseNeeded = cache.isReverseNeeded(context, clip);
		reverseClip = createReverseClip(clip, reverseNeeded);
		templateClip = clip.copyItem();
		reverseManager = FrameRenderer.getInstance();
		if (view != null) view.onStart();
		// When this persisted preference is on, an earlier job is adopted instead of starting a
		// new one. The crop preference is cleared, state -100 means the renderer is still running
		// and is resumed, and any other state is settled through onFinished with the saved
		// project.
		if (AppPrefs.isSoundEnabled(context)) {
			AppPrefs.setCropEnabled(context, false);
			wasReversing = true;
			int state = reverseManager.getState();
			AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + state);
			if (state == -100) {
				resumeReverse();
			} else {
				AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + state);
				reverseInfo = AppPrefs.getSavedMediaInfo(context);
				onFinished(state);
			}
			return;
		}
		// Cache reuse happens when no reverse is needed and a cached path exists. Known MediaInfo
		// is delivered at once, otherwise it is loaded on the io thread, and in both cases
		// hasRange is false so the cache entry is only marked used.
		if (!reverseNeeded) {
			String path = cache.findReversePath(reverseClip);
			if (!TextUtils.isEmpty(path)) {
				MediaInfo info = VideoProjectUtils.getCachedMediaInfo(path);
				if (info == null) {
					loadMediaAsync(path, false);
				} else {
					onMediaResolved(path, info, false);
				}
				return;
			}
		}
		// Reached when a reverse is needed or the cache gave no path.
		startReverse();
	}

	/**
	 * A null info ends in an error on the view. Otherwise the renderer is stopped and detached
	 * before delivery, so no further callbacks reach this presenter. z arrives as true from
	 * onFinished and false from cache reuse.
	 */
	private void onMediaResolved(String path, MediaInfo info, boolean z) {
		if (info == null) {
			AppLog.error(TAG, StringDecoder.decode("", "") + path);
			notifyError(new ReverseFailedException(StringDecoder.decode("", "") + path));
			CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			return;
		}
		reverseManager.stop();
		detachEngine();
		deliverResult(info, false, z);
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}

	/**
	 * Returns true only when the preference is on, a saved project exists, and the shared
	 * renderer's state is -100 or positive. Every false path after the first check clears the crop
	 * preference. For example, state 0 returns false with no report, because showStatusToast
	 * reports only negative codes.
	 */
	public static boolean canReverse(Context context) {
		if (!AppPrefs.isSoundEnabled(context)) return false;
		int state = FrameRenderer.getInstance().getState();
		if (AppPrefs.getSavedMediaInfo(context) == null) {
			AppPrefs.setCropEnabled(context, false);
			return false;
		}
		if (state == -100 || state > 0) {
			AppLog.error(TAG, StringDecoder.decode("", ""));
			return true;
		}
		AppPrefs.setCropEnabled(context, false);
		showStatusToast(context, state);
		return false;
	}

	private MediaInfo queryMedia(String path) {
		return VideoProjectUtils.loadMediaInfo(context, path);
	}

	private void onMediaLoaded(String path, boolean z, MediaInfo info) {
		onMediaResolved(path, info, z);
	}

	private void onMediaLoadFailed(String path, Throwable e) {
		reportLoadError(path, e);
	}

	/**
	 * The watchdog is created only for projects with hasWatermark. It first fires after 1000 ms
	 * and then every 1000 ms. Each tick cancels the timer once the renderer leaves state -100, and
	 * otherwise reports a timeout when checkStalled returns true for the current progress.
	 */
	private void startTimer() {
		if (reverseInfo == null) return;
		if (reverseInfo.hasWatermark) {
			long millis = TimeUnit.SECONDS.toMillis(1);
			timer = new ProgressWatchdog();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Read into a local because cancelTimer may clear the field between the check
					// and the use.
					ProgressWatchdog watchdog = timer;
					if (watchdog == null) return;
					int i = reverseManager.getState();
					if (i != -100) {
						cancelTimer();
						return;
					}
					if (watchdog.checkStalled(progress, reverseInfo.audioPath + StringDecoder.decode("", ""))) {
						ErrorReporter.reportTimeout();
						CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
					}
				}
			}, millis, millis);
		}
	}

	/**
	 * Truncates toward zero. For example, 2.5 s becomes 2,500,000 µs.
	 */
	private long secondsToMicros(double secs) {
		double micros = secs * 1000.0 * 1000.0;
		return (long) micros;
	}

	private void resumeReverse() {
		reverseInfo = AppPrefs.getSavedMediaInfo(context);
		if (reverseInfo == null) return;
		// Integer division, so an outputWidth of 1920 gives 1 here. The same value goes to
		// checkDiskSpace in startReverse and onActivityExit.
		int w = reverseInfo.outputWidth / 1000;
		if (!checkDiskSpace(reverseClip, w, true)) return;
		// The callback is attached before resume, so the first events after resuming reach this
		// presenter.
		reverseManager.setCallback(this);
		reverseManager.resume();
		AppLog.error(TAG, StringDecoder.decode("", ""));
	}

	/**
	 * Stops and detaches the renderer and deletes the project files before the view hears of the
	 * error.
	 */
	private void notifyError(Throwable e) {
		cleanupReverse();
		view.onError(e);
	}

	private void startReverse() {
		VideoProject project = VideoProjectUtils.createProject(context, reverseClip);
		// A project that cannot be built takes the failure path of onFinished with state -1.
		if (project == null) {
			onFinished(-1);
			return;
		}
		showCacheToast(project);
		// The project is persisted before the disk check, so a later canReverse or resumeReverse
		// can find it.
		AppPrefs.setMediaInfo(context, project);
		reverseInfo = project;
		int w = project.outputWidth / 1000;
		if (!checkDiskSpace(reverseClip, w, true)) return;
		// Order matters: preview request, then watchdog, then the renderer start with this
		// presenter as listener. An earlier return from the disk check skips all three.
		MediaPlayerWrapper.getInstance().requestPreview();
		startTimer();
		reverseManager.startReverse(reverseInfo, this);
		AppLog.error(TAG, StringDecoder.decode("", "")
				+ project.canvasWidth + StringDecoder.decode("", "") + project.canvasHeight + StringDecoder.decode("", "")
				+ project.sourcePath);
	}

	private void showReverseHint(boolean z) {
		if (hintShown) return;
		hintShown = true;
		String title = StringDecoder.decode("", "");
		String text = z ? StringDecoder.decode("", "") : StringDecoder.decode("", "");
		CrashReporter.report(context, title, text);
	}

	private void showFailureToast() {
		if (hintShown) return;
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		hintShown = true;
	}

	/**
	 * Only negative codes are reported, and 0 or positive codes do nothing.
	 */
	private static void showStatusToast(Context context, int code) {
		if (code < 0) {
			CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}
	}

	/**
	 * Clearing the flag lets the next run issue its own hint and failure reports again.
	 */
	private void resetHintShown() {
		hintShown = false;
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}

	private void showCacheToast(VideoProject info) {
		if (info == null) return;
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}

	private void showReverseToast() {
		if (hintShown) return;
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		hintShown = true;
	}

	/**
	 * Uses the v0 message when the clip's media path equals its base's media path, ignoring case,
	 * and the cg message otherwise.
	 */
	private void showEditResultToast(VideoClipItem clip) {
		ClipBase base = clip.getAnimation();
		String text = null;
		if (base != null && clip.getMediaPath().equalsIgnoreCase(base.getMediaInfo().getPath())) {
			text = context.getString(R.string.v0);
		} else {
			text = context.getString(R.string.cg);
		}
		AppToast.showTextAlt(context, text);
	}

	private void applyReverseResult(MediaInfo info, VideoClipItem clip) {
		// isRangeLocked is also true when no cache item exists, so such clips take the locked
		// path.
		if (!isRangeLocked(reverseClip)) {
			applyAlignedRange(info, clip);
		} else {
			applyLockedRange(info, clip);
		}
		ClipTimeHelper.clampProgress(clip);
	}

	/**
	 * Mirrors each of the track's trim, source and timeline ranges into the reversed media. The
	 * distance from the media start to a range's end is subtracted from the reversed end to give
	 * the new start. The range length is then added, capped at that end. For example, with a
	 * reversed file of 0 to 10 s and a trim of 3 to 8 s, off is 8 s, minTrim is 2 s and maxTrim is
	 * 7 s, so 3 to 8 s becomes 2 to 7 s.
	 */
	private void applyAlignedRange(MediaInfo info, VideoClipItem clip) {
		VideoClip2 track = getTrack();
		// No clip at trackIndex leaves the result with the bounds that assignMedia set.
		if (track == null) return;
		MediaInfo trackInfo = track.getMediaInfo();
		long trackStart = secondsToMicros(trackInfo.getStartOffset());
		long reverseStart;
		// When the result path equals the clip's own media, the track's duration is the reference
		// length. Otherwise the reversed media's duration is.
		if (info.getPath().equalsIgnoreCase(clip.getAnimation().getMediaInfo().getPath())) {
			reverseStart = secondsToMicros(trackInfo.getDuration());
		} else {
			reverseStart = secondsToMicros(info.getDuration());
		}
		long duration = secondsToMicros(clip.getAnimation().getMediaInfo().getDuration());
		// Tolerance for alignRange. For example, a 10 s base and a 9.96 s reversed file give
		// 40,000 µs.
		long excess = duration - reverseStart;
		long infoStart = secondsToMicros(info.getStartOffset());
		long infoEnd = secondsToMicros(info.getDuration()) + infoStart;
		long trim = track.getTrimEnd() - track.getTrimStart();
		long source = track.getSourceEnd() - track.getSourceStart();
		long span = track.getDuration();
		long off = track.getTrimEnd() - trackStart;
		long minTrim = Math.max(0, infoEnd - off);
		long maxTrim = Math.min(infoEnd, minTrim + trim);
		long[] trimRange = alignRange(info, excess, minTrim, maxTrim);
		long trimStart = trimRange[0];
		long trimEnd = trimRange[1];
		off = track.getSourceEnd() - trackStart;
		minTrim = Math.max(0, infoEnd - off);
		maxTrim = Math.min(infoEnd, minTrim + source);
		long[] sourceRange = alignRange(info, excess, minTrim, maxTrim);
		long sourceStart = sourceRange[0];
		long sourceEnd = sourceRange[1];
		off = track.getEndTime() - trackStart;
		minTrim = Math.max(0, infoEnd - off);
		maxTrim = Math.min(infoEnd, minTrim + span);
		long[] timeRange = alignRange(info, excess, minTrim, maxTrim);
		long timeStart = timeRange[0];
		long timeEnd = timeRange[1];
		clip.setTrimStart(trimStart);
		clip.setTrimEnd(trimEnd);
		clip.setSourceEnd(sourceEnd);
		clip.setSourceStart(sourceStart);
		clip.setTimeRange(timeStart, timeEnd);
	}

	/**
	 * Handles three cases. A result on the clip's own media keeps the base's trim and source and
	 * mirrors only the slice. A result equal to the cached reversed path mirrors the track's
	 * source window inside the cached range. Any other path falls back to applyAlignedRange.
	 */
	private void applyLockedRange(MediaInfo info, VideoClipItem clip) {
		ClipBase base = clip.getAnimation();
		MediaInfo baseInfo = base.getMediaInfo();
		long sliceStart, sliceEnd, sourceEnd, trimEnd, sourceStart, trimStart;
		ReverseCacheManager.CacheItem item = ReverseCacheManager.INSTANCE.findItem(reverseClip);
		VideoClip2 track = getTrack();
		if (track == null) return;
		if (info.getPath().equalsIgnoreCase(baseInfo.getPath())) {
			long trackStart = secondsToMicros(track.getMediaInfo().getStartOffset());
			long trackDuration = secondsToMicros(track.getMediaInfo().getDuration());
			// Cached range length minus the track media's length, used as the alignment tolerance.
			long endCrop = item.endTime - item.startTime;
			long existingClip = endCrop - trackDuration;
			long eStart = secondsToMicros(info.getStartOffset());
			long eDuration = secondsToMicros(info.getDuration());
			long eEnd = eStart + eDuration;
			long leftCrop = track.getStartTime() - trackStart;
			long rightCrop = track.getEndTime() - (trackStart + trackDuration);
			// Each slice edge is mirrored through the opposite crop and clamped into the media
			// bounds.
			sliceEnd = clamp(item.endTime - leftCrop, eStart, eEnd);
			sliceStart = clamp(item.startTime - rightCrop, eStart, eEnd);
			// A null result means the lengths differ by 0.2 s or more, and then the mirrored slice
			// is kept as computed.
			long[] adjusted = alignSegment(base, existingClip, sliceStart, sliceEnd);
			if (adjusted != null) {
				sliceStart = adjusted[0];
				sliceEnd = adjusted[1];
			}
			trimEnd = base.getTrimOut();
			trimStart = base.getTrimIn();
			sourceEnd = base.getEndTime();
			sourceStart = base.getStartTime();
		} else if (item != null && info.getPath().equalsIgnoreCase(item.reversePath)) {
			long eStart = secondsToMicros(info.getStartOffset());
			long eDuration = secondsToMicros(info.getDuration());
			long eEnd = eStart + eDuration;
			long existingClip = (item.endTime - item.startTime) - eDuration;
			long leftCrop = item.startTime - track.getStartTime();
			long rightCrop = item.endTime - track.getEndTime();
			long clipStart = clamp(track.getSourceStart(), item.startTime, item.endTime);
			long clipEnd = clamp(track.getSourceEnd(), item.startTime, item.endTime);
			// Mirrors the clipped source window within the cached range. For example, a range of 2
			// to 12 s, eStart 0 and a window of 4 to 9 s give 3 to 8 s.
			long offStart = clamp(item.endTime + eStart - clipEnd, eStart, eEnd);
			long offEnd = clamp(offStart + (clipEnd - clipStart), eStart, eEnd);
			long[] trim = alignRange(info, existingClip, offStart, offEnd);
			trimStart = trim[0];
			trimEnd = trim[1];
			// Slice edges are shifted by the crops outside the cached range, then kept inside the
			// aligned trim.
			long sStart = clamp(eStart + rightCrop, trimStart, trimEnd);
			long sEnd = clamp(eEnd + leftCrop, trimStart, trimEnd);
			long[] source = alignRange(info, existingClip, sStart, sEnd);
			sliceStart = source[0];
			sliceEnd = source[1];
			sourceStart = trimStart;
			sourceEnd = trimEnd;
		} else {
			applyAlignedRange(info, clip);
			return;
		}
		clip.setTrimStart(trimStart);
		clip.setTrimEnd(trimEnd);
		clip.setSourceStart(sourceStart);
		clip.setSourceEnd(sourceEnd);
		clip.setTimeRange(sliceStart, sliceEnd);
	}

	/**
	 * Resets the clip's bounds to the new media. applyReverseResult then overwrites them, which is
	 * why buildClip calls this first.
	 */
	private void assignMedia(MediaInfo info, VideoClipItem clip) {
		clip.setMediaInfoAndResetBounds(info);
	}

	/**
	 * For example, clamp(15, 0, 10) gives 10. When min is greater than max, min wins.
	 */
	private long clamp(long v, long min, long max) {
		return Math.max(min, Math.min(max, v));
	}

	private boolean canSkipRange(MediaInfo info) {
		return true;
	}

	/**
	 * Runs at most once after success. Null info or cancelled goes to onCancelled. A freshly
	 * produced file (hasRange) is recorded in the cache, with reverseClip's start and end when the
	 * range is locked. A reused file is only marked used. Any Throwable goes to onError before
	 * resultDelivered is set, so a later call can deliver again.
	 */
	private void deliverResult(MediaInfo info, boolean cancelled, boolean hasRange) {
		if (resultDelivered) return;
		try {
			if (info == null || cancelled) {
				view.onCancelled();
			} else {
				if (hasRange) {
					if (isRangeLocked(reverseClip)) {
						ReverseCacheManager.INSTANCE.addRangeAsync(reverseClip.getAnimation().getMediaInfo().getPath(),
								info.getPath(), reverseClip.getStartTime(), reverseClip.getEndTime());
					} else {
						ReverseCacheManager.INSTANCE.addAsync(reverseClip.getAnimation().getMediaInfo().getPath(),
								info.getPath());
					}
				} else {
					ReverseCacheManager.INSTANCE.markUsed(reverseClip);
				}
				VideoClipItem result = buildClip(info);
				showEditResultToast(result);
				view.onResult(result);
			}
			resultDelivered = true;
		} catch (Throwable t) {
			t.printStackTrace();
			view.onError(t);
		}
	}

	/**
	 * Always stops the shared renderer, and reports only while the preference is on.
	 */
	public static void cancelReverse(Context context) {
		FrameRenderer.getInstance().stop();
		if (!AppPrefs.isSoundEnabled(context)) return;
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}

	private void cleanupReverse() {
		reverseManager.stop();
		detachEngine();
		VideoProject.deleteProjectFiles(reverseInfo);
	}

	/**
	 * Estimates the output size from width, the single clip's maximum bitrate divided by 1000, and
	 * its duration. A negative spare count means too little room in the audio cache directory.
	 * threeArg decides whether the view hears of it, so the silent check in onActivityExit shows
	 * no UI.
	 */
	private boolean checkDiskSpace(VideoClip2 clip, int width, boolean threeArg) {
		long size = ExportSpaceChecker.estimateFileSize(width,
				BitrateHelper.computeMaxBitrate(Collections.singletonList(clip), null) / 1000, clip.getDuration());
		String path = AppUtils.getAudioCacheDir(context);
		long spare = StorageInfo.getSpareMb(path, size);
		if (spare >= 0) return true;
		if (threeArg) view.onLowDiskSpace(spare);
		AppLog.error(TAG, StringDecoder.decode("", "") + size
				+ StringDecoder.decode("", "") + StorageInfo.getAvailableBytes(path) / 1024 / 1024
				+ StringDecoder.decode("", ""));
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		return false;
	}

	/**
	 * Looks up reverseClip whatever the argument is. A missing cache item counts as locked.
	 */
	public boolean isRangeLocked(VideoClip2 clip) {
		ReverseCacheManager.CacheItem item = ReverseCacheManager.INSTANCE.findItem(reverseClip);
		if (item == null) return true;
		return item.overThreshold;
	}

	/**
	 * Must use the same key as saveState. Without the key it defaults to false.
	 */
	public void restoreState(Bundle bundle) {
		hintShown = bundle.getBoolean(StringDecoder.decode("", ""), false);
	}

	public void saveState(Bundle bundle) {
		bundle.putBoolean(StringDecoder.decode("", ""), hintShown);
	}

	/**
	 * The old job stops and the watchdog is cancelled before startReverse makes new ones. Progress
	 * is zeroed, so both the view and the stall check start from 0.
	 */
	public void restart() {
		progress = 0;
		reverseManager.stop();
		view.setProgress(0);
		cancelTimer();
		startReverse();
		AppLog.error(TAG, StringDecoder.decode("", ""));
		resetHintShown();
	}

	@Override
	public void onStarted() {
		AppLog.error(TAG, StringDecoder.decode("", ""));
	}

	@Override
	public void onProgress(int state, int p) {
		// Negative values become 0. The view gets a fraction, so 45 becomes 0.45.
		progress = Math.max(0, p);
		view.setProgress(progress / (float)100);
		// Only for an adopted job, where state 3 counts as successful completion.
		if (wasReversing && state == 3) {
			onFinished(1);
		}
	}

	@Override
	public void onInterrupted(int state) {
		AppLog.error(TAG, StringDecoder.decode("", "") + state);
		view.setProgress(progress / (float)100);
	}

	@Override
	public void onFinished(int state) {
		// The project files are deleted and the watchdog is stopped before the state is looked at.
		// A negative state is a failure, 0 is only logged and delivers nothing, and a positive
		// state loads the project's sourcePath with hasRange true.
		VideoProject.deleteProjectFiles(reverseInfo);
		cancelTimer();
		if (state < 0) {
			showFailureToast();
			notifyError(new ReverseFailedException(StringDecoder.decode("", "") + state));
			return;
		}
		if (state == 0) {
			AppLog.error(TAG, StringDecoder.decode("", ""));
		} else {
			showReverseToast();
			loadMediaAsync(reverseInfo.sourcePath, true);
			AppLog.error(TAG, StringDecoder.decode("", "") + state);
		}
	}

	/**
	 * Does nothing after release or delivery. A non-finishing exit leaves the renderer running
	 * unattached and sets the crop preference only when disk space suffices, so a later launch can
	 * adopt the job. A finishing exit stops everything and delivers a cancellation.
	 */
	public void onActivityExit(boolean finishing) {
		if (released) return;
		if (resultDelivered) return;
		if (!finishing) {
			if (reverseInfo != null) {
				int w = reverseInfo.outputWidth / 1000;
				if (checkDiskSpace(reverseClip, w, false)) {
					AppPrefs.setCropEnabled(context, true);
				}
			}
			detachEngine();
			return;
		}
		released = true;
		cleanupReverse();
		showReverseHint(finishing);
		cancelTimer();
		deliverResult(null, true, false);
	}

	/**
	 * Works through a local copy and clears the field, so a repeated call does nothing.
	 */
	public void cancelTimer() {
		Timer current = timer;
		if (current != null) {
			current.cancel();
			timer = null;
		}
	}

	/**
	 * Builds a copy with its rotation, overlap, speed, media offset, volume, mute and voice change
	 * reset to fixed values and its duration set to the full source. This makes the renderer's
	 * input independent of how the clip was edited.
	 */
	private VideoClipItem createReverseClip(VideoClipItem source, boolean sound) {
		VideoClipItem dup = new VideoClipItem(source);
		dup.setRotation(7);
		dup.getOverlapInfo().reset();
		dup.setDuration(dup.getSourceDuration());
		dup.setSpeedScale(1.01f);
		dup.updateMatrix();
		dup.setMediaTimeOffset(0);
		dup.setVolume(1);
		dup.setMuted(false);
		dup.getVoiceChangeInfo().reset();
		if (sound && !canSkipRange(source.getMediaInfo())) {
			long start = secondsToMicros(source.getMediaInfo().getStartOffset());
			long end = secondsToMicros(source.getMediaInfo().getStartOffset() + source.getMediaInfo().getDuration());
			dup.setTrimStart(start);
			dup.setTrimEnd(end);
			dup.setSourceStart(start);
			dup.setSourceEnd(end);
			dup.setTimeRange(start, end);
		}
		return dup;
	}

	/**
	 * Starts from templateClip so the clip's other settings carry over, then swaps in the reversed
	 * media and mapped ranges.
	 */
	private VideoClipItem buildClip(MediaInfo info) {
		VideoClipItem result = new VideoClipItem(templateClip);
		assignMedia(info, result);
		applyReverseResult(info, result);
		return result;
	}

	/**
	 * The callback is cleared before release, so no event arrives after detaching.
	 */
	private void detachEngine() {
		reverseManager.setCallback(null);
		reverseManager.release();
	}

	// Fits the requested range to the clip's own range; null when the lengths differ by too much.
	private long[] alignSegment(ClipBase clip, long existingClip, long start, long end) {
		// Cutoff of 200,000 µs, or 0.2 s. Within the tolerance, a range sharing one edge snaps
		// back to the clip's full range. For example, a clip of 0 to 10 s asked for 0 to 9.95 s
		// has a 50,000 µs gap, which is under a 100,000 µs tolerance, so it returns 0 to 10 s.
		long origStart = clip.getStartTime();
		long origEnd = clip.getEndTime();
		long cropDelta = (origEnd - origStart) - (end - start);
		if (Math.abs(cropDelta) >= 200000L) return null;
		boolean isLooped = Math.abs(cropDelta) <= Math.abs(existingClip);
		long resultStart = origStart;
		long resultEnd = origEnd;
		if (clip.getStartTime() == start) {
			if (isLooped) {
				resultEnd = clip.getEndTime();
			} else {
				resultEnd = end;
			}
			resultStart = start;
		} else if (clip.getEndTime() == end) {
			if (isLooped) {
				resultStart = clip.getStartTime();
			} else {
				resultStart = start;
			}
			resultEnd = end;
		} else {
			// When neither edge matches, the nearer gap is tested against the tolerance. For
			// example, a clip starting at 0 asked for 0.03 to 9.98 s moves 0.03 s left when the
			// tolerance allows, giving 0 to 9.95 s.
			long leftDistance = start - origStart;
			long rightDistance = origEnd - end;
			if (Math.abs(leftDistance) < Math.abs(rightDistance)) {
				if (leftDistance <= existingClip) {
					resultEnd = end - leftDistance;
				} else {
					resultStart = start;
					resultEnd = end;
				}
			} else if (rightDistance <= existingClip) {
				resultStart = start + rightDistance;
			} else {
				resultStart = start;
				resultEnd = end;
			}
		}
		return new long[] {resultStart, resultEnd};
	}

	// Fits the requested range to the media's own range where the gap stays within the tolerance.
	private long[] alignRange(MediaInfo info, long existingClip, long start, long end) {
		// Same snapping as alignSegment but against the media's bounds in µs, with no 0.2 s
		// cutoff.
		long origStart = secondsToMicros(info.getStartOffset());
		long origEnd = secondsToMicros(info.getDuration()) + origStart;
		long cropDelta = (end - start) - (origEnd - origStart);
		boolean isLooped = Math.abs(cropDelta) <= Math.abs(existingClip);
		long resultStart = origStart;
		long resultEnd = origEnd;
		if (origStart == start) {
			if (!isLooped) {
				resultEnd = end;
			}
			resultStart = start;
		} else if (origEnd == end) {
			if (!isLooped) {
				resultStart = start;
			}
			resultEnd = end;
		} else {
			long leftDistance = start - origStart;
			long rightDistance = origEnd - end;
			if (Math.abs(leftDistance) < Math.abs(rightDistance)) {
				if (leftDistance <= existingClip) {
					resultEnd = end - leftDistance;
				} else {
					resultStart = start;
					resultEnd = end;
				}
			} else if (rightDistance <= existingClip) {
				resultStart = start + rightDistance;
			} else {
				resultStart = start;
				resultEnd = end;
			}
		}
		return new long[] {resultStart, resultEnd};
	}

	/**
	 * May return null, and both range mappers then leave the clip unchanged.
	 */
	private VideoClipItem getTrack() {
		return TimelineManager.getInstance(context).getClip(trackIndex);
	}

	@SuppressLint("CheckResult")
	private void loadMediaAsync(String path, boolean z) {
		io.reactivex.Observable.fromCallable(() -> queryMedia(path))
		.subscribeOn(io.reactivex.schedulers.Schedulers.io())
		.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe((MediaInfo info) -> onMediaLoaded(path, z, info),
				(Throwable t) -> onMediaLoadFailed(path, t));
	}

	private void reportLoadError(String path, Throwable e) {
		AppLog.errorWithStack(TAG, StringDecoder.decode("", "") + path, e);
		notifyError(e);
		CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}

	/**
	 * Callbacks the presenter issues. onStart fires once from the constructor, and onLowDiskSpace
	 * receives the negative spare count.
	 */
	public interface ReverseView {
		void onStart();
		void onLowDiskSpace(long spaceMb);
		void setProgress(float progress);
		void onResult(VideoClipItem result);
		void onError(Throwable throwable);
		void onCancelled();
	}
}
