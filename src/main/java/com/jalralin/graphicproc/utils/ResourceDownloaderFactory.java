/*
 * Builds a fixed bundle Config and wraps it in a ResourceDownloader, whose constructor then
 * derives the directory paths.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;

import java.util.Arrays;

import static strings.StringDecoder.decode;

public class ResourceDownloaderFactory {
    public ResourceDownloader createDownloader(Context context) {
        // A fresh Config is made per call. tempDir is set to the cache dir, which prepare would
        // also pick by default, and both listed files must match their md5 in tempDir, or in
        // dataDir once rootDir exists, before a download is skipped.
        ResourceDownloader.Config config = new ResourceDownloader.Config()
                .setName(decode(
                                "",
                                ""))
                .setLabel(decode("", ""))
                .setTempDir(context.getCacheDir().getAbsolutePath())
                .setFiles(Arrays.asList(
                        new ResourceDownloader.FileInfo()
                                .setName(decode("", ""))
                                .setMd5(decode("", "")),
                        new ResourceDownloader.FileInfo()
                                .setName(decode("", ""))
                                .setMd5(decode("", ""))
                ))
                .setTargetDir(decode("", ""));

        return new ResourceDownloader(context, config);
    }
}
