/*
 * Hashes a file's contents with MessageDigest into a hex string and checks it against an expected
 * digest; verifyDigest counts every failure of digestOfFile, whether a null result or a thrown
 * exception, as a mismatch and logs it under TAG.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import strings.StringDecoder;

public class FileDigestUtils {
    private static final String TAG = StringDecoder.decode("", "");

    public static boolean verifyDigest(String expectedDigest, File currentFile) {
        boolean onGuard = TextUtils.equals(expectedDigest, StringDecoder.decode("", ""));
        if (onGuard) return true;
        boolean v = true;
        // An empty expected digest or a null file fails without reading anything.
        if (TextUtils.isEmpty(expectedDigest) || currentFile == null) {
            v = false;
            AppLog.error(TAG, StringDecoder.decode("", ""));
        } else {
            String fileDigest = null;
            try {
                // Read errors surface from digestOfFile as a RuntimeException; swallowing it
                // leaves fileDigest null for the failure branch below.
                fileDigest = digestOfFile(currentFile);
            } catch (Throwable t) {
                // NO OP
            }
            if (fileDigest != null) {
                AppLog.error(TAG, StringDecoder.decode("", "") + fileDigest + StringDecoder.decode("", "") + expectedDigest);
                // Case is ignored, so digests in either hex case compare equal.
                v = fileDigest.equalsIgnoreCase(expectedDigest);
            } else {
                v = false;
                AppLog.error(TAG, StringDecoder.decode("", ""));
            }
        }
        return v;
    }

    public static String digestOfFile(File file) {
        // Check sum the file
        MessageDigest digest;
        InputStream in;
        try {
            digest = MessageDigest.getInstance(StringDecoder.decode("", ""));
        } catch (NoSuchAlgorithmException e) {
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
            // A missing algorithm or file returns null instead of throwing; only read errors
            // escape.
            return null;
        }

        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
            return null;
        }

        byte[] buf = new byte[8192];
        String fileDigest = null;
        int len;
        try {
            // Reading in 8 KB chunks hashes large files without loading them whole.
            while ((len = in.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
            byte[] digestBytes = digest.digest();
            // Signum 1 keeps the value non-negative, but toString(16) drops leading zeros: bytes
            // {0x0A, 0xBC} give "abc", and the replace turns any space padding from the format
            // into zeros.
            BigInteger bigInt = new BigInteger(1, digestBytes);
            fileDigest = String.format(StringDecoder.decode("", ""), bigInt.toString(16)).replace(' ', '0');
        } catch (IOException ex) {
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), ex);
            throw new RuntimeException(StringDecoder.decode("", ""), ex);
        } finally {
            try {
                // Closing in finally runs on success and after a read error alike.
                in.close();
            } catch (IOException ex) {
                AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), ex);
            }
        }
        return fileDigest;
    }
}
