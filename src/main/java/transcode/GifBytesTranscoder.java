package transcode;

import java.nio.ByteBuffer;

import app.loader.Options;

import data.buffer.ByteArrayData;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that converts {@link GifDrawable}s into byte arrays by
 * obtaining the original bytes of the GIF from the
 * {@link GifDrawable}.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayData(ByteBufferUtil.toBytes(byteBuffer));
    }
}
