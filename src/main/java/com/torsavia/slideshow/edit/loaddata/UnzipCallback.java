/*
 * Extends the config download so that the saved archive at zipPath is extracted into unzipDir
 * before the result is returned. If extraction reports failure, both the archive and the whole
 * unzip directory are deleted and an IOException is thrown, so no partial extraction is left on
 * disk.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import okhttp3.ResponseBody;

import com.jalralin.baseutils.network.retrofit.Call;

import java.io.File;
import java.io.IOException;

import app.util3.FileUtils;
import app.util.ZipUtils;

public abstract class UnzipCallback extends ConfigDownloadCallback {

    private final String unzipDir;

    public UnzipCallback(Context context, String url, String zipPath, String unzipDir) {
        super(context, url, zipPath);
        this.unzipDir = unzipDir;
    }

    @Override
    public File convertResponse(Call<File> call, ResponseBody body) throws IOException {
        File zipFile = super.convertResponse(call, body);
        if (ZipUtils.unzip(zipFile, new File(unzipDir))) {
            return zipFile;
        }
        FileUtils.deleteFile(zipFile);
        FileUtils.deleteDir(new File(unzipDir));
        throw new IOException("UNZIP_EXCEPTION");
    }

}
