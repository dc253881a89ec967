package app.loader;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * 资源解码器
 */
public interface ResourceDecoder<T, Z> {
    
    /**
     * 判断是否可以解码
     */
    boolean handles(T source, Options options) throws IOException;
    
    /**
     * 解码资源
     */
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
