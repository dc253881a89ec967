/*
 * Hex-encodes bytes through a decoded character table and hashes strings with a MessageDigest,
 * returning the digest as hex.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

import strings.StringDecoder;

public class DigestUtils {
    private static final String HEX_CHARS = StringDecoder.decode("", "");

    private static void appendHexByte(StringBuffer buf, byte b) {
        // Masking first drops the sign bits of the promoted byte: (byte)0xAB is -85, giving index
        // 10 here and 11 below, so the table needs 16 characters.
        buf.append(HEX_CHARS.charAt((b & 0xf0) >> 4));
        buf.append(HEX_CHARS.charAt(b & 0x0f));
    }

    public static String toHex(byte[] b) {
        if (b == null) {
            return "";
        }

        StringBuffer res = new StringBuffer(b.length * 2);
        for (byte aB : b) {
            appendHexByte(res, aB);
        }

        return res.toString();
    }

    public static String digestHex(String text) {
        String hash = "";

        // Null or empty text, or any exception such as an unknown algorithm, yields an empty
        // string.
        if (TextUtils.isEmpty(text)) {
            return hash;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(StringDecoder.decode("", ""));

            if (text != null) {
                byte[] bytes = text.getBytes();

                if (bytes != null) {
                    md.update(bytes, 0, bytes.length);
                    hash = toHex(md.digest());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return hash;
    }
}
