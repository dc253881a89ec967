/*
 * Adds an unpack-and-check step to the file download. After the base class has saved the archive
 * to its path, convertResponse unzips it into a target directory and asks an optional FileVerifier
 * whether the result is usable. Either failure deletes the archive and surfaces as an IOException
 * from convertResponse.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.Call;

import app.util.FileUtils2;
import app.util.PathUtils;
import app.util.ZipUtils;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class VerifiedFileDownloadCallback extends FileDownloadCallback {

    private final String targetDir;
    private final FileVerifier verifier;

    public VerifiedFileDownloadCallback(Context context, String url, String path, String dir,
                                        FileVerifier verifier) {
        super(context, url, path);
        this.targetDir = dir;
        this.verifier = verifier;
    }

    // Unpacks the download into the target directory and cleans up if unpacking or verification fails.
    @Override
    public File convertResponse(Call<File> call, ResponseBody body) throws IOException {
        File downloadedZip = super.convertResponse(call, body);
        // The whole archive is unpacked into targetDir, next to any content already there.
        boolean success = ZipUtils.unzip(downloadedZip, new File(targetDir));
        if (!success) {
            FileUtils2.deleteFile(downloadedZip);
            // On an unzip failure the entire target directory is deleted, not only this archive's
            // folder.
            FileUtils2.deleteRecursively(new File(targetDir));
            throw new IOException(StringDecoder.decode("", ""));
        }
        // Without a verifier, any archive that unzips counts as valid.
        if (verifier != null) {
            boolean pass = verifier.verify(downloadedZip, targetDir);
            if (!pass) {
                FileUtils2.deleteFile(downloadedZip);
                if (downloadedZip != null) {
                    // After a failed check, only the folder named after the archive's base name is
                    // removed, so the other content of targetDir stays.
                    FileUtils2.deleteRecursively(new File(targetDir, PathUtils.getBaseName(downloadedZip.getName())));
                }
                throw new IOException(StringDecoder.decode("", ""));
            }
        }

        // On success the archive file itself stays at path.
        return downloadedZip;
    }

    /**
     * Receives the saved archive and the unpack directory; returning false rejects the download.
     */
    public interface FileVerifier {
        boolean verify(File downloadedZip, String dir);
    }
}
