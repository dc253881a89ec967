/*
 * Wraps an audio file path so Glide can load the picture embedded in that file. Factory builds a
 * Loader, which turns a request into a Fetcher keyed by the request itself. The Fetcher reads the
 * picture bytes with MediaMetadataRetriever. Two requests for the same path are equal and hash
 * alike, so they share Glide's cache entries.
 */
package thumb;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide model for the cover picture embedded in an audio file. Glide loads it once Factory is
 * registered for ThumbRequest and InputStream.
 */
public class ThumbRequest {
    private final String path;

    public ThumbRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // A null path never equals anything, not even another request with a null path; handles
        // rejects such requests before any load.
        return o instanceof ThumbRequest && path != null && path.equals(((ThumbRequest) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "ThumbRequest{" + path + "}";
    }

    public static class Factory implements ModelLoaderFactory<ThumbRequest, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ThumbRequest, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Loaders hold no state, so a fresh one per build costs nothing and teardown has
            // nothing to free.
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    static class Loader implements ModelLoader<ThumbRequest, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull ThumbRequest model, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(model), new Fetcher(model.path));
        }

        @Override
        public boolean handles(@NonNull ThumbRequest model) {
            return model.path != null;
        }
    }

    static class Fetcher implements DataFetcher<InputStream> {
        private final String path;

        Fetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Runs on Glide's worker thread and blocks until the file is read. A missing or
                // unreadable path throws IllegalArgumentException, which the catch below reports.
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    // A file without an embedded picture is reported as a failed load rather than
                    // as empty data.
                    callback.onLoadFailed(new FileNotFoundException("no embedded picture in " + path));
                } else {
                    callback.onDataReady(new ByteArrayInputStream(picture));
                }
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Runs on every path. Any exception it throws is swallowed, so it can't
                    // override the result already given to the callback.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * A ByteArrayInputStream holds no native resource, so there is nothing to close. The
         * single blocking read leaves nothing to cancel.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Marks the bytes as coming from the device, which Glide's disk cache strategies weigh
            // when deciding what to store.
            return DataSource.LOCAL;
        }
    }
}
