package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/**
 * A signature that writes nothing to the digest, shared as one instance.
 */
public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    /**
     * Private so getInstance() is the only way to get one.
     */
    private EmptySignature() {
        // Do nothing, exists only to keep this constructor private.
    }

    /**
     * Intentionally adds no bytes, so it does not change any digest it is part of.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // no op
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
