/*
 * Glide model loaders that turn the app's media models, file paths and Uris into Uris, then hand
 * them to whichever Uri loader Glide's registry supplies through MultiModelLoaderFactory. The
 * MediaBase and ImageItem loaders use a MediaStore Images content Uri when the item has a non-zero
 * id, and a file Uri from its path otherwise. The VideoClip2 loader always uses a file Uri. On
 * Android Q and later, the path and Uri loaders for one folder under the Pictures directory look
 * the file up in MediaStore through queryMediaStoreUri, and fall back to the plain Uri when no row
 * matches. Each loader is built by its nested factory, whose teardown does nothing, and its
 * handles method decides whether Glide picks it for a model.
 */
package glide.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.util.IoUtils;
import app.util.AppLog;
import app.util.FileUtils;

import com.jalralin.instashot.videoengine.VideoClip2;

import model.ImageItem;
import model.MediaBase;

import strings.StringDecoder;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;

public class MediaStoreLoaders {

    /**
     * Tag for the lookup query's error and timing logs.
     */
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Loads a MediaBase as a stream; this class only picks the Uri and leaves the loading to the
     * delegate.
     */
    public static class MediaItemStreamLoader implements ModelLoader<MediaBase, InputStream> {

        private final ModelLoader<Uri, InputStream> delegate;

