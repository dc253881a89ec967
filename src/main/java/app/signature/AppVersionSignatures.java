/*
 * Builds one Glide Key per package name from the app's versionCode and caches it in a static
 * concurrent map for the life of the process. getSignature checks the cache, creates the key on a
 * miss, and keeps whichever key reached the map first.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

/**
 * Provides a cached {@link Key} representing the application's version code.
 * 应用程序版本号签名
 */
public final class AppVersionSignatures {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    private static PackageInfo fetchPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    private static String versionOf(PackageInfo packageInfo) {
        if (packageInfo != null) {
            return String.valueOf(packageInfo.versionCode);
        } else {
            // When the package info is null, a random UUID is used instead. The key then differs
            // on each process start, but it stays the same once cached.
            return UUID.randomUUID().toString();
        }
    }
    public static Key getSignature(Context context) {
        String packageName = context.getPackageName();
        Key signature = signatureCache.get(packageName);
        if (signature == null) {
            signature = createSignature(context);
            // putIfAbsent keeps the first key stored, so if two threads miss at once, both end up
            // returning that same key.
            Key existing = signatureCache.putIfAbsent(packageName, signature);
            if (existing != null) { // another thread won the race for this key.
                signature = existing;
            }
        }
        return signature;
    }

    private static Key createSignature(Context context) {
        // 获取 PackageInfo
        PackageInfo packageInfo = fetchPackageInfo(context);

        // 获取versionCode
        String versionCode = versionOf(packageInfo);

        // 以 versionCode 新建一个 ObjectKey 对象
        // ObjectKey === versionCode
        return new ObjectKey(versionCode);
    }
}
