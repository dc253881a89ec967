package app.loader;

import java.io.File;

/**
 * 编码器
 */
public interface Encoder<T> {
    
    /**
     * 编码数据到文件
     */
    boolean encode(T data, File file, Options options);
}
