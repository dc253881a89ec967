package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import strings.StringDecoder;

/**
 * Utility functions to find the signature of the installed application package
 */
public class SignatureUtils {
    public static final String hashAlgorithm = StringDecoder.decode("", "");

    public static String getDefault() {
        return "";
    }

    /**
     * Get the signature hash of the application's own package, if the given algorithm is the supported one
     *
     * @param context       context of the application
     * @param hashAlgorithm hash algorithm to use
     * @return the signature hash
     */
    public static String getSignatureHash(Context context, String hashAlgorithm) {
        String appSignature = StringDecoder.decode("", "");
        Signature[] signatures = getSignatures(context, context.getPackageName());
        if (signatures != null) {
            for (Signature signature : signatures) {
                if (SignatureUtils.hashAlgorithm.equals(hashAlgorithm)) {
                    appSignature = hashSignature(signature, SignatureUtils.hashAlgorithm);
                    break;
                }
            }
        }
        return appSignature;
    }

    // compute a hash value of a signature
    public static String hashSignature(Signature signature, String hashAlgorithm) {
        String result = StringDecoder.decode("", "");
        if (signature == null) return result;
        byte[] certificates = signature.toByteArray();
        if (certificates != null) {
            try {
                MessageDigest md = MessageDigest.getInstance(hashAlgorithm);
                byte[] publicKey = md.digest(certificates);
                StringBuilder hexString = new StringBuilder();
                for (byte aPublicKey : publicKey) {
                    String appendString = Integer.toHexString(0xFF & aPublicKey);
                    if (appendString.length() < 2) hexString.append(0);
                    hexString.append(appendString.toUpperCase());
                }
                result = hexString.toString();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Get the signatures of the given package
     *
     * @param context     context of the application
     * @param packageName the given package name
     * @return the signatures of the package, or null if they are unavailable
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null) {
                return packageInfo.signatures;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
