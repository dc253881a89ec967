/*
 * Builds a store media entry from JSON and keeps the original text in rawJson. fromJson derives
 * fileName and extension from url, lowercases url, and nests a StoreItem parsed from a child
 * object. Two entries are equal when their url strings match.
 */
package app.store.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import strings.StringDecoder;

public class MediaInfo {
    public String url;
    public String path;
    public String title;
    public String iconUrl;
    public String coverUrl;
    public String description;
    public int versionCode;
    public String extension;
    public String fileName;
    public String subtitle;
    public int sortOrder;
    public int type;
    public int sizeBytes;
    /**
     * Stays 1.0 unless the JSON has the scale key.
     */
    public double scale = 1.0d;
    public long durationMs = 0;
    public int count = 0;
    public boolean locked = false;
    public boolean selected = false;
    public int level;
    public List<String> tags = new ArrayList<>();
    public StoreItem store;
    public String rawJson;
    public String locale;

    /**
     * Returns null for null input. Absent keys fall back to org.json defaults, apart from level,
     * which defaults to 1, and count and locked, which have explicit defaults.
     */
    public static MediaInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MediaInfo mediaInfo = new MediaInfo();
        // Captured before any field is read, so it holds the whole source object.
        mediaInfo.rawJson = jsonObject.toString();
        mediaInfo.sortOrder = jsonObject.optInt(StringDecoder.decode("", ""));
        mediaInfo.versionCode = jsonObject.optInt(StringDecoder.decode("", ""));
        mediaInfo.level = jsonObject.optInt(StringDecoder.decode("", ""), 1);
        mediaInfo.type = jsonObject.optInt(StringDecoder.decode("", ""));
        mediaInfo.sizeBytes = jsonObject.optInt(StringDecoder.decode("", ""));
        mediaInfo.path = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.url = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.title = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.count = jsonObject.optInt(StringDecoder.decode("", ""), 0);
        mediaInfo.locked = jsonObject.optBoolean(StringDecoder.decode("", ""), false);
        mediaInfo.coverUrl = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.description = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.versionCode = jsonObject.optInt(StringDecoder.decode("", ""));
        // Checking for the key first keeps the 1.0 default, because optDouble on a missing key
        // gives NaN.
        if (jsonObject.has(StringDecoder.decode("", ""))) {
            mediaInfo.scale = jsonObject.optDouble(StringDecoder.decode("", ""));
        }
        // fileName is cut from the url before lowercasing, so it keeps its original case; the
        // whole url is used when the separator is absent.
        String str = mediaInfo.url;
        if (str != null) {
            int lastIndexOf = str.lastIndexOf(StringDecoder.decode("", ""));
            mediaInfo.fileName = lastIndexOf >= 0 ? mediaInfo.url.substring(lastIndexOf + 1) : mediaInfo.url;
        }
        String str2 = mediaInfo.url;
        if (str2 != null) {
            // Locale.ENGLISH keeps locale-specific case rules out of the result, and extension is
            // then cut from the lowercased url.
            mediaInfo.url = str2.toLowerCase(Locale.ENGLISH);
            int lastIndexOf2 = mediaInfo.url.lastIndexOf(StringDecoder.decode("", ""));
            mediaInfo.extension = lastIndexOf2 >= 0 ? mediaInfo.url.substring(lastIndexOf2 + 1) : mediaInfo.url;
        }
        mediaInfo.subtitle = jsonObject.optString(StringDecoder.decode("", ""));
        mediaInfo.iconUrl = jsonObject.optString(StringDecoder.decode("", ""));
        // Stays null when the child object is absent, because StoreItem.fromJson returns null for
        // null.
        mediaInfo.store = StoreItem.fromJson(jsonObject.optJSONObject(StringDecoder.decode("", "")));
        mediaInfo.locale = jsonObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return mediaInfo;
    }

    /**
     * Splits path at the last separator and formats the head and the tail, which keeps the
     * separator, into the pattern. It returns path unchanged when the separator is absent and null
     * when path is null.
     */
    public String getPathWithSuffix() {
        String str = path;
        if (str != null) {
            int lastIndexOf = str.lastIndexOf(StringDecoder.decode("", ""));
            if (lastIndexOf != -1) {
                return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), path.substring(0, lastIndexOf), path.substring(lastIndexOf));
            }
            return str;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Because fromJson lowercases url, two parsed entries whose urls differ only in case
        // compare equal.
        return Objects.equals(url, ((MediaInfo) obj).url);
    }
}
