/*
 * Parses one store catalog entry from JSON, keeping the raw JSON text and nesting the sale page
 * parsed by StoreConfig. packageName comes from the packageID as given, while packageId itself is
 * lower-cased and packageExtension is taken from that lower-cased form. Items compare and hash by
 * the lower-cased packageId alone.
 */
package store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class StoreItem {
    public int type;
    public int activeType;
    public int sourceType;
    public int itemPerRow;
    public int startVersion;
    public String iconUrl;
    public String packageId;
    public String packageName; // last segment of packageId
    public String packageExtension; // last segment of the lower-cased packageId
    public String packageUrl;
    public String actionUrl;
    public String introductoryId;
    public int count;
    public boolean isDynamic;
    public long timestamp;
    public boolean selected;
    public StoreConfig salePage;
    public String titleColor;
    public String imageUrl;
    public double addScale;
    public String md5;
    public String rawJson;
    public List<String> childPackages;

    /**
     * These defaults matter only for fields that parse leaves alone; addScale keeps 1.0 unless the
     * JSON has an addScale key.
     */
    public StoreItem() {
        addScale = 1.0;
        timestamp = 0;
        count = 0;
        isDynamic = false;
        selected = false;
        childPackages = new ArrayList<>();
    }

    public static StoreItem parse(JSONObject object) {
        if (null == object) {
            return null;
        }

        StoreItem item = new StoreItem();
        item.rawJson = object.toString();
        item.type = object.optInt("type");
        item.activeType = object.optInt("activeType");
        // sourceType defaults to 1 when absent, while the other integer fields default to 0.
        item.sourceType = object.optInt("sourceType", 1);
        item.itemPerRow = object.optInt("itemPerRow");
        item.startVersion = object.optInt("startVersion");
        item.iconUrl = object.optString("iconURL");
        item.packageId = object.optString("packageID");
        item.introductoryId = object.optString("introductoryId");
        item.count = object.optInt("count", 0);
        item.isDynamic = object.optBoolean("isDynamic", false);

        item.titleColor = object.optString("titleColor");
        item.imageUrl = object.optString("imageURL");
        item.activeType = object.optInt("activeType");


        if (object.has("addScale")) {
            item.addScale = object.optDouble("addScale");
        }

        // optString never yields null, so packageId is set here; "com.Foo.BarPack" gives
        // packageName "BarPack", an ID with no dot is used whole, and an empty ID gives an empty
        // name.
        if (null != item.packageId) {
            int index = item.packageId.lastIndexOf(".");
            item.packageName = index >= 0 ? item.packageId.substring(index + 1) : item.packageId;
        }

        if (null != item.packageId) {
            // Locale.ENGLISH keeps lower-casing the same on every device locale; the example above
            // becomes packageId "com.foo.barpack" and packageExtension "barpack".
            item.packageId = item.packageId.toLowerCase(Locale.ENGLISH);

            int index = item.packageId.lastIndexOf(".");
            item.packageExtension = index >= 0 ? item.packageId.substring(index + 1) : item.packageId;
        }

        item.packageUrl = object.optString("packageURL");
        item.actionUrl = object.optString("actionUrl");
        item.salePage = StoreConfig.parse(object.optJSONObject("salePage"));
        // md5 falls back to "*" rather than an empty string when the key is missing.
        item.md5 = object.optString("md5", "*");
        return item;
    }

    // Inserts "@3x" before the file extension of the icon URL
    public String getIcon3xUrl() {
        String url = iconUrl;
        if (null != url) {
            int index = url.lastIndexOf(".");
            if (index != -1) {
                url = String.format(Locale.ENGLISH, "%s@3x%s", url.substring(0, index), url.substring(index));
            }
        }
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means an instance of a subclass never equals a plain StoreItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StoreItem storeItem = (StoreItem) o;
        // Items are equal by lower-cased packageId only; hashCode is overridden to match.
        return Objects.equals(packageId, storeItem.packageId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageId);
    }
}
