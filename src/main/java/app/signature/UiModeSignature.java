package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Key;

/**
 * An additional signature to represent the ui mode in the cache key.
 * UiModeSignature 会配合AppVersionSignature 一起使用
 */
public final class UiModeSignature implements Key {

    // 应用版本签名，实际为 ObjectKey
    private final Key signature;

    // uiMode 中的夜间模式位
    private final int uiMode;

    /**
     * Private so instances come only from create(), which pairs the night bits with the version
     * signature.
     */
    private UiModeSignature(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    /**
     * Two calls see equal keys only when both the app version signature and the night-mode bits
     * match, so switching day or night mode yields a different cache key.
     */
    public static Key create(Context context) {
        // 通过AppVersionSignatures 的getSignature() 方法得到
        // ObjectKey === (versionCode)
        Key objectKey = AppVersionSignatures.getSignature(context);

        // 00110000
        int uiMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        // 返回 UiModeSignature === (versionCode + uiMode)
        return new UiModeSignature(uiMode, objectKey);
    }

//    ①
//    当 uiMode的值是 Configuration.UI_MODE_NIGHT_NO
//    即 Configuration.UI_MODE_NIGHT_NO ==  16 == 0x00000010
//    00010000
//    与
//    Configuration.UI_MODE_NIGHT_MASK == 48 == 0x00000030
//    00110000
//    按位与运算
//    得到 00010000 == 16 == Configuration.UI_MODE_NIGHT_NO
//
//    ②
//    当 uiMode的值是 Configuration.UI_MODE_NIGHT_YES
//    即 Configuration.UI_MODE_NIGHT_YES ==  32 == 0x00000020
//    00100000
//    与
//    Configuration.UI_MODE_NIGHT_MASK == 48 == 0x00000030
//    00110000
//    按位与运算
//    得到 00100000 == 32 == Configuration.UI_MODE_NIGHT_YES

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Order matters: the version signature is hashed first, then the four uiMode bytes;
        // swapping them changes every digest.
        signature.updateDiskCacheKey(messageDigest);
        // 将 uiMode 以 4 字节写入摘要
        byte[] postValue = ByteBuffer.allocate(4).putInt(uiMode).array();
        // ByteBuffer writes big-endian, so NIGHT_YES (32) adds the bytes 00 00 00 20 to the
        // digest.
        messageDigest.update(postValue);
    }

    /**
     * Must stay consistent with updateDigest and hashCode: both fields are compared, so a key
     * equal here also hashes the same.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal objects on equal hash
        // codes.
        return Util.hashCode(signature, uiMode);
    }
}
