/*
 * Shrinks ViewPager pages toward a 0.93 scale as they move away from center.
 */
package app.ui3;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.93f;

    public ScalePageTransformer() {
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < 1.0f) {
            // Position 0 gives 1.0 and -0.5 gives 0.965; positions of 1 or more stay at 0.93.
            float abs = MIN_SCALE + ((1.0f - Math.abs(position)) * (1.0f - MIN_SCALE));
            view.setScaleX(abs);
            view.setScaleY(abs);
            return;
        }
        view.setScaleX(MIN_SCALE);
        view.setScaleY(MIN_SCALE);
    }
}
