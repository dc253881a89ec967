package signature;

import java.security.MessageDigest;

import app.loader.Key;

/**
 * A singleton empty signature that does not affect the cache key. Useful to represent cases in which
 * no signature is required.
 */
public final class EmptySignature implements Key {
  private static final EmptySignature INSTANCE = new EmptySignature();

  private EmptySignature() {
    // Do nothing.
  }

  /**
   * Returns a singleton empty signature that does not affect the cache key.
   */
  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
