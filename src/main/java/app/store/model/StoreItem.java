/*
 * Parses a store item from JSON. Plain strings are read directly, and size strings become IntSize
 * through a regex. Two parallel arrays are zipped into previewSizes, and each key of a nested
 * object maps to a VariantInfo.
 */
package app.store.model;

import android.text.TextUtils;

import androidx.core.util.Pair;

import geometry.IntSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.StringDecoder;

public class StoreItem {
    public String id;
    public String title;
    public String thumbnail;
    public IntSize previewSize;
    public String author;
    public String downloadUrl;
    public String category;
    public String description;
    public String iconUrl;
    public String version;
    public List<Pair<String, IntSize>> previewSizes;
    public Map<String, VariantInfo> variants;

    /**
     * Returns null for null input, so MediaInfo.fromJson can pass an absent child straight
     * through.
     */
    public static StoreItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        StoreItem storeItem = new StoreItem();
        storeItem.id = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.title = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.thumbnail = jsonObject.optString(StringDecoder.decode("", ""));
        // Falls back to an IntSize of (-1, -1) when the string is empty or does not match.
        storeItem.previewSize = parseSize(jsonObject.optString(StringDecoder.decode("", "")));
        storeItem.author = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.downloadUrl = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.category = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.description = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.iconUrl = jsonObject.optString(StringDecoder.decode("", ""));
        storeItem.version = jsonObject.optString(StringDecoder.decode("", ""));
        JSONArray optJSONArray = jsonObject.optJSONArray(StringDecoder.decode("", ""));
        JSONArray optJSONArray2 = jsonObject.optJSONArray(StringDecoder.decode("", ""));
        // Both arrays must be present, and pairs are built up to the shorter length. Example: 3
        // names and 2 sizes give 2 pairs, and the third name is dropped. If either array is
        // missing, previewSizes stays null.
        if (optJSONArray != null && optJSONArray2 != null) {
            int min = Math.min(optJSONArray.length(), optJSONArray2.length());
            storeItem.previewSizes = new ArrayList<>(min);
            for (int i = 0; i < min; i++) {
                storeItem.previewSizes.add(new Pair<>(optJSONArray.optString(i), parseSize(optJSONArray2.optString(i))));
            }
        }
        // Always a non-null map, empty when the nested object is absent. A key whose value is not
        // an object maps to null.
        storeItem.variants = new HashMap<>();
        JSONObject optJSONObject = jsonObject.optJSONObject(StringDecoder.decode("", ""));
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                storeItem.variants.put(next, VariantInfo.fromJson(optJSONObject.optJSONObject(next)));
            }
        }
        return storeItem;
    }

    /**
     * The pattern is compiled on every call. Group 1 becomes the width and group 2 the height;
     * groupCount counts the groups in the pattern, not matched text. A group that Integer.parseInt
     * cannot read throws NumberFormatException out of fromJson.
     */
    private static IntSize parseSize(String str) {
        if (!TextUtils.isEmpty(str)) {
            Matcher matcher = Pattern.compile(StringDecoder.decode("", "")).matcher(str);
            if (matcher.find() && matcher.groupCount() >= 2) {
                return new IntSize(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
        return new IntSize(-1, -1);
    }
}
