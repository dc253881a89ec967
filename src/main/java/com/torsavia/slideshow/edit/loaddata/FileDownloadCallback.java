package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.CellPosition;
import com.jalralin.baseutils.network.retrofit.CellStyle;

import app.util.FileUtils2;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;

import qj.d0_2;

public abstract class FileDownloadCallback implements CellStyle<File>
{
    protected Context context;
    protected String url;
    protected String path;

    public FileDownloadCallback(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }

    public void onSuccess(CellPosition<File> cellPosition, File file) {
    }

    @Override
    public void onFailure(CellPosition<File> cellPosition, Throwable error) {
    }

    // The body is written to a temporary file first and then copied to the target path.
    @Override
    public File downloadFile(CellPosition<File> cellPosition, d0_2 file) throws IOException {
        File tempFile = FileUtils2.createTimestampTempFile(FileUtils2.getParentPath(path), StringDecoder.decode("", ""));
        File downloaded = FileUtils2.saveStreamToFile(file.b(), tempFile.getPath());

        boolean b = FileUtils2.copyFile(downloaded.getPath(), path);
        if (!b) {
            throw new IOException(StringDecoder.decode("", ""));
        } else {
            return new File(path);
        }
    }
}
