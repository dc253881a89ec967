/*
 * Holds a clip's decoded audio samples as unsigned bytes and turns the clip's current trim range
 * into vertical waveform lines. startLoading asks AudioDecoder for the waveform and subscribes for
 * later results. obtainLines then builds a WaveBlock that maps the trim range to sample indices,
 * and fills the shared WaveLines buffer from it. In compact mode, an existing block is re-spaced
 * for zoom instead of rebuilt while its spacing stays in range.
 */
package app.timeline3;

import android.text.TextUtils;

import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.track.seekbar.CellItemHelper;

import java.lang.ref.WeakReference;

import app.export.AudioDecoder;
import app.export.FileRecord;
import app.track.view.LogUtils;
import strings.StringDecoder;

class WaveformLoader {

	private final String tag = StringDecoder.decode("", "");

	private byte[] samples;
	private float scale = 1.0f;
	private WaveLines lines = new WaveLines();
	private WaveBlock currentBlock;
	/**
	 * Held weakly, so the loader does not keep the caller's listener alive; the listener field
	 * below is the strong decoder subscription.
	 */
	private WeakReference<androidx.core.util.Consumer<FileRecord>> listenerRef = null;
	private androidx.core.util.Consumer<FileRecord> listener;

	public WaveformLoader(com.jalralin.instashot.videoengine.VideoClip clip, androidx.core.util.Consumer<FileRecord> listener) {
		setListener(listener);
		startLoading(clip);
	}

	/**
	 * Number of lines that fit the clip's full source length at its speed: 5000 px at spacing 10
	 * gives 500.
	 */
	private float timeScale(com.jalralin.instashot.videoengine.VideoClip clip) {
		long dur = SpeedUtils.calculateDuration(clip.getSourceDuration(), clip.getSpeed());
		float offset = CellItemHelper.timestampUsConvertOffset(dur);
		return offset / CellStyle.spacing;
	}

	private float blockWidth(com.jalralin.instashot.videoengine.VideoClip clip) {
		float scale = timeScale(clip);
		// Samples per line, at least 1: 10000 samples over 500 lines gives 20.
		return Math.max(1.0f, samples.length / scale);
	}

	private WaveBlock createBlock(com.jalralin.instashot.videoengine.VideoClip clip) {
		float width = blockWidth(clip);
		return buildBlock(clip, width, CellStyle.spacing);
	}

	private void computeLines(com.jalralin.instashot.videoengine.VideoClip clip) {
		WaveBlock targetBlock = createBlock(clip);
		currentBlock = targetBlock;
		fillLines(targetBlock);
	}

	private void updateScale(com.jalralin.instashot.videoengine.VideoClip clip) {
		float targetSpacing = CellStyle.spacing;
		WaveBlock targetBlock = currentBlock;
		if (targetBlock != null) {
			// Scales the step of the last block built by computeLines by the zoom change.
			// currentBlock and scale stay untouched in the first branch, so later calls are
			// measured against that same block.
			targetSpacing = targetBlock.step * CellStyle.scale / scale;
		}
		// 간격이 허용 범위를 벗어나면 블록을 새로 만든다.
		if (!(targetSpacing > CellStyle.tickHeight) && !(targetSpacing < CellStyle.labelOffset) && targetBlock != null) {
			fillLines(buildBlock(clip, targetBlock.samplesPerLine, targetSpacing));
		} else {
			scale = CellStyle.scale;
			computeLines(clip);
		}
	}

	public void setListener(androidx.core.util.Consumer<FileRecord> listener) {
		listenerRef = listener != null ? new WeakReference<>(listener) : null;
	}

	private WaveBlock buildBlock(com.jalralin.instashot.videoengine.VideoClip clip, float samplesPerLine, float spacing) {
		WaveBlock block = new WaveBlock();
		// Positions are in line units. Example: 10000 samples, 20 per line, and a trim at 25%..75%
		// give positions 125..375, start index 2500, end index 7500 and 250 lines. A start
		// position of 125.3 gives an offset of 0.3 times the spacing.
		float ratioStart = (float) clip.getStartTime() / clip.getSourceDuration();
		float ratioEnd = (float) clip.getEndTime() / clip.getSourceDuration();
		float sampleStart = ratioStart * samples.length / samplesPerLine;
		float sampleEnd = ratioEnd * samples.length / samplesPerLine;
		float positionStart = Math.max(0.0f, sampleStart);
		float positionEnd = Math.max(0.0f, sampleEnd);
		int startIdx = (int) (Math.floor(samplesPerLine) * Math.floor(positionStart));
		int endIdx = (int) (Math.floor(samplesPerLine) * Math.floor(positionEnd));
		block.start = Math.max(0, startIdx);
		block.end = Math.max(0, endIdx);
		block.start = Math.min(block.start, samples.length - 1);
		block.end = Math.min(block.end, samples.length - 1);
		block.lineCount = (int) (positionEnd - Math.floor(positionStart));
		block.sampleCount = (int) (samples.length / samplesPerLine);
		block.samplesPerLine = samplesPerLine;
		block.offset = (float) ((positionStart - Math.floor(positionStart)) * spacing);
		block.step = spacing;
		return block;
	}

