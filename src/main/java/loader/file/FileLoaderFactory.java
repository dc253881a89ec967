package loader.file;

import java.io.File;

import load.Options;
import load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

/**
 * Accepts every file and wraps it unchanged. The requested width, height and options are ignored.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> buildLoadData(File file, int width, int height, Options options) {
        return new FileResource(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        return true;
    }
}
