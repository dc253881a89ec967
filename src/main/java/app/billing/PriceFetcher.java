/*
 * Looks up a product's price over HTTP, first from a JSON endpoint and then, when that gives
 * nothing above zero, from a page with embedded JSON. Any Exception in either lookup is printed
 * and becomes 0.0, and so does a missing field.
 */
package app.billing;

import app.util.IoUtils;
import strings.StringDecoder;

import java.util.Locale;

import org.json.JSONObject;

class PriceFetcher {
    /**
     * Appends the product id to a base address, reads the nested price and scales it by
     * discountRate, so 10.0 at a rate of 0.8 gives 8.0. A price of zero or below falls through to
     * 0.0.
     */
    private static double fetchPriceFromJson(String productId, float discountRate) {
        try {
            StringBuilder url = new StringBuilder();
            url.append(StringDecoder.decode("", ""));
            url.append(productId);
            String jsonStr = IoUtils.fetchUrl(url.toString(), null, true);
            if (jsonStr != null) {
                JSONObject json = new JSONObject(jsonStr);
                JSONObject priceObj = json.optJSONObject(StringDecoder.decode("", ""));
                if (priceObj != null) {
                    double price = priceObj.optDouble(StringDecoder.decode("", ""), 0.0d);
                    if (price > 0.0d) {
                        return discountRate * price;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0d;
    }

    private static double fetchPriceFallback(String productId, float discountRate) {
        // Here discountRate goes into the URL template, and the parsed value is returned without
        // scaling.
        String fullUrl = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), Float.valueOf(discountRate), productId);
        try {
            String html = IoUtils.fetchUrl(fullUrl, null, true);
            if (html != null) {
                // If the marker is missing, indexOf returns -1, substring throws, and the catch
                // returns 0.0.
                String jsonPart = html.substring(html.indexOf(StringDecoder.decode("", "")));
                JSONObject json = new JSONObject(jsonPart);
                JSONObject selected = json.optJSONObject(StringDecoder.decode("", ""));
                JSONObject values = selected != null ? selected.optJSONObject(StringDecoder.decode("", "")) : null;
                if (values != null) {
                    return values.optDouble(StringDecoder.decode("", ""), 0.0d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0d;
    }

    public static double getPrice(String productId, float discountRate) {
        double price = fetchPriceFromJson(productId, discountRate);
        return price > 0.0d ? price : fetchPriceFallback(productId, discountRate);
    }
}