	private int maxAmplitude(WaveBlock block, int lineIdx) {
		int value = 0;
		// The slice for line i is samplesPerLine values from block.start, cut at block.end. Bytes
		// are centred on 128, so byte 32 deviates by 96, which doubles to 192.
		int startIdx = Math.max(block.start, (int) block.samplesPerLine * lineIdx + block.start);
		int endIdx = Math.min(block.end, block.start + (int) block.samplesPerLine * (lineIdx + 1));
		for (int i = startIdx; i < endIdx; i++) {
			value = Math.max(value, Math.abs((samples[i] & 0xFF) - 128));
		}
		value *= 2;
		return value & 0xFF;
	}

	private int lineCount(WaveBlock block) {
		// Sizes the buffer for at least 3.5 screen widths of lines at the labelOffset spacing,
		// rounded up.
		float source = Math.max(block.lineCount, CellStyle.screenWidth * 3.5f / CellStyle.labelOffset);
		return (int) Math.ceil(source);
	}

	private void prepareLines(WaveBlock block) {
		int lineCount = lineCount(block);
		// Reallocates only when the buffer is invalid or too small; otherwise the old array is
		// reused and entries past count are left as they were.
		if (!lines.isValid() || lineCount * 4 > lines.vertices.length) {
			lines.vertices = new float[lineCount * 4];
			LogUtils.logInfo(tag, StringDecoder.decode("", "") + lines + StringDecoder.decode("", "") + describeSize());
		}
		lines.start = 0;
		lines.count = block.lineCount * 4;
	}

	private void fillLines(WaveBlock block) {
		prepareLines(block);
		float halfHeight = CellStyle.trackHeight;
		for (int i = 0; i < block.lineCount; i++) {
			int maxAmp = maxAmplitude(block, i);
			// Height grows with amplitude, minimum 2: 192 with trackHeight 20 gives 30. Each line
			// runs from halfHeight minus half its height down to halfHeight, shifted left by the
			// block offset.
			float lineHeight = (float) Math.ceil((maxAmp * halfHeight) / 128);
			if (lineHeight < 2) lineHeight = 2;
			float start = i * block.step + CellStyle.halfSpacing / 2 - block.offset;
			lines.vertices[i * 4] = start;
			lines.vertices[i * 4 + 1] = halfHeight - (lineHeight / 2);
			lines.vertices[i * 4 + 2] = start;
			lines.vertices[i * 4 + 3] = halfHeight;
		}
	}

	private String describeSize() {
		// Samples plus 4 bytes per vertex float, reported in MiB.
		float totalBytes = samples.length + 4 * lines.vertices.length;
		return String.format(StringDecoder.decode("", ""), totalBytes / 1024 / 1024);
	}

	private boolean isSameClip(FileRecord sample, com.jalralin.instashot.videoengine.VideoClip clip) {
		if (clip == null) {
			return false;
		}
		// A record matches when its name is the path, its size is 0 and its timestamp equals the
		// source duration.
		return TextUtils.equals(sample.name, clip.getPath())
				&& sample.size == 0
				&& sample.timestamp == clip.getSourceDuration();
	}

	private void notifyListener(FileRecord sample) {
		androidx.core.util.Consumer<FileRecord> target = null;
		if (listenerRef != null) {
			target = listenerRef.get();
		}
		if (target != null) {
			target.accept(sample);
		}
	}

	private void startLoading(com.jalralin.instashot.videoengine.VideoClip clip) {
		listener = new androidx.core.util.Consumer<FileRecord>() {
			@Override
			public void accept(FileRecord t) {
				if (isSameClip(t, clip)) {
					samples = t.data;
					notifyListener(t);
				}
			}
		};
		// Subscribes before the direct request, so results delivered later still fill samples.
		AudioDecoder.instance.addListener(listener);
		samples = AudioDecoder.instance.getWaveform(clip.getPath(), 0L, clip.getSourceDuration());
	}

	public boolean hasSamples() {
		return samples != null && samples.length > 0;
	}

	/** 전체 release */
	public void release() {
		lines.reset();
		samples = null;
		listenerRef = null;
		if (listener != null) {
			AudioDecoder.instance.removeListener(listener);
			listener = null;
		}
		LogUtils.logDebug(tag, StringDecoder.decode("", ""));
	}

	/**
	 * @param clip working clip
	 */
	public WaveLines obtainLines(com.jalralin.instashot.videoengine.VideoClip clip) {
		// Returns the same WaveLines object each time, so a caller's previous result changes on
		// the next call.
		if (samples == null || samples.length <= 0) {
			return null;
		}
		lines.ready = true;
		if (CellStyle.useCompact) {
			updateScale(clip);
		} else {
			scale = 1.0f;
			computeLines(clip);
		}
		return lines;
	}
}
