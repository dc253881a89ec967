/*
 * Holds one variant's key, label and value, read from a JSON object by fromJson; null input gives
 * null, and missing fields get optString's default.
 */
package app.store.model;

import org.json.JSONObject;

import strings.StringDecoder;

public class VariantInfo {
    public String key;
    public String label;
    public String value;

    public static VariantInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VariantInfo variantInfo = new VariantInfo();
        variantInfo.key = jsonObject.optString(StringDecoder.decode("", ""));
        variantInfo.label = jsonObject.optString(StringDecoder.decode("", ""));
        variantInfo.value = jsonObject.optString(StringDecoder.decode("", ""));
        return variantInfo;
    }
}
