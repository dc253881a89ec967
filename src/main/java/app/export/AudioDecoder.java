package app.export;

import androidx.core.util.Consumer;

import app.settings.AudioWaveformDataLoader;
import app.settings.WaveformInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Waveform data of audio files for the track and seek bar views, loaded through
 * AudioWaveformDataLoader; results reach listeners as FileRecord (name = path, size = start,
 * timestamp = end, in microseconds).
 */
public class AudioDecoder {
    public static final AudioDecoder instance = new AudioDecoder();

    private final Map<Consumer<FileRecord>, Consumer<WaveformInfo>> listeners = new HashMap<>();

    /** Cached data at once, or null while a background load runs and then reports to the listeners. */
    public byte[] getWaveform(String path, long startTimeUs, long endTimeUs) {
        return AudioWaveformDataLoader.INSTANCE.getWaveform(path, startTimeUs, endTimeUs);
    }

    public void addListener(Consumer<FileRecord> listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        Consumer<WaveformInfo> consumer = info -> {
            FileRecord record = new FileRecord();
            record.data = info.data;
            record.name = info.path;
            record.size = info.startTimeUs;
            record.timestamp = info.endTimeUs;
            listener.accept(record);
        };
        listeners.put(listener, consumer);
        AudioWaveformDataLoader.INSTANCE.addListener(consumer);
    }

    public void removeListener(Consumer<FileRecord> listener) {
        Consumer<WaveformInfo> consumer = listeners.remove(listener);
        if (consumer != null) {
            AudioWaveformDataLoader.INSTANCE.removeListener(consumer);
        }
    }

    public void cancelLoading(String path, long startTimeUs, long endTimeUs) {
        AudioWaveformDataLoader.INSTANCE.cancelLoading(path, startTimeUs, endTimeUs);
    }

    public void clearListeners() {
        listeners.clear();
        AudioWaveformDataLoader.INSTANCE.clearListeners();
    }
}
