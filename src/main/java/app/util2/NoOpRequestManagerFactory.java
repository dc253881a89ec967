package app.util2;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.manager.c_2;

import strings.StringDecoder;

public class NoOpRequestManagerFactory implements c_2 {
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
    public com.bumptech.glide.manager.b_2 a(final Context context,
          final com.bumptech.glide.manager.b_2.a_2 treeListener) {
        return new com.bumptech.glide.manager.b_2() {
            @Override
            public void onDestroy() {
              // dummy
            }

            @Override
            public void u() {
              // dummy
            }

            @Override
            public void b() {
              // dummy
            }
        };
    }
}
