/*
 * Base callback for downloads that end as a File. convertResponse streams the response body into a
 * temporary file beside the target, then renames it onto the target path, so that path is written
 * only after the whole body is saved. Subclasses add behaviour by overriding the empty onSuccess
 * and onFailure.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import app.util.FileUtils;
import app.util.FileUtils2;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class DownloadCallback implements Callback<File> {
    protected Context context;
    protected String url;
    protected String path;

    public DownloadCallback(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }

    public void onSuccess(Call<File> call, File file) {
    }

    @Override
    public void onFailure(Call<File> call, Throwable throwable) {
    }

    @Override
    public File convertResponse(
            Call<File> call,
            ResponseBody downloadResponse) throws IOException {
        File targetDir = FileUtils2.getParentDir(this.path);
        // The temp file is created in the target's own directory, so the final step is a rename
        // within one directory.
        File downloadingFile = FileUtils2.createTempFile(targetDir, ".temp");
        boolean renamed = false;
        try {
            File componentTmp = FileUtils2.saveStreamToFile(downloadResponse.byteStream(), downloadingFile.getPath());
            if (!FileUtils2.renameFile(componentTmp.getPath(), this.path)) {
                throw new IOException("RENAME_FAILED");
            }
            renamed = true;
        } finally {
            // This is reached when saving throws or the rename fails. The temp file is deleted and
            // the exception still propagates to the caller.
            if (!renamed) {
                downloadingFile.delete();
            }
        }
        return new File(this.path);
    }
}
