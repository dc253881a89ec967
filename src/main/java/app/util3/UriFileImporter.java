/*
 * Copies a file picked through an activity result into a local cache directory and hands back its
 * path. parseResultUri validates the result and takes read permission on the Uri. loadImage then
 * copies on the io scheduler and reports on the main thread: true to the progress consumer on
 * subscribe, then the path, then false once loading ends. The copy uses the provider's display
 * name or an md5 of the Uri as the file name. release disposes the pending copy so no callbacks
 * arrive afterwards.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import app.util.ActivityUtils;
import app.util.FileExtUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;

import java.io.File;

import slideshow.videomaker.music.photoslideshow.R;

public class UriFileImporter {
    /**
     * The pending copy from the latest onActivityResult. A new result overwrites it.
     */
    private io.reactivex.disposables.Disposable disposable;
    private final String tag = "OnActivityResult";
    private String cacheDir;

    public UriFileImporter(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Returns the cached path, or null when copying fails.
     */
    private String copyUriToCache(Context context, Uri uri) {
        String filename = queryDisplayName(context, uri);
        if (filename != null) {
            // Keeps only the last path segment, so a display name such as "a/b.ttf" becomes
            // "b.ttf" and cannot point outside cacheDir. Empty, "." and ".." names fall back to
            // the Uri hash.
            filename = new File(filename).getName();
            if (filename.isEmpty() || filename.equals(".") || filename.equals("..")) {
                filename = null;
            }
        }
        if (filename == null) {
            filename = AppUtils.md5(uri.toString());
        }
        String cachePath = cacheDir + File.separator + filename;
        // An existing file with the same name is returned without copying. Two different Uris with
        // the same display name share the first copy.
        if (FileUtils2.fileExists(cachePath)) return cachePath;
        FileUtils2.ensureDirectory(new File(cachePath).getParent());
        return AppUtils.copyUriToFile(context, uri, cachePath) ? cachePath : null;
    }

    /**
     * A null path from a failed copy becomes an RxJava 2 error, which is logged and reported as
     * false. On success the path is delivered and then onComplete also sends false, so false marks
     * the end of loading in both cases.
     */
    private io.reactivex.disposables.Disposable loadImage(Context context, Uri fileUri, androidx.core.util.Consumer<Boolean> progressNotifier, androidx.core.util.Consumer<String> channellingConsumer) {
        return io.reactivex.Observable.fromCallable(() -> loadUriToCache(context, fileUri))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> notifyLoading(progressNotifier, d))
                .subscribe(
                        path -> notifySuccess(channellingConsumer, path),
                        e -> { logLoadError(e); notifyFailure(progressNotifier); },
                        () -> notifyFailure(progressNotifier));
    }

    private String loadUriToCache(Context context, Uri uri) {
        return copyUriToCache(context, uri);
    }

    private static void notifyLoading(androidx.core.util.Consumer<Boolean> progressNotifier, io.reactivex.disposables.Disposable d) {
        if (progressNotifier != null) progressNotifier.accept(true);
    }

    private static void notifySuccess(androidx.core.util.Consumer<String> channellingConsumer, String path) {
        if (channellingConsumer != null) channellingConsumer.accept(path);
    }
    
    private void logLoadError(Throwable e) {
        Logger.errorWithThrowable(tag, "load exception", e);
    }
    
    private static void notifyFailure(androidx.core.util.Consumer<Boolean> progressNotifier) {
        if (progressNotifier != null) progressNotifier.accept(false);
    }

    /** Query display name for a content Uri, falling back to the name taken from the Uri string */
    public String queryDisplayName(Context context, Uri uri) {
        String displayName = null;
        // The cursor is closed by try-with-resources. Any exception from the query or the column
        // read is caught, and the name then falls back to the Uri text.
        try (Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null, null)) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (!returnCursor.isNull(nameIndex)) {
                    displayName = returnCursor.getString(nameIndex);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (displayName == null) {
            // Decodes the Uri string first, so percent-encoded names come out readable.
            displayName = FileExtUtils.getFileName(Uri.decode(uri.toString()));
        }

        return displayName;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, int REQUEST_OPEN_FONT_FILE, Intent data,
                                 androidx.core.util.Consumer<Boolean> progressNotifier,
                                 androidx.core.util.Consumer<String> channellingConsumer) {
        Uri uri = parseResultUri(activity, requestCode, resultCode, REQUEST_OPEN_FONT_FILE, data);
        if (uri != null) {
            this.disposable = loadImage(activity, uri, progressNotifier, channellingConsumer);
        }
    }

    /**
     * Checks run in order: activity usable, request code matches, result OK, and data present.
     * Only a missing Uri shows a toast; the other failures just log and return null.
     */
    public Uri parseResultUri(Activity activity, int requestCode, int resultCode, int REQUEST_OPEN_FONT_FILE, Intent data) {
        Logger.error(tag, "requestCode=" + requestCode + ", resultCode=" + resultCode + ", filterCode: " + REQUEST_OPEN_FONT_FILE);

        if (ActivityUtils.isActivityInvalid(activity)) {
            Logger.error(tag, "activity == null");
            return null;
        }
        if (requestCode != REQUEST_OPEN_FONT_FILE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK) {
            Logger.error(tag, "resultCode != Activity.RESULT_OK");
            return null;
        }
        if (data == null || data.getData() == null) {
            ToastHelper.showStringResDuration(activity, R.string.open_font_failed, Toast.LENGTH_SHORT);
            Logger.error(tag, "onActivityResult failed: data == null");
            return null;
        }

        Uri uri = data.getData();
        try {
            // A failed grant is only printed, and the Uri is still returned.
            activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Safe to call repeatedly, because the field is cleared after disposing.
     */
    public void release() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        disposable = null;
    }
}
