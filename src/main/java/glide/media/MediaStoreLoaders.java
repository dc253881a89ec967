package glide.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.imageloader.IoUtils;
import app.util.AppLog;
import app.util.FileUtils;

import com.jalralin.instashot.videoengine.VideoClip2;

import gallery.ImageItem;
import gallery.MediaBase;

import strings.StringDecoder;

import y2.o_2;
import y2.p_2;
import y2.s_2;

import java.io.File;
import java.io.InputStream;

public class MediaStoreLoaders {

    private static final String TAG = StringDecoder.decode("", "");

    public static class MediaItemStreamLoader implements o_2<MediaBase, InputStream> {

        private final o_2<Uri, InputStream> delegate;

        private MediaItemStreamLoader(o_2<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public o_2.a_2<InputStream> b(MediaBase mediaItem, int width, int height, s2.i_2 options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.b(uri, width, height, options);
        }

        @Override
        public boolean a(MediaBase mediaItem) {
            return mediaItem.getMimeType().startsWith(StringDecoder.decode("", ""));
        }

        /**
         * The default factory for {@link MediaItemStreamLoader}s.
         */
        public static class MediaItemStreamLoaderFactory implements p_2<MediaBase, InputStream> {

            @Override
            public o_2<MediaBase, InputStream> e(s_2 multiFactory) {
                return new MediaItemStreamLoader(multiFactory.d(Uri.class, InputStream.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class MediaItemDescriptorLoader implements o_2<MediaBase, ParcelFileDescriptor> {

        private final o_2<Uri, ParcelFileDescriptor> delegate;

        private MediaItemDescriptorLoader(o_2<Uri, ParcelFileDescriptor> delegate) {
            this.delegate = delegate;
        }

        @Override
        public o_2.a_2<ParcelFileDescriptor> b(MediaBase mediaItem, int width, int height,
                s2.i_2 options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.b(uri, width, height, options);
        }

        @Override
        public boolean a(MediaBase mediaItem) {
            return mediaItem.getMimeType().startsWith(StringDecoder.decode("", ""));
        }

        /**
         * The default factory for {@link MediaItemDescriptorLoader}s.
         */
        public static class MediaItemDescriptorLoaderFactory implements
                p_2<MediaBase, ParcelFileDescriptor> {

            @Override
            public o_2<MediaBase, ParcelFileDescriptor> e(s_2 multiFactory) {
                return new MediaItemDescriptorLoader(multiFactory.d(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class PicturePathUriLoader implements o_2<String, Uri> {

        private final Context context;
        private final o_2<Uri, Uri> uriLoader;
        private final String picturesPath;

        private PicturePathUriLoader(Context context, o_2<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            this.picturesPath = Environment.DIRECTORY_PICTURES + File.separator + StringDecoder.decode("", "");
        }

        @Override
        public o_2.a_2<Uri> b(String picturePath, int width, int height, s2.i_2 options) {
            Uri uri = queryMediaStoreUri(this.context, picturePath);
            // 如果无法找到Media Store中的Picture文件的Uri，就使用普通文件的Uri进行连接
            if (null == uri) {
                uri = FileUtils.pathToUri(picturePath);
            }
            return this.uriLoader.b(uri, width, height, options);
        }

        @Override
        public boolean a(String picturePath) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !picturePath.startsWith(StringDecoder.decode("", ""))
                    && !picturePath.startsWith(StringDecoder.decode("", ""))
                    && picturePath.contains(picturesPath);
        }

        /**
         * The default factory for {@link PicturePathUriLoader}s.
         */
        public static class PicturePathUriLoaderFactory implements p_2<String, Uri> {

            private final Context context;

            public PicturePathUriLoaderFactory(Context context) {
                this.context = context;
            }

            @Override
            public o_2<String, Uri> e(s_2 multiFactory) {
                return new PicturePathUriLoader(this.context, multiFactory.d(Uri.class, Uri.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class PictureUriLoader implements o_2<Uri, Uri> {

        private final Context context;
        private final o_2<Uri, Uri> uriLoader;
        private final String picturesPath;

        private PictureUriLoader(Context context, o_2<Uri, Uri> uriLoader) {
            this.context = context;
            this.uriLoader = uriLoader;
            this.picturesPath = Environment.DIRECTORY_PICTURES + File.separator + StringDecoder.decode("", "");
        }

        @Override
        public o_2.a_2<Uri> b(Uri uri, int width, int height, s2.i_2 options) {
            String picturePath = FileUtils.uriToPath(uri);
            Uri mediaUri = queryMediaStoreUri(this.context, picturePath);
            if (null == mediaUri) {
                mediaUri = uri;
            }
            return this.uriLoader.b(mediaUri, width, height, options);
        }

        @Override
        public boolean a(Uri uri) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && StringDecoder.decode("", "").equals(uri.getScheme())
                    && uri.toString().contains(picturesPath);
        }

        /**
         * The default factory for {@link PictureUriLoader}s.
         */
        public static class PictureUriLoaderFactory implements p_2<Uri, Uri> {

            private final Context context;

            public PictureUriLoaderFactory(Context context) {
                this.context = context;
            }

            @Override
            public o_2<Uri, Uri> e(s_2 multiFactory) {
                return new PictureUriLoader(this.context, multiFactory.d(Uri.class, Uri.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class VideoStreamLoader implements o_2<VideoClip2, InputStream> {

        private final o_2<Uri, InputStream> delegate;

        private VideoStreamLoader(o_2<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public o_2.a_2<InputStream> b(VideoClip2 videoClip, int width, int height, s2.i_2 options) {
            Uri uri = Uri.fromFile(new File(videoClip.getMediaInfo().getPath()));
            return delegate.b(uri, width, height, options);
        }

        @Override
        public boolean a(VideoClip2 videoClip) {
            return videoClip.isImageMedia() || videoClip.isFlipHorizontal();
        }

        /**
         * The default factory for {@link VideoStreamLoader}s.
         */
        public static class VideoStreamLoaderFactory implements p_2<VideoClip2, InputStream> {

            @Override
            public o_2<VideoClip2, InputStream> e(s_2 multiFactory) {
                return new VideoStreamLoader(multiFactory.d(Uri.class, InputStream.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class MediaItemDescriptorFileLoader implements o_2<ImageItem, ParcelFileDescriptor> {

        private final o_2<Uri, ParcelFileDescriptor> delegate;

        private MediaItemDescriptorFileLoader(o_2<Uri, ParcelFileDescriptor> delegate) {
            this.delegate = delegate;
        }

        @Override
        public o_2.a_2<ParcelFileDescriptor> b(ImageItem mediaItem, int width, int height, s2.i_2 options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.b(uri, width, height, options);
        }

        @Override
        public boolean a(ImageItem mediaItem) {
            return true;
        }

        /**
         * The default factory for {@link MediaItemDescriptorFileLoader}s.
         */
        public static class MediaItemDescriptorFileLoaderFactory implements p_2<ImageItem, ParcelFileDescriptor> {

            @Override
            public o_2<ImageItem, ParcelFileDescriptor> e(s_2 multiFactory) {
                return new MediaItemDescriptorFileLoader(multiFactory.d(Uri.class, ParcelFileDescriptor.class));
            }

            @Override
            public void d() {
            }
        }
    }

    public static class MediaItemFileStreamLoader implements o_2<ImageItem, InputStream> {

        private final o_2<Uri, InputStream> delegate;

        private MediaItemFileStreamLoader(o_2<Uri, InputStream> delegate) {
            this.delegate = delegate;
        }

        @Override
        public o_2.a_2<InputStream> b(ImageItem mediaItem, int width, int height, s2.i_2 options) {
            Uri uri;
            if (mediaItem.getId() != 0) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            } else {
                File imageFile = new File(mediaItem.getPath());
                uri = Uri.fromFile(imageFile);
            }
            return delegate.b(uri, width, height, options);
        }

        @Override
        public boolean a(ImageItem mediaItem) {
            return true;
        }

        /**
         * The default factory for {@link MediaItemFileStreamLoader}s.
         */
        public static class MediaItemFileStreamLoaderFactory implements p_2<ImageItem, InputStream> {

            @Override
            public o_2<ImageItem, InputStream> e(s_2 multiFactory) {
                return new MediaItemFileStreamLoader(multiFactory.d(Uri.class, InputStream.class));
            }

            @Override
            public void d() {
            }
        }
    }

    private static Uri queryMediaStoreUri(Context context, String picturePath) {
        long start = System.currentTimeMillis();
        String[] filePathColumn = {StringDecoder.decode("", "")};
        String where = StringDecoder.decode("", "");
        String[] args = {picturePath};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, where, args,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(StringDecoder.decode("", ""));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(columnIndex)+"");
            }else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        } finally {
            IoUtils.closeQuietly(cursor);
            AppLog.error(TAG, StringDecoder.decode("", "") + (System.currentTimeMillis() -start));
        }
        return null;
    }
}
