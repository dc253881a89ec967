/*
 * Base callback for file downloads: it streams a response body into a temp file in the target's
 * folder, accepts it only when the digest check against md5 passes, and then renames it onto path.
 * Outcomes are shown as notifications under eventName, and nothing is shown when eventName is
 * empty. Failures are always logged but reported only for calls that were not cancelled, so a user
 * cancel stays silent.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;

import okhttp3.ResponseBody;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.FileDigestUtils;
import utils.NetworkUtils;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;

import java.io.File;
import java.io.IOException;

public abstract class SimpleDownloadCallback implements Callback<File> {

    protected Context context;

    protected String url;

    protected String path;

    protected String eventName;

    protected String md5;

    public SimpleDownloadCallback(Context context, String eventName, String url,
                                  String path, String md5) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.eventName = eventName;
        this.md5 = md5;
    }

    @Override
    public void onFailure(Call<File> call, Throwable t) {
        Logger.errorWithThrowable("SimpleDownloadCallback",
                "error, url:" + url,
                t);
        if (call != null && !call.isCanceled()) {
            reportFailure(getErrorMessage(t));
        }
    }

    public File writeResponseToFile(Call<File> call, ResponseBody response) throws IOException {
        // The temp file sits in the destination's parent directory, so the final step is a rename
        // inside one folder rather than a copy across locations.
        File tempDestFile = FileUtils2.createTempFile(FileUtils2.getParentDir(path), ".temp");
        try {
            File destFile = FileUtils2.saveStreamToFile(response.byteStream(), tempDestFile.getPath());
            if (FileDigestUtils.verifyDigest(md5, destFile)) {
                Logger.error("SimpleDownloadCallback", "Temp: " + destFile.getPath());
                boolean rename = FileUtils2.renameFile(destFile.getPath(), path);
                if (rename) {
                    return new File(path);
                }
                Logger.error("SimpleDownloadCallback", "Temporary file rename failed");
                // A failed rename or MD5 mismatch throws, and the temp file is deleted.
                throw new IOException("RENAME_FAILED");
            } else {
                Logger.error("SimpleDownloadCallback", "File corrupted, md5 is illegal, " + md5);
                throw new IOException("ERROR_MD5");
            }
        } finally {
            // Runs on every outcome, including a throw while the stream is being saved, so the
            // temp file is always removed.
            tempDestFile.delete();
        }
    }

    protected String getErrorMessage(Throwable t) {
        // The network check wins: with no connection every failure becomes NO_NETWORK whatever t
        // is. Otherwise a timeout would read like "java.net.SocketTimeoutException, timeout".
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return "NO_NETWORK";
        }
        if (t != null) {
            return t.getClass().getName() + ", " + t.getMessage();
        }
        return "null";
    }

    @Override
    public void onSuccess(Call<File> call, File file) {
        if (!TextUtils.isEmpty(eventName)) {
            ToastUtils2.showNotification(context, eventName, "download_success");
        }
    }

    protected void reportFailure(String msg) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        ToastUtils2.showNotification(context, eventName, "download_failed");
    }
}
