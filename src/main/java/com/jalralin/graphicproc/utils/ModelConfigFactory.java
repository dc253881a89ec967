/*
 * Builds a ModelDownloader preset for the portrait model: one archive with its checksum, the app
 * cache directory as the first place to look for ready files, and the two model files expected
 * after unpacking, each with its own digest.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;

import java.util.Arrays;

public class ModelConfigFactory {


    public  ModelDownloader createPortraitLoader(Context context) {
        ModelDownloader.Params params = new ModelDownloader.Params()
                .setUrl("https://cdn.example/Model/PortraitModel_V1.0.0_20220726.zip")
                .setMd5("3176a206c8a965a5c541e7eef302a1ed")
                .setCacheDir(context.getCacheDir().getAbsolutePath())
                .setModelData(Arrays.asList(
                        new ModelDownloader.ModelFile()
                                .setName("seg.model")
                                .setMd5("46613a6c1859a0a32771271823b0ed10"),
                        new ModelDownloader.ModelFile()
                                .setName("matting.model")
                                .setMd5("87384330e2f4c78fe56cb9d35b857a6a")
                ))
                .setContentType("download_portrait_model");
        // The constructor runs Params.prepare, which derives the archive and unzip paths from the
        // url.
        return new ModelDownloader(context, params);
    }
}
