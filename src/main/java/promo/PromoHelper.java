package promo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavia.slideshow.edit.TemplateScrollFragment;

import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Shows the template pages (TemplateScrollFragment) over the activity, opened at a given
 * template; callers reach it through Companion, as from Kotlin.
 */
public class PromoHelper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void showPromo(boolean addToBackStack, AppCompatActivity activity, int position) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Bundle args = new Bundle();
            args.putInt(TemplateScrollFragment.positionKey, position);
            FragmentUtils.showFragment(activity, TemplateScrollFragment.class, 0, 0, R.id.r9, args, addToBackStack, false);
        }
    }
}
