// Stand-in for the FreeReflection library (me.weishu:free_reflection, not on Maven Central),
// which lifts the hidden-API restrictions on a device; there is nothing to lift off-device.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    public static int unseal(Context context) {
        return 0;
    }
}
