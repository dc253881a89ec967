/*
 * Parses a store item's sale-page config from JSON: head and icon image URLs, Lottie JSON and
 * image folders, a download zip with its checksum, sized sample images and a map of named sale
 * texts. Missing string keys become empty strings, and sizes come from "width,height" text through
 * parseSize.
 */
package store;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.util.Pair;
import app.geometry.Size2;

public class StoreConfig {
    public String headImageUrl;
    public String iconImageUrl;
    public String iconAdUrl;
    public String coverLottieJson;
    public String coverLottieFolder;
    public String iconLottieJson;
    public String iconLottieFolder;
    public String zipUrl;
    public String zipMd5;
    public Size2 headImageSize;
    public List<Pair<String, Size2>> sampleImages;
    public Map<String, SaleText> textMap;

    public static StoreConfig parse(JSONObject obj) {
        if (obj == null) return null;
        StoreConfig item = new StoreConfig();
        item.headImageUrl = obj.optString("headImageURL");
        item.iconImageUrl = obj.optString("iconImageURL");
        item.iconAdUrl = obj.optString("iconAdURL");
        item.headImageSize = parseSize(obj.optString("headImageSize"));
        item.coverLottieJson = obj.optString("coverLottieJson");
        item.coverLottieFolder = obj.optString("coveLottieImageFolder");
        item.iconLottieJson = obj.optString("iconLottieJson");
        item.iconLottieFolder = obj.optString("iconLottieImageFolder");
        item.zipUrl = obj.optString("zipUrl");
        item.zipMd5 = obj.optString("zipMd5");

        JSONArray sampleImageArr = obj.optJSONArray("sampleImages");
        JSONArray sizeArr = obj.optJSONArray("sampleImageSizes");
        // sampleImages stays null unless both arrays are present; when their lengths differ, the
        // extra entries are dropped, so 4 URLs and 3 sizes give 3 pairs.
        if (sampleImageArr != null && sizeArr != null) {
            int count = Math.min(sampleImageArr.length(), sizeArr.length());
            item.sampleImages = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                item.sampleImages.add(new Pair<>(sampleImageArr.optString(i), parseSize(sizeArr.optString(i))));
            }
        }

        // textMap is never null after parse; a key whose value is not a JSON object maps to null,
        // since SaleText.parse returns null for it.
        item.textMap = new HashMap<>();
        JSONObject textMapObj = obj.optJSONObject("textMap");
        if (textMapObj != null) {
            for (Iterator<String> iterator = textMapObj.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                SaleText saleText = SaleText.parse(textMapObj.optJSONObject(key));
                item.textMap.put(key, saleText);
            }
        }

        return item;
    }

    // Parses a "width,height" string; yields (-1, -1) when missing or malformed
    private static Size2 parseSize(String size) {
        if (!TextUtils.isEmpty(size)) {
            // find matches the first digit pair anywhere, so "1080,720" and "w=1080,720px" both
            // give 1080 by 720, while "1080 x 720" falls back; a digit run beyond int range makes
            // parseInt throw NumberFormatException.
            Pattern pattern = Pattern.compile("(\\d+),(\\d+)");
            Matcher matcher = pattern.matcher(size);
            if (matcher.find() && matcher.groupCount() >= 2) {
                return new Size2(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
            }
        }
        return new Size2(-1, -1);
    }
}
