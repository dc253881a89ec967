/*
 * Describes a downloadable resource by name, url and type; it resolves a local file path and
 * compares items by name and url.
 */
package app.store.model;

import android.content.Context;
import android.text.TextUtils;

import app.util.TextUtil;

import java.io.File;

import app.util2.AppUtils;

public class ResourceItem {
    public int type;
    public String name;
    public String sourceName;
    public String url;

    public String getName() {
        return name;
    }

    /**
     * For type 1 the url itself is returned. Any other type maps to the work directory, plus a
     * file separator, plus the file name taken from the url.
     */
    public String getLocalPath(Context context) {
        if (type == 1) {
            return url;
        }
        return getCacheDir(context) + File.separator + TextUtil.getUrlFileName(getUrl());
    }

    public String getUrl() {
        return url;
    }

    String getCacheDir(Context context) {
        return AppUtils.getWorkDir(context);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal; hashCode uses url alone, which equal items
        // always share.
        if (!(obj instanceof ResourceItem)) {
            return false;
        }
        ResourceItem resourceItem = (ResourceItem) obj;
        if (!TextUtils.equals(name, resourceItem.name)) {
            return false;
        }
        return TextUtils.equals(url, resourceItem.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
