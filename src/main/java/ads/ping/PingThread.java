/*
 * Builds a ping URL on a background thread by adding every map entry as a query parameter to a
 * fixed base address, then passes the finished string to OpData.sendPing.
 */
package ads.ping;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

final class AdsPingThread extends Thread {
    final Map<String, String> params;

    AdsPingThread(AdClient par, Map<String, String> p) {
        super();
        this.params = p;
    }

    @Override
    public final void run() {
        Map<String, String> p = this.params;
        Uri.Builder builder = Uri.parse("https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
        Iterator<String> keys = p.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key adds one parameter, in the map's iteration order.
            builder.appendQueryParameter(key, p.get(key));
        }
        OpData.sendPing(builder.build().toString());
    }
}
