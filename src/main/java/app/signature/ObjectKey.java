/*
 * Wraps a non-null object as a Glide Key. equals and hashCode delegate to that object, and the
 * disk cache digest receives the bytes of its toString.
 */
package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    private final Object object;

    /**
     * @param object Any {@link Object} that correctly implements {@link #hashCode()},
     *               {@link #equals(Object)} and optionally{@link #toString()}.
     */
    public ObjectKey(Object object) {
        // checkNotNull throws on a null object, so the other methods use object without null
        // checks.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Two objects that are not equal but print the same string feed the same bytes to the
        // digest.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object="
                + object
                + '}';
    }
}
