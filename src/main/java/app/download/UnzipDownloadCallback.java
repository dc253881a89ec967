/*
 * Extends the verified download by extracting the saved archive into unzipDir. convertResponse
 * routes through the overridden writer, so the digest check and the rename both happen before
 * extraction.
 */
package app.download;

import android.content.Context;

import okhttp3.ResponseBody;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.ZipUtils;

import com.jalralin.baseutils.network.retrofit.Call;

import java.io.File;
import java.io.IOException;

public abstract class UnzipDownloadCallback extends SimpleDownloadCallback {
    private final String unzipDir;

    public UnzipDownloadCallback(Context context, String eventName, String url,
                                 String path, String unzipDir, String md5) {
        super(context, eventName, url, path, md5);
        this.unzipDir = unzipDir;
    }

    @Override
    public File convertResponse(Call<File> call, ResponseBody response) throws IOException {
        return writeResponseToFile(call, response);
    }

    @Override
    public File writeResponseToFile(Call<File> call, ResponseBody response) throws IOException {
        File zipFile = super.writeResponseToFile(call, response);
        boolean unzipFlag = ZipUtils.unzip(zipFile, new File(unzipDir));
        // On success the archive stays at path and is returned. On failure both the archive and
        // the whole unzipDir are removed, so no partial extraction survives, and an IOException
        // signals the failure.
        if (unzipFlag) {
            return zipFile;
        } else {
            FileUtils2.deleteFile(zipFile);
            FileUtils2.deleteRecursively(new File(unzipDir));
            Logger.error("SimpleDownloadCallback", "File decompression failed");
            throw new IOException("UNZIP_EXCEPTION");
        }
    }
}