        private MediaItemStreamLoader(ModelLoader<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(MediaBase mediaItem, int width, int height, com.bumptech.glide.load.Options options) {
            Uri uri;
            // An id of 0 means no MediaStore row, so the path is used instead; an id of 42 gives
            // the Images collection Uri with "/42" appended.
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            // Width, height and options pass through unchanged to the Uri loader.
            return delegate.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(MediaBase mediaItem) {
            // Only items whose mime type starts with a fixed prefix are taken; others are left to
            // other registered loaders.
            return mediaItem.getMimeType().startsWith(StringDecoder.decode("", ""));
        }

        /**
         * The default factory for {@link MediaItemStreamLoader}s.
         */
        public static class MediaItemStreamLoaderFactory implements ModelLoaderFactory<MediaBase, InputStream> {

            @Override
            public ModelLoader<MediaBase, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // Whatever Uri-to-stream loaders are registered when this runs serve these items.
                return new MediaItemStreamLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Same Uri choice as MediaItemStreamLoader, but yields a ParcelFileDescriptor for decoders
     * that read from a descriptor rather than a stream.
     */
    public static class MediaItemDescriptorLoader implements ModelLoader<MediaBase, ParcelFileDescriptor> {

        private final ModelLoader<Uri, ParcelFileDescriptor> delegate;

        private MediaItemDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ModelLoader.LoadData<ParcelFileDescriptor> buildLoadData(MediaBase mediaItem, int width, int height,
                com.bumptech.glide.load.Options options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(MediaBase mediaItem) {
            // Accepts items whose mime type starts with a fixed prefix.
            return mediaItem.getMimeType().startsWith(StringDecoder.decode("", ""));
        }

        /**
         * The default factory for {@link MediaItemDescriptorLoader}s.
         */
        public static class MediaItemDescriptorLoaderFactory implements
                ModelLoaderFactory<MediaBase, ParcelFileDescriptor> {

            @Override
            public ModelLoader<MediaBase, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
                return new MediaItemDescriptorLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Maps a file path to a Uri, preferring the file's MediaStore content Uri, then passes it to a
     * Uri-to-Uri loader from the registry.
     */
    public static class PicturePathUriLoader implements ModelLoader<String, Uri> {

        private final Context context;
        private final ModelLoader<Uri, Uri> uriLoader;
        /**
         * Relative path of one folder under the standard Pictures directory, built once per
         * loader; handles requires paths to contain it.
         */
        private final String picturesPath;

        private PicturePathUriLoader(Context context, ModelLoader<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            this.picturesPath = Environment.DIRECTORY_PICTURES + File.separator + StringDecoder.decode("", "");
        }

        @Override
        public ModelLoader.LoadData<Uri> buildLoadData(String picturePath, int width, int height, com.bumptech.glide.load.Options options) {
            // Runs a ContentResolver query on each load, matched on the exact path string.
            Uri uri = queryMediaStoreUri(this.context, picturePath);
            // 如果无法找到Media Store中的Picture文件的Uri，就使用普通文件的Uri进行连接
            if (null == uri) {
                uri = FileUtils.pathToUri(picturePath);
            }
            return this.uriLoader.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(String picturePath) {
            // Only on Android Q and later, and only for paths that start with neither of two fixed
            // prefixes and contain picturesPath; other paths go to other loaders.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !picturePath.startsWith(StringDecoder.decode("", ""))
                    && !picturePath.startsWith(StringDecoder.decode("", ""))
                    && picturePath.contains(picturesPath);
        }

        /**
         * The default factory for {@link PicturePathUriLoader}s.
         */
        public static class PicturePathUriLoaderFactory implements ModelLoaderFactory<String, Uri> {

            private final Context context;

            public PicturePathUriLoaderFactory(Context context) {
                this.context = context;
            }

            @Override
            public ModelLoader<String, Uri> build(MultiModelLoaderFactory multiFactory) {
                return new PicturePathUriLoader(this.context, multiFactory.build(Uri.class, Uri.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Same MediaStore lookup as PicturePathUriLoader, but starting from a Uri, which is turned
     * back into a path for the query.
     */
    public static class PictureUriLoader implements ModelLoader<Uri, Uri> {

        private final Context context;
        private final ModelLoader<Uri, Uri> uriLoader;
        private final String picturesPath;

        private PictureUriLoader(Context context, ModelLoader<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            this.picturesPath = Environment.DIRECTORY_PICTURES + File.separator + StringDecoder.decode("", "");
        }

        @Override
        public ModelLoader.LoadData<Uri> buildLoadData(Uri uri, int width, int height, com.bumptech.glide.load.Options options) {
            String picturePath = FileUtils.uriToPath(uri);
            Uri mediaUri = queryMediaStoreUri(this.context, picturePath);
            // When no row matches, the incoming Uri is kept.
            if (null == mediaUri) {
                mediaUri = uri;
            }
            return this.uriLoader.buildLoadData(mediaUri, width, height, options);
        }

        @Override
        public boolean handles(Uri uri) {
            // Only on Android Q and later, for Uris whose scheme equals a fixed value and whose
            // text contains picturesPath.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && StringDecoder.decode("", "").equals(uri.getScheme())
                    && uri.toString().contains(picturesPath);
        }

        /**
         * The default factory for {@link PictureUriLoader}s.
         */
        public static class PictureUriLoaderFactory implements ModelLoaderFactory<Uri, Uri> {

            private final Context context;

            public PictureUriLoaderFactory(Context context) {
                this.context = context;
            }

            @Override
            public ModelLoader<Uri, Uri> build(MultiModelLoaderFactory multiFactory) {
                return new PictureUriLoader(this.context, multiFactory.build(Uri.class, Uri.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Streams a clip's media file; handles takes exactly the clips VideoClipLoader rejects, so
     * each clip goes to one of the two.
     */
    public static class VideoStreamLoader implements ModelLoader<VideoClip2, InputStream> {

        private final ModelLoader<Uri, InputStream> delegate;

        private VideoStreamLoader(ModelLoader<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(VideoClip2 videoClip, int width, int height, com.bumptech.glide.load.Options options) {
            // Always a file Uri from the media path, with no MediaStore lookup.
            Uri uri = Uri.fromFile(new File(videoClip.getMediaInfo().getPath()));
            return delegate.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(VideoClip2 videoClip) {
            return videoClip.isImageMedia() || videoClip.isFlipHorizontal();
        }

        /**
         * The default factory for {@link VideoStreamLoader}s.
         */
        public static class VideoStreamLoaderFactory implements ModelLoaderFactory<VideoClip2, InputStream> {

            @Override
            public ModelLoader<VideoClip2, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new VideoStreamLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Like MediaItemDescriptorLoader but for ImageItem, with no mime type check.
     */
    public static class MediaItemDescriptorFileLoader implements ModelLoader<ImageItem, ParcelFileDescriptor> {

        private final ModelLoader<Uri, ParcelFileDescriptor> delegate;

        private MediaItemDescriptorFileLoader(ModelLoader<Uri, ParcelFileDescriptor> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ModelLoader.LoadData<ParcelFileDescriptor> buildLoadData(ImageItem mediaItem, int width, int height, com.bumptech.glide.load.Options options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(ImageItem mediaItem) {
            // Accepts every ImageItem regardless of its mime type.
            return true;
        }

        /**
         * The default factory for {@link MediaItemDescriptorFileLoader}s.
         */
        public static class MediaItemDescriptorFileLoaderFactory implements ModelLoaderFactory<ImageItem, ParcelFileDescriptor> {

            @Override
            public ModelLoader<ImageItem, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
                return new MediaItemDescriptorFileLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Stream counterpart of MediaItemDescriptorFileLoader, with the same Uri choice and the same
     * acceptance of every ImageItem.
     */
    public static class MediaItemFileStreamLoader implements ModelLoader<ImageItem, InputStream> {

        private final ModelLoader<Uri, InputStream> delegate;

        private MediaItemFileStreamLoader(ModelLoader<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(ImageItem mediaItem, int width, int height, com.bumptech.glide.load.Options options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.buildLoadData(uri, width, height, options);
        }

        @Override
        public boolean handles(ImageItem mediaItem) {
            return true;
        }

        /**
         * The default factory for {@link MediaItemFileStreamLoader}s.
         */
        public static class MediaItemFileStreamLoaderFactory implements ModelLoaderFactory<ImageItem, InputStream> {

            @Override
            public ModelLoader<ImageItem, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new MediaItemFileStreamLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        }
    }

    /**
     * Looks up a picture's MediaStore row by path. It queries the external Images collection with
     * a one-column projection and the path as the only selection argument, reads that column of
     * the first row as a long id, and appends it to the collection Uri. It returns null when the
     * cursor is null or empty, or when anything is thrown.
     */
    private static Uri queryMediaStoreUri(Context context, String picturePath) {
        // Start time for the elapsed-milliseconds log written in finally on every call.
        long start = System.currentTimeMillis();
        String[] filePathColumn = {StringDecoder.decode("", "")};
        String where = StringDecoder.decode("", "");
        String[] args = {picturePath};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, where, args,
                    null);

            // Only the first row counts; further matches are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(StringDecoder.decode("", ""));
                // An id of 57 gives the collection Uri with "/57" appended, the same shape
                // ContentUris.withAppendedId builds in the loaders above.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(columnIndex)+"");
            }else {
                return null;
            }
        } catch (Throwable e) {
            // Any Throwable is caught and logged, so a failed query becomes a null result and
            // callers fall back to the original path or Uri.
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        } finally {
            // Runs after every return, so the cursor is closed on success, on an empty result and
            // on failure.
            IoUtils.closeQuietly(cursor);
            AppLog.error(TAG, StringDecoder.decode("", "") + (System.currentTimeMillis() -start));
        }
        // Only reached after a caught Throwable.
        return null;
    }
}
