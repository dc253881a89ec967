/*
 * Holds the title, description and button caption of one sale text, read from a JSON object; a
 * null object yields null.
 */
package store;

import org.json.JSONObject;

public class SaleText {
    public String title;
    public String description;
    public String buttonTitle;

    public static SaleText parse(JSONObject object) {
        if (object == null) return null;
        SaleText t = new SaleText();
        // optString returns an empty string rather than null for a missing key.
        t.title = object.optString("title");
        t.description = object.optString("description");
        t.buttonTitle = object.optString("buttonTitle");
        return t;
    }
}
