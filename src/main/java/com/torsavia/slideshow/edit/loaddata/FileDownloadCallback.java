/*
 * Base callback for file downloads: it turns a response body into a file at the given path, while
 * the success and failure hooks do nothing unless a subclass overrides them. convertResponse saves
 * the stream to a temporary file in the target's parent directory, so the target is written only
 * by copying a fully saved download.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;

import app.util.FileUtils2;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class FileDownloadCallback implements Callback<File>
{
    protected Context context;
    protected String url;
    protected String path;

    public FileDownloadCallback(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }

    public void onSuccess(Call<File> call, File file) {
    }

    @Override
    public void onFailure(Call<File> call, Throwable error) {
    }

    // The body is written to a temporary file first and then copied to the target path.
    @Override
    public File convertResponse(Call<File> call, ResponseBody body) throws IOException {
        // The temporary file sits next to the target and is named with a timestamp.
        File tempFile = FileUtils2.createTimestampTempFile(FileUtils2.getParentPath(path), StringDecoder.decode("", ""));
        try {
            File downloaded = FileUtils2.saveStreamToFile(body.byteStream(), tempFile.getPath());

            boolean b = FileUtils2.copyFile(downloaded.getPath(), path);
            if (!b) {
                // A failed copy reaches the caller as an IOException.
                throw new IOException(StringDecoder.decode("", ""));
            } else {
                return new File(path);
            }
        } finally {
            // The temporary file is removed whether the copy succeeded, failed or saving threw.
            tempFile.delete();
        }
    }
}
