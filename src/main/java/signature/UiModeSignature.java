/*
 * A cache key that matches another only when both the wrapped app-version key and the night-mode
 * bits are equal. The digest takes the wrapped key's bytes, then the four bytes of uiMode.
 */
package signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;
import app.loader.Key;

/**
 * A key that combines the app version signature with the night-mode bits of the current ui mode.
 */
public final class UiModeSignature implements Key {

  private final int uiMode;
  private final Key wrappedKey;

  private UiModeSignature(int uiMode, Key wrappedKey) {
    this.uiMode = uiMode;
    this.wrappedKey = wrappedKey;
  }

  public static Key create(Context context) {
    final Key wrappedKey = AppVersionSignature.getAppVersionSignature(context);
    // The mask keeps only the night-mode bits, so other ui mode changes do not alter the key.
    final int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

    return new UiModeSignature(uiMode, wrappedKey);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    wrappedKey.updateDiskCacheKey(messageDigest);
    // ByteBuffer writes the int big-endian by default, so the same uiMode always yields the same
    // four bytes.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UiModeSignature) {
      UiModeSignature other = (UiModeSignature) o;
      return uiMode == other.uiMode && wrappedKey.equals(other.wrappedKey);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    return Util.hashCode(wrappedKey, uiMode);
  }
}
