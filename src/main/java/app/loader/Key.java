package app.loader;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 键接口
 */
public interface Key {
    
    // UTF-8 字符集
    Charset CHARSET = Charset.forName("UTF-8");
    
    /**
     * 更新磁盘缓存 key
     */
    void updateDiskCacheKey(MessageDigest messageDigest);
    
    /**
     * 相等判断
     */
    boolean equals(Object o);
    
    /**
     * 哈希码
     */
    int hashCode();
}
