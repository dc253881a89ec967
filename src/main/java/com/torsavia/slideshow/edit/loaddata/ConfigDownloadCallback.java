/*
 * Download callback that streams a response body into a temporary file beside the target path and
 * then renames that file onto the path. The destination therefore changes only once the whole body
 * has been written. Progress, failure and success handling are left to subclasses, and
 * UnzipCallback extends the response step to extract an archive.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import okhttp3.ResponseBody;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;

import java.io.File;
import java.io.IOException;

import app.util3.FileUtils;

public abstract class ConfigDownloadCallback implements Callback<File> {

    protected Context context;
    protected String url;
    protected String path;

    public ConfigDownloadCallback(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onFailure(Call<File> call, Throwable t) {}

    public void onSuccess(Call<File> call, File file) {}

    @Override
    public File convertResponse(Call<File> call, ResponseBody body) throws IOException {
        File tempFile = FileUtils.createTempFile(FileUtils.getParentDir(path), ".temp");
        try {
            File outputFile = FileUtils.writeStreamToFile(body.byteStream(), tempFile.getPath());
            boolean success = FileUtils.renameTo(outputFile.getPath(), path);
            if (!success) {
                // Reports a failed rename as an IOException instead of returning the path as if it
                // held the new content.
                throw new IOException("RENAME_FAILED");
            }
        } finally {
            tempFile.delete();
        }
        return new File(path);
    }
}
