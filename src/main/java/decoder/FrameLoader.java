/*
 * Caches prepared hardware frame decoders by video path in an access-ordered map, releasing the
 * least recently used once the count passes maxRetrievers. Both getRetriever and preload go
 * through obtain, which returns a held retriever or prepares, wraps and caches a new one.
 * Preloaded entries are prepared at 0x0 on the executor, and a sized request later replaces them.
 * The map is only touched under this instance's lock.
 */
package decoder;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import frameutil.FrameTimestamps;
import imageload.RetrieveParams;
import media.frame.FrameRetriever;
import media.frame.HwFrameRetriever;

/**
 * Keeps prepared frame retrievers, one per video path and at most maxRetrievers, releasing the
 * least recently used. Every frame a handed-out retriever decodes for a request has its time
 * recorded in the FrameTimestamps set with setTimestamps.
 */
public class FrameLoader {
    private final int maxRetrievers;
    private final ExecutorService preloadExecutor;
    /**
     * Access order (third argument true) means each get moves a path to the end, so iteration
     * starts at the least recently used entry, which obtain's eviction removes first.
     */
    private final LinkedHashMap<String, FrameRetriever> retrievers = new LinkedHashMap<>(16, 0.75F, true);
    private FrameTimestamps timestamps;

    /** Preloading runs on preloadThreads background threads. */
    public FrameLoader(int maxRetrievers, int preloadThreads) {
        this.maxRetrievers = maxRetrievers;
        this.preloadExecutor = Executors.newFixedThreadPool(preloadThreads);
    }

    public void setTimestamps(FrameTimestamps timestamps) {
        this.timestamps = timestamps;
    }

    /** The retriever for the request's path, prepared at the request's size; null if the file can't be decoded. */
    public synchronized FrameRetriever getRetriever(RetrieveParams params) {
        RecordingRetriever cached = (RecordingRetriever) retrievers.get(params.getPath());
        // A preloaded entry was prepared at 0x0. A request of, say, 320x180 drops it and prepares
        // again at that size, while a 0x0 request reuses it.
        if (cached != null && cached.preloaded && (params.getWidth() != 0 || params.getHeight() != 0)) {
            retrievers.remove(params.getPath());
            cached.release();
        }
        FrameRetriever retriever = obtain(params.getPath(), params.getWidth(), params.getHeight());
        if (retriever != null) {
            ((RecordingRetriever) retriever).preloaded = false;
        }
        return retriever;
    }

    /** Prepares retrievers for the first paths in the background, at most as many as the pool keeps. */
    public void preload(List<String> paths) {
        // subList is a view of the caller's list, so the copy gives the background task a list
        // that later changes to the caller's list cannot reach.
        List<String> first = new ArrayList<>(paths.subList(0, Math.min(paths.size(), maxRetrievers)));
        preloadExecutor.execute(() -> {
            for (String path : first) {
                // The lock is taken per path, so requests can run between two preloads.
                synchronized (FrameLoader.this) {
                    // containsKey does not count as an access, so a retriever already held keeps
                    // its place in the order.
                    if (!retrievers.containsKey(path)) {
                        FrameRetriever preloaded = obtain(path, 0, 0);
                        if (preloaded != null) {
                            ((RecordingRetriever) preloaded).preloaded = true;
                        }
                    }
                }
            }
        });
    }

    /** Releases every retriever. */
    public synchronized void cancelAll() {
        for (FrameRetriever retriever : retrievers.values()) {
            retriever.release();
        }
        retrievers.clear();
    }

    private FrameRetriever obtain(String path, int width, int height) {
        FrameRetriever retriever = retrievers.get(path);
        if (retriever != null) {
            return retriever;
        }
        HwFrameRetriever decoder = new HwFrameRetriever();
        // When prepare fails, the decoder is released and nothing is cached, so callers get null.
        if (!decoder.prepare(path, width, height)) {
            decoder.release();
            return null;
        }
        retriever = new RecordingRetriever(path, decoder);
        retrievers.put(path, retriever);
        Iterator<Map.Entry<String, FrameRetriever>> it = retrievers.entrySet().iterator();
        // With maxRetrievers 2 and A, then B, held, adding C removes and releases A, unless A was
        // read after B.
        while (retrievers.size() > maxRetrievers && it.hasNext()) {
            FrameRetriever eldest = it.next().getValue();
            it.remove();
            eldest.release();
        }
        return retriever;
    }

    private class RecordingRetriever implements FrameRetriever {
        private final String path;
        private final FrameRetriever delegate;
        boolean preloaded;

        RecordingRetriever(String path, FrameRetriever delegate) {
            this.path = path;
            this.delegate = delegate;
        }

        @Override
        public boolean prepare(String path, int frameWidth, int frameHeight) {
            return delegate.prepare(path, frameWidth, frameHeight);
        }

        @Override
        public Bitmap getFrameAt(long milliseconds, boolean keyFrame) {
            return delegate.getFrameAt(milliseconds, keyFrame);
        }

        @Override
        public Bitmap getFrameByTask(RetrieveParams retrieveParams) {
            Bitmap bitmap = delegate.getFrameByTask(retrieveParams);
            // A time is recorded only for a frame that was actually decoded, and only once a
            // timestamp set has been given.
            if (bitmap != null && timestamps != null) {
                timestamps.addFrameTime(path, retrieveParams.getTimestamp());
            }
            return bitmap;
        }

        @Override
        public void release() {
            delegate.release();
        }
    }
}
