package app.loader;

import com.bumptech.glide.load.engine.Resource;

/**
 * 资源编码器
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    
    /**
     * 获取编码策略
     */
    EncodeStrategy getEncodeStrategy(Options options);
}
