/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hexadecimal characters.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static void appendHexByte(StringBuffer dst, byte val) {
        final char hex_digits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        // Masking after the shift removes sign extension, so byte -1 maps to "ff" instead of a
        // negative index.
        dst.append(hex_digits[(val >> 4) & 0xf]);
        dst.append(hex_digits[val & 0xf]);
    }

    public static String md5(String text) {
        // Stays empty when MD5 is unavailable.
        String md5 = "";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(text.getBytes(), 0, text.getBytes().length);
            byte[] b = md.digest();
            md5 = toHexString(b);
        } catch (final NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return md5;
    }

    public static String toHexString(final byte[] ptr) {
        if (ptr == null) {
            return "";
        }
        StringBuffer str = new StringBuffer(ptr.length * 2);
        for (final byte element : ptr) {
            appendHexByte(str, element);
        }
        return str.toString();
    }
}
