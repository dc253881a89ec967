package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.loader.Key;

/**
 * Builds and caches per-package keys derived from the version code of the application.
 */
public final class AppVersionSignature {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    @Nullable
    private static PackageInfo loadPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        return null;
    }

    @NonNull
    private static String buildVersionId(@Nullable PackageInfo info) {
        String versionCode;
        if (info != null) {
            versionCode = String.valueOf(info.versionCode);
        } else {
            // Without package info a random id is used, so the key never matches another one.
            versionCode = UUID.randomUUID().toString();
        }
        return versionCode;
    }

    /**
     * Returns a Signature containing a key that will change each time the app is updated.
     */
    public static Key getAppVersionSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key result = signatureCache.get(packageName);
        if (result == null) {
            result = createSignature(context);
            Key currResult = signatureCache.putIfAbsent(packageName, result);
            if (currResult != null) result = currResult;
        }
        return result;
    }

    @NonNull
    private static Key createSignature(@NonNull Context context) {
        final PackageInfo info = loadPackageInfo(context);
        final String versionId = buildVersionId(info);
        return new ObjectKey(versionId);
    }
}
