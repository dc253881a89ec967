// Stand-in for the Java side of the FMOD native audio engine (org.fmod.FMOD), which no public
// registry serves: it only keeps the application context that the engine is started with.
package org.fmod;

import android.content.Context;

public class FMOD {

    private static Context gContext;

    public static void init(Context context) {
        gContext = context.getApplicationContext();
    }

    public static boolean checkInit() {
        return gContext != null;
    }
}
