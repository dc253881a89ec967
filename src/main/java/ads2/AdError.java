/*
 * Immutable error value holding a code, message, domain and optional nested cause, which can be
 * turned into a wu object or a JSONObject. toJson and toString walk the whole cause chain, while
 * toGmsError carries only the direct cause. All fields are final and set once by the four-argument
 * constructor, which the shorter one delegates to.
 */
package ads2;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.wu;

import org.json.JSONException;
import org.json.JSONObject;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;
    /**
     * Optional nested error; null when the three-argument constructor is used. No getter exposes
     * it, so it is read only by the conversions below.
     */
    private final AdError cause;

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        this(code, message, domain, null);
    }

    public AdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return this.code;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getMessage() {
        return this.message;
    }

    public final wu toGmsError() {
        AdError causeError = this.cause;
        Object gmsCause;
        if (causeError == null) {
            gmsCause = null;
        } else {
            // The cause's wu gets null as its own cause, so only one level of cause reaches the
            // result, whereas toJson keeps the full chain.
            gmsCause = new wu(causeError.code, causeError.message, causeError.domain, null, null);
        }

        return new wu(this.code, this.message, this.domain, (wu) gmsCause, null);
    }

    @RecentlyNonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Code", this.code);
        json.put("Message", this.message);
        json.put("Domain", this.domain);
        AdError causeError = this.cause;
        Object causeJson;
        if (causeError == null) {
            // A missing cause is written as the string "null", not JSON null, so the "Cause" key
            // is always present; a present cause recurses into a nested object.
            causeJson = "null";
        } else {
            causeJson = causeError.toJson();
        }

        json.put("Cause", causeJson);
        return json;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        String text;
        try {
            // Indents two spaces per nesting level; a JSONException from any level of the chain
            // yields the fixed fallback text instead of propagating.
            text = this.toJson().toString(2);
        } catch (JSONException e) {
            text = "Error forming toString output.";
        }

        return text;
    }
}
