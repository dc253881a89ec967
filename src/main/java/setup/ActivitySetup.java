package setup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/** Prepares the window of an activity that shows as a sheet over the previous screen. */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    public static void apply(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
