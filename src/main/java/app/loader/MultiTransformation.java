/*
 * Chains several Transformations into one. transform passes each result into the next, and the
 * cache key, equality and hash all come from the ordered list, so two instances holding equal
 * transformations in the same order count as the same key.
 */
package app.loader;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import com.bumptech.glide.load.engine.Resource;

/**
 * 多重变换
 */
public class MultiTransformation<T> implements Transformation<T> {
    
    private final Collection<? extends Transformation<T>> transformations;
    
    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty list is rejected; otherwise transform would just return the source unchanged.
        if (transformations.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        // Arrays.asList returns a fixed-size list backed by the varargs array.
        this.transformations = Arrays.asList(transformations);
    }
    
    @Override
    public Resource<T> transform(Context context, Resource<T> source, int width, int height) {
        Resource<T> previous = source;
        
        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(context, previous, width, height);
            // Frees only intermediate results: never the caller's source, and never a resource the
            // next step returned as-is. With A giving r1 and B giving r2, r1 is recycled after B
            // runs and r2 is returned.
            if (previous != null && !previous.equals(source) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }
    
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (Transformation<T> transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> that = (MultiTransformation<?>) o;
            return transformations.equals(that.transformations);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
