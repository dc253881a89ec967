/*
 * Glide model loaders that map app media models and file paths onto a Uri and hand that Uri to the
 * loader Glide has registered for the wanted output, so the actual fetching stays in Glide's
 * chain. Image items with a nonzero media-store id become image content Uris and the rest become
 * file Uris; video clips that are images or flipped go through their file path. The two
 * picture-folder loaders act only from Android 10 and swap a path under Pictures/inslide for the
 * matching media-store content Uri from queryImageUri, keeping the original when no row matches.
 */
package thumbnail;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Logger;
import app.util.PathUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.jalralin.instashot.videoengine.VideoClip;

import java.io.File;
import java.io.InputStream;

import model.MediaBase;
import model.ImageItem;

import common.MathUtils;

public class MediaUriLoaders {
    /**
     * Finds the media-store image whose DATA column equals imagePath and returns its content Uri;
     * for example id 42 gives the images EXTERNAL_CONTENT_URI with "/42" appended. The query runs
     * on the calling thread, and null comes back when the cursor is null, has no rows, or anything
     * throws.
     */
    private static Uri queryImageUri(Context context, String imagePath) {
        long startTamp = System.currentTimeMillis();
        String[] columns = new String[]{MediaStore.Images.Media._ID};
        String[] selectionArgs = new String[1];
        selectionArgs[0] = imagePath;
        String where = MediaStore.Images.Media.DATA + "= ?";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs, null);
            // Only the first matching row is used; if several entries share the path, the others
            // are ignored.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            long id = cursor.getLong(idIndex);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.errorWithThrowable("ImageUriLoader", "getMediaContent occur exception", e);
            return null;
        } finally {
            // The finally block runs on every exit, the early null return included, so the cursor
            // is always handed to closeQuietly and the elapsed time is always logged.
            MathUtils.closeQuietly(cursor);
            long consumeTimeMillis = System.currentTimeMillis() - startTamp;
            Logger.error("ImageUriLoader", "getMediaContent consume time millis " + consumeTimeMillis);
        }
    }

    /**
     * Maps any ImageItem to a Uri and delegates to Glide's Uri-to-InputStream loader.
     */
    public static class ImageStreamAnyLoader implements ModelLoader<ImageItem, InputStream> {

        private final ModelLoader<Uri, InputStream> loader;

        private ImageStreamAnyLoader(ModelLoader<Uri, InputStream> loader) {
            this.loader = loader;
        }

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull ImageItem model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            Uri uri;
            if (model.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getId());
            } else {
                uri = Uri.fromFile(new File(model.getPath()));
            }
            // The delegate decides whether it can load this Uri; its LoadData, or null, is
            // returned unchanged.
            return loader.buildLoadData(uri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(ImageItem model) {
            // Accepts every ImageItem without looking at its mime type.
            return true;
        }

        public static class ImageStreamAnyLoaderFactory implements ModelLoaderFactory<ImageItem, InputStream> {

            @NonNull
            @Override
            public ModelLoader<ImageItem, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // The delegate is resolved from the factory Glide passes to build, so it reflects
                // the Uri loaders registered with Glide.
                return new ImageStreamAnyLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            /**
             * Nothing to release, since the factory holds no state of its own.
             */
            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * Same mapping as ImageStreamAnyLoader, but the delegate opens a ParcelFileDescriptor instead
     * of a stream.
     */
    public static class ImageParcelDescriptorAnyLoader implements ModelLoader<ImageItem, ParcelFileDescriptor> {

        private final ModelLoader<Uri, ParcelFileDescriptor> loader;

        private ImageParcelDescriptorAnyLoader(ModelLoader<Uri, ParcelFileDescriptor> loader) {
            this.loader = loader;
        }

        @Nullable
        @Override
        public LoadData<ParcelFileDescriptor> buildLoadData(@NonNull ImageItem model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            Uri uri;
            if (model.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getId());
            } else {
                uri = Uri.fromFile(new File(model.getPath()));
            }
            return loader.buildLoadData(uri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(ImageItem model) {
            return true;
        }

        public static class ImageParcelDescriptorAnyLoaderFactory implements ModelLoaderFactory<ImageItem, ParcelFileDescriptor> {

            @NonNull
            @Override
            public ModelLoader<ImageItem, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
                return new ImageParcelDescriptorAnyLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * Like ImageStreamAnyLoader but typed on MediaBase, so it has to filter by mime type in
     * handles.
     */
    public static class ImageStreamLoader implements ModelLoader<MediaBase, InputStream> {

        private final ModelLoader<Uri, InputStream> loader;

        private ImageStreamLoader(ModelLoader<Uri, InputStream> loader) {
            this.loader = loader;
        }

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull MediaBase model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            Uri uri;
            if (model.getId() != 0) {
                // The id is resolved against the images table; handles keeps non-image entries
                // out, so only image ids reach this Uri.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getId());
            } else {
                uri = Uri.fromFile(new File(model.getPath()));
            }
            return loader.buildLoadData(uri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(MediaBase model) {
            // Claims only models whose mime type starts with "image/": "image/png" passes and
            // "video/mp4" does not.
            return model.getMimeType().startsWith("image/");
        }

        public static class ImageStreamLoaderFactory implements ModelLoaderFactory<MediaBase, InputStream> {

            @NonNull
            @Override
            public ModelLoader<MediaBase, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new ImageStreamLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * Descriptor counterpart of ImageStreamLoader, with the same image-only filter.
     */
    public static class ImageParcelDescriptorLoader implements ModelLoader<MediaBase, ParcelFileDescriptor> {

        private final ModelLoader<Uri, ParcelFileDescriptor> loader;

        private ImageParcelDescriptorLoader(ModelLoader<Uri, ParcelFileDescriptor> loader) {
            this.loader = loader;
        }

        @Nullable
        @Override
        public LoadData<ParcelFileDescriptor> buildLoadData(@NonNull MediaBase model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            Uri uri;
            if (model.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.getId());
            } else {
                uri = Uri.fromFile(new File(model.getPath()));
            }
            return loader.buildLoadData(uri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(MediaBase model) {
            return model.getMimeType().startsWith("image/");
        }

        public static class ImageParcelDescriptorLoaderFactory implements ModelLoaderFactory<MediaBase, ParcelFileDescriptor> {

            @NonNull
            @Override
            public ModelLoader<MediaBase, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
                return new ImageParcelDescriptorLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * Loads clips that are still images, or that are flipped, straight from their file path as a
     * stream.
     */
    public static class FileUriStreamLoader implements ModelLoader<VideoClip, InputStream> {

        private final ModelLoader<Uri, InputStream> loader;

        private FileUriStreamLoader(ModelLoader<Uri, InputStream> loader) {
            this.loader = loader;
        }

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull VideoClip video, int requestedWidth, int requestedHeight, @NonNull Options options) {
            // No media-store id is used here; the Uri always comes from
            // getMediaInfo().getFilePath().
            File file = new File(video.getMediaInfo().getFilePath());
            Uri uri = Uri.fromFile(file);
            return loader.buildLoadData(uri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(VideoClip video) {
            // This is the exact negation of VideoFileBitmapLoader.handles, so each clip is claimed
            // by exactly one of the two.
            return video.isImage() || video.isFlipped();
        }

        public static class FileUriStreamLoaderFactory implements ModelLoaderFactory<VideoClip, InputStream> {

            @NonNull
            @Override
            public ModelLoader<VideoClip, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new FileUriStreamLoader(multiFactory.build(Uri.class, InputStream.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * Rewrites a file Uri inside Pictures/inslide into the matching media-store content Uri, then
     * passes it on to Glide's Uri-to-Uri loaders.
     */
    public static class PictureFolderUriLoader implements ModelLoader<Uri, Uri> {

        private final Context context;
        private final ModelLoader<Uri, Uri> uriLoader;
        private final String pictureDirectory;

        private PictureFolderUriLoader(Context context, ModelLoader<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            // Environment.DIRECTORY_PICTURES is "Pictures", so this is "Pictures/inslide", later
            // matched as a substring of the whole Uri text.
            this.pictureDirectory = Environment.DIRECTORY_PICTURES + File.separator + "inslide";
        }

        @Nullable
        @Override
        public LoadData<Uri> buildLoadData(@NonNull Uri model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            // PathUtils.uriToPath turns the file Uri into a path for the DATA lookup; the query
            // runs each time load data is built, with nothing cached.
            Uri fileUri = MediaUriLoaders.queryImageUri(this.context, PathUtils.uriToPath(model));
            // A path not found in the media store keeps the original file Uri, so the request
            // still goes on to the delegate.
            if (fileUri == null) {
                fileUri = model;
            }
            return this.uriLoader.buildLoadData(fileUri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(Uri model) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "file".equals(model.getScheme()) && model.toString().contains(pictureDirectory);
        }

        public static class PictureFolderUriLoaderFactory implements ModelLoaderFactory<Uri, Uri> {

            private final Context context;

            public PictureFolderUriLoaderFactory(Context context) {
                // The context is passed unchanged to each loader this factory builds.
                this.context = context;
            }

            @NonNull
            @Override
            public ModelLoader<Uri, Uri> build(MultiModelLoaderFactory multiFactory) {
                return new PictureFolderUriLoader(this.context, multiFactory.build(Uri.class, Uri.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }

    /**
     * String-path twin of PictureFolderUriLoader: a local path under Pictures/inslide is swapped
     * for its media-store content Uri.
     */
    public static class PictureFolderPathLoader implements ModelLoader<String, Uri> {

        private final Context context;
        private final ModelLoader<Uri, Uri> uriLoader;
        private final String pictureDirectory;

        private PictureFolderPathLoader(Context context, ModelLoader<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            this.pictureDirectory = Environment.DIRECTORY_PICTURES + File.separator + "inslide";
        }

        @Nullable
        @Override
        public LoadData<Uri> buildLoadData(@NonNull String model, int requestedWidth, int requestedHeight, @NonNull Options options) {
            // The raw string is used directly as the DATA value, so it matches only when it equals
            // the stored path exactly.
            Uri fileUri = MediaUriLoaders.queryImageUri(this.context, model);
            if (fileUri == null) {
                // With no match the path is converted by PathUtils.toUri instead, so the request
                // still reaches the delegate.
                fileUri = PathUtils.toUri(model);
            }
            return this.uriLoader.buildLoadData(fileUri, requestedWidth, requestedHeight, options);
        }

        @Override
        public boolean handles(String model) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !model.startsWith("http://") && !model.startsWith("https://") && model.contains(pictureDirectory);
        }

        public static class PictureFolderPathLoaderFactory implements ModelLoaderFactory<String, Uri> {

            private final Context context;

            public PictureFolderPathLoaderFactory(Context context) {
                this.context = context;
            }

            @NonNull
            @Override
            public ModelLoader<String, Uri> build(MultiModelLoaderFactory multiFactory) {
                // Uses the same Uri-to-Uri delegate type as PictureFolderUriLoaderFactory, so both
                // the path and the Uri forms end in the same chain.
                return new PictureFolderPathLoader(this.context, multiFactory.build(Uri.class, Uri.class));
            }

            @Override
            public void teardown() {
                //Do nothing.
            }

        }

    }
}
