/*
 * Lets Glide decode animated GIFs from an InputStream. It reads the entire stream into a byte
 * array, wraps it as a ByteBuffer and passes it to the wrapped ByteBuffer decoder. The header
 * parsers, together with the animation option, decide whether a source is taken.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder;
    private final ArrayPool byteArrayPool;
    private final List<ImageHeaderParser> parsers;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder, ArrayPool byteArrayPool) {
        this.parsers = parsers;
        this.gifDecoder = gifDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    /**
     * Copies in 16 KB chunks until read returns -1. An IOException discards whatever was read and
     * yields null, with a warning logged only when WARN (level 5) is loggable for the tag.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return outputStream.toByteArray();
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // The option is checked first, so when animation is disabled the header is never parsed.
        // Only sources the parsers identify as GIF are accepted.
        return (!options.get(GifOptions.DISABLE_ANIMATION)) && ImageHeaderParserUtils.getType(parsers, source, byteArrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        byte[] data = readStream(source);
        // A failed read returns null instead of throwing; the stream is not closed here.
        if (data == null) {
            return null;
        }
        return gifDecoder.decode(ByteBuffer.wrap(data), width, height, options);
    }
}
