/*
 * Computes an MD5 digest of a string's bytes in the platform default charset and renders it as
 * lowercase hex, two characters per byte.
 */
package app.util4;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
    private void appendHexByte(StringBuffer buf, byte x) {
        // Masking with 15 after the shift keeps the high nibble within 0..15 even for negative
        // bytes, e.g. byte -1 (0xFF) becomes "ff".
        buf.append("0123456789abcdef".charAt(((byte) (x >> 4)) & 15));
        buf.append("0123456789abcdef".charAt(x & 15));
    }

    public String md5(String string) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes(), 0, string.getBytes().length);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(buf, bytes[i]);
        }
        return buf.toString();
    }
}
