/*
 * Describes a package resource by type, id, key and file name, and resolves its local path either
 * directly from the key or inside the app config directory. Equality requires both id and key to
 * match.
 */
package store;

import android.content.Context;
import android.text.TextUtils;

import app.util.StringUtils2;

import java.io.File;

import app.util3.AppUtils;

public class PackageResource {
    public int type;
    public String id;
    public String key;
    public String fileName;


    public String getId() {
        return id;
    }

    public String getLocalPath(Context context) {
        // Type 1 treats the key itself as the local path; any other type keeps only the key's last
        // path segment under the config directory, so a key of x/y/pack.zip becomes the config
        // directory plus /pack.zip.
        if (type == 1) {
            return key;
        } else {
            return getStorageDir(context) + File.separator + StringUtils2.lastPathSegment(getKey());
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * Package-private, so only code in this package can call or override it.
     */
    String getStorageDir(Context context) {
        return AppUtils.getAppConfigDir(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackageResource)) {
            return false;
        }

        PackageResource that = (PackageResource) o;
        // TextUtils.equals treats two null values as equal.
        return TextUtils.equals(id, that.id) && TextUtils.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        // Hashes key only, which stays consistent with equals; a null key hashes to 0.
        return key == null ? 0 : key.hashCode();
    }
}
