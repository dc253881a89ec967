/*
 * Passes a consent state between the app and a web page. injectConsentStyle calls the page's
 * setStyle with a JSON object holding the user id and agree or disagree. JsStatusBridge lets page
 * script report a status back, which ConsentChecker then saves.
 */
package app.consent;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.adconfig.ConsentChecker;

public class WebConsentBridge {

    private static void applyConsent(Context context, ConsentState state) {
        ConsentChecker.saveConsentState(context, state);
    }


    public static void injectConsentStyle(WebView webView, String userId) {
        if (webView == null) return;
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("email", userId);
            // Only EXPLICIT_NO is sent as disagree, and every other state is sent as agree.
            jObj.put("status", ConsentChecker.getConsentState(webView.getContext()) == ConsentState.EXPLICIT_NO ? "disagree" : "agree");
            String data = "javascript:setStyle(" + jObj + ")";
            webView.loadUrl(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static class JsStatusBridge {

        private final Context context;

        public JsStatusBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getStatus(String result) {
            Log.e("JSResult", "JSResult=" + result);
            try {
                JSONObject jObj = new JSONObject(result);
                String status = jObj.getString("status");

                // Any status other than exactly disagree is saved as EXPLICIT_YES. A missing
                // status field throws JSONException, and then nothing is saved.
                ConsentState state = status.equals("disagree")
                        ? ConsentState.EXPLICIT_NO
                        : ConsentState.EXPLICIT_YES;

                applyConsent(context, state);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
