/*
 * Turns a document-picker activity result into a local file path. handleActivityResult first
 * validates the result in pickResultUri, then startCopyAsync copies the document on an RxJava io
 * thread into cacheDir and reports back on the main thread. The file name comes from the
 * provider's metadata or the URI text, reduced to a bare name, with a hash of the URI as fallback.
 * The running copy is kept in pendingTask so cancelCopy can dispose it.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import app.util.ActivityUtils;
import app.util.AppLog;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.PathUtils;

import java.io.File;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

/**
 * Handles file picker results by copying the picked document into a cache directory.
 */
public class FilePickerHelper {
    private String cacheDir;
    private final String TAG = StringDecoder.decode("", "");
    private io.reactivex.disposables.Disposable pendingTask;

    public FilePickerHelper(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Returns an already cached file with the same name as it is, without copying again. Returns
     * null when the copy fails, which the Rx chain turns into an error.
     */
    private String copyToCache(Context ctx, Uri uri) {
        // Determine original filename if possible
        String candidate = toFileName(queryFileName(ctx, uri));
        // For example, a name of ".." or an empty string is rejected by toFileName, so the hash
        // key of the URI string is used instead.
        if (candidate == null) {
            candidate = IoUtils.hashKey(uri.toString());
        }
        String candidateFullPath = cacheDir + File.separator + candidate;
        if (FileUtils2.fileExists(candidateFullPath)) {
            return candidateFullPath;
        }
         FileUtils2.ensureFile(candidateFullPath);
        boolean success = AppUtils.copyUriToFile(ctx, uri, candidateFullPath);
        if (success) {
            return candidateFullPath;
        }
       return null;
    }

    /**
     * Keeps only the last path segment, so the file lands directly in cacheDir. For example,
     * "a/b/c.jpg" becomes "c.jpg", while null, "", "." and ".." give null.
     */
    private static String toFileName(String name) {
        String fileName = name != null ? new File(name).getName() : null;
        if (fileName == null || fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    private io.reactivex.disposables.Disposable startCopyAsync(final Context ctx,
                                      final Uri uri,
                      final androidx.core.util.Consumer<Boolean> onStart,
                      final androidx.core.util.Consumer<String> onSuccess) {
      // RxJava 2 treats a null from the callable as an error, so a failed copy reaches the error
      // callback. onStart gets true at subscription and false on error or on completion.
      // Completion also follows a successful path, so success gives onSuccess(path) and then
      // onStart(false), which lets onStart act as a busy flag.
      return io.reactivex.Observable.fromCallable(() -> copyUriInBackground(ctx, uri))
         .subscribeOn(io.reactivex.schedulers.Schedulers.io())
         .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
         .doOnSubscribe(d -> notifyStart(onStart, d))
         .subscribe(path -> notifySuccess(onSuccess, path), e -> { logError(e); notifyFailure(onStart); },
            () -> notifyFailure(onStart));
   }

    /**
     * Runs on the io scheduler, so the provider query and the copy stay off the main thread.
     */
    private String copyUriInBackground(Context ctx, Uri uri) {
        return copyToCache(ctx, uri);
   }

    private static void notifyStart(androidx.core.util.Consumer<Boolean> onStart, io.reactivex.disposables.Disposable d) {
        if (onStart != null) {
            onStart.accept(true);
      }
   }

    private static void notifySuccess(androidx.core.util.Consumer<String> onSuccess, String path) {
      if (onSuccess != null) {
         onSuccess.accept(path);
      }
   }

    private void logError(Throwable e) {
        AppLog.errorWithStack(TAG,
                StringDecoder.decode("", ""), e);
   }

    private static void notifyFailure(androidx.core.util.Consumer<Boolean> onStart) {
        if (onStart != null) {
            onStart.accept(false);
      }
   }

    /**
     * Queries every column and reads one named column from the first row. If that column is
     * missing, getColumnIndex gives -1, the cursor exception is caught below and name stays null.
     * try-with-resources accepts a null cursor.
     */
    public String queryFileName(Context ctx, Uri uri) {
      String name = null;
        try (Cursor cursor = ctx.getContentResolver().query(
                uri,
               null,
               null,
               null,
               null,
               null)) {
         if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(StringDecoder.decode("", ""));
            if (!cursor.isNull(idx)) {
               name = cursor.getString(idx);
            }
          }
      } catch (Throwable ex) {
         ex.printStackTrace();
      }
        // Fallback used when the provider gives no name: PathUtils.getName applied to the decoded
        // URI text.
        if (name == null) {
            name = PathUtils.getName(Uri.decode(uri.toString()));
      }
      return name;
   }

    public void handleActivityResult(Activity activity,
                        int actualReqCode,
                        int resultCode,
                        int expectedReqCode,
                        Intent data,
                        androidx.core.util.Consumer<Boolean> onStart,
                        androidx.core.util.Consumer<String> onSuccess) {
        // A null here means the result was invalid or belongs to another request, and no copy is
        // started.
        Uri uri = pickResultUri(activity, actualReqCode, resultCode, expectedReqCode, data);
      if (uri != null) {
         pendingTask = startCopyAsync(activity, uri, onStart, onSuccess);
      }
   }

    public Uri pickResultUri(Activity activity, int requestCode, int resultCode,
                                int expectedRequestCode, Intent data) {
        AppLog.error(TAG,StringDecoder.decode("", "")+requestCode+StringDecoder.decode("", "")+resultCode+
                StringDecoder.decode("", "")+expectedRequestCode);

        // The checks run in this order: destroyed activity, other request code, result not OK,
        // missing data. Only the last one shows a toast.
        if (ActivityUtils.isDestroyed(activity)) {
            AppLog.error(TAG,StringDecoder.decode("", ""));
         return null;
      }
        // Results for other request codes return quietly without a log entry.
        if (requestCode != expectedRequestCode) {
            return null;
      }
        if (resultCode != Activity.RESULT_OK) {
            AppLog.error(TAG,StringDecoder.decode("", ""));
            return null;
      }
        if (data == null || data.getData() == null) {
         AppToast.showTextResDuration(activity, R.string.nt, Toast.LENGTH_SHORT);
            AppLog.error(TAG,StringDecoder.decode("", ""));
         return null;
      }
        Uri uri = data.getData();
        try {
            // Grants read access on the URI to this app's own package. A failure is printed and
            // the URI is still returned.
            activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return uri;
   }

    /**
     * Disposing stops the remaining callbacks from being delivered. The field is cleared either
     * way, so a second call does nothing.
     */
    public void cancelCopy() {
      if (pendingTask != null && !pendingTask.isDisposed()) {
         pendingTask.dispose();
      }
      pendingTask = null;
   }
}
