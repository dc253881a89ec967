package app.loader;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

/**
 * 变换接口
 */
public interface Transformation<T> extends Key {
    
    /**
     * 变换资源
     */
    Resource<T> transform(Context context, Resource<T> source, int width, int height);
}
