/*
 * Builds Glide connectivity monitors that ignore lifecycle events and never register the listener
 * they receive, so Glide gets no network-change callbacks through them.
 */
package app.util2;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

import strings.StringDecoder;

public class NoOpRequestManagerFactory implements ConnectivityMonitorFactory {
   /**
    * Lower-cases Build.BRAND and checks it for either of two decoded fragments.
    */
   static boolean isBrandMatch() {
      String brand = Build.BRAND.toLowerCase();
      return brand.contains(StringDecoder.decode("", "")) 
         || brand.contains(StringDecoder.decode("", ""));
   }
   
   public static boolean checkBrand() {
      isBrandMatch();
      return false;
   }

    @Override
    public ConnectivityMonitor build(final Context context,
          final ConnectivityMonitor.ConnectivityListener treeListener) {
        return new ConnectivityMonitor() {
            @Override
            public void onDestroy() {
              // dummy
            }

            @Override
            public void onStart() {
              // dummy
            }

            @Override
            public void onStop() {
              // dummy
            }
        };
    }
}
