/*
 * Download callback for zip archives. After the superclass turns the response into a file, the
 * archive is unzipped into targetDir and then, if a validator is set, checked. When unzipping
 * fails, the archive and the whole targetDir are deleted and an IOException is thrown. When
 * validation fails, the archive and the subfolder named from the archive's base name are deleted
 * before throwing. On success the archive file itself is returned.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.Call;

import app.util3.FileUtils;
import app.util.PathUtils;
import app.util.ZipUtils;

import strings.StringDecoder;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;

public abstract class VerifyingDownloadCallback extends FileDownloadCallback {
    private final String targetDir;
    private final FileValidator validator;

    public interface FileValidator {
        /**
         * Receives the downloaded archive and the extraction directory path, and returns false to
         * reject the contents.
         */
        boolean verify(File file, String localPath);
    }

    public VerifyingDownloadCallback(Context context, String url, String filePath, String targetDir, FileValidator validator) {
        super(context, url, filePath);
        this.targetDir = targetDir;
        this.validator = validator;
    }

    @Override
    public File convertResponse(Call<File> call, ResponseBody response) throws IOException {
        File file = super.convertResponse(call, response);

        File targetDir = new File(this.targetDir);
        boolean extracted = ZipUtils.unzip(file, targetDir);

        if (!extracted) {
            FileUtils.deleteFile(file);
            // On this failure the whole target directory is removed, not just the part this
            // archive wrote.
            FileUtils.deleteDirectory(new File(this.targetDir));
            throw new IOException(StringDecoder.decode("", ""));
        }

        if (validator != null) {
            boolean verified = validator.verify(file, this.targetDir);
            if (!verified) {
                FileUtils.deleteFile(file);
                if (file != null) {
                    // Only the subfolder named by PathUtils.getBaseName of the archive's name is
                    // removed, so other content in targetDir is kept.
                    FileUtils.deleteDirectory(new File(this.targetDir, PathUtils.getBaseName(file.getName())));
                }
                throw new IOException(StringDecoder.decode("", ""));
            }
        }

        return file;
    }
}
