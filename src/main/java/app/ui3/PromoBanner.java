/*
 * Builds an upgrade promotion panel from a ViewStub in the host activity and shows it through
 * OverlayPanel's slide and fade handling. The constructor inflates the stub as the root and passes
 * the given view in as the fading content view. bindViews then fills the texts, sizes the looping
 * animation header from the screen width and wires the clicks. The title and price wording depend
 * on whether a saved string preference exists. onClick sends the three wired buttons to the
 * activity callback, to closing the panel, or to the purchase details screen.
 */
package app.ui3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.IabDetailsActivity;

import app.billing.PurchaseManager;
import app.log.AppLogger;
import app.util.DisplayUtils;
import app.util2.EmptyAttachListener;
import strings.StringDecoder;

import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

public class PromoBanner extends OverlayPanel implements View.OnClickListener {
    public PromoBanner(Activity activity, View view) {
        // The stub is inflated during the super call; ViewStub replaces itself in the layout when
        // inflated, so it can be inflated only once.
        super(activity, inflateStub(activity), view);
        bindViews();
    }

    private static View inflateStub(Activity activity) {
        return ((ViewStub) activity.findViewById(R.id.xa)).inflate();
    }

    private void bindViews() {
        SafeLottieAnimationView findViewById = this.rootView.findViewById(R.id.akj);
        View findViewById2 = this.rootView.findViewById(R.id.a42);
        View findViewById3 = this.rootView.findViewById(R.id.v7);
        View findViewById4 = this.rootView.findViewById(R.id.vl);
        TextView textView = (TextView) this.rootView.findViewById(R.id.af3);
        TextView textView2 = (TextView) this.rootView.findViewById(R.id.fe);
        TextView textView3 = (TextView) this.rootView.findViewById(R.id.agw);
        TextView textView4 = (TextView) this.rootView.findViewById(R.id.abx);
        SpannableString spannableString = new SpannableString(this.activity.getString(R.string.u_));
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and both spans cover the whole link text,
        // underlining and recoloring it.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(StringDecoder.decode("", ""))), 0, spannableString.length(), 33);
        textView4.setText(spannableString);
        String monthlyPrice = PurchaseManager.getInstance().getMonthlyPrice();
        // Any non-empty saved value under this key selects the first title and a price line
        // formatted with 3 and the monthly price; otherwise the second title is used with a price
        // line that has only the monthly price.
        boolean hasSavedValue = !TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null));
        String language = Locale.getDefault().getLanguage();
        String priceText;
        if (hasSavedValue) {
            String title = this.activity.getString(R.string.us);
            SpannableString spannableString2 = new SpannableString(title);
            if (!TextUtils.isEmpty(language) && language.equals(StringDecoder.decode("", ""))) {
                // The gradient covers characters 6 to 20 for one language only; the localized
                // title must be at least 20 characters long, or setSpan throws
                // IndexOutOfBoundsException.
                spannableString2.setSpan(new GradientTextSpan(Color.parseColor(StringDecoder.decode("", "")),
                        Color.parseColor(StringDecoder.decode("", "")), title), 6, 20, 33);
            }
            textView.setText(spannableString2);
            priceText = this.activity.getString(R.string.p2, Integer.valueOf(3), monthlyPrice);
        } else {
            String title = this.activity.getString(R.string.ut);
            SpannableString spannableString2 = new SpannableString(title);
            if (!TextUtils.isEmpty(language) && language.equals(StringDecoder.decode("", ""))) {
                spannableString2.setSpan(new GradientTextSpan(Color.parseColor(StringDecoder.decode("", "")),
                        Color.parseColor(StringDecoder.decode("", "")), title), 6, 20, 33);
            }
            textView.setText(spannableString2);
            priceText = this.activity.getString(R.string.p3, monthlyPrice);
        }
        textView3.setText(priceText);

        // Header height is the screen width divided by 2.25: a 1080 px wide screen gives 480 px
        // for the animation, 480 px plus 20 dp for its container, and a 480 px top margin that
        // places the next block just below the animation.
        int screenWidth = (int) (DisplayUtils.getScreenWidth(this.activity) / 2.25f);
        findViewById2.getLayoutParams().height = DisplayUtils.dpToPx(this.activity, 20.0f) + screenWidth;
        findViewById.getLayoutParams().height = screenWidth;
        playAnimation(findViewById, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById3.getLayoutParams();
        layoutParams.topMargin = screenWidth;
        findViewById4.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the activity is finishing.
        if (!this.activity.isFinishing()) {
            int id = view.getId();
            // Only VideoEditActivity hosts get the button callback, while the two log calls run
            // for any host.
            if (id == R.id.fe) {
                Activity activity = this.activity;
                if (activity instanceof VideoEditActivity) {
                    ((VideoEditActivity) activity).onBannerButtonClicked();
                }
                AppLogger.logMessage(StringDecoder.decode("", ""), " ");
                AppLogger.logMessage(StringDecoder.decode("", ""), " ");
            } else if (id == R.id.vl) {
                hide(true);
            } else if (id == R.id.abx) {
                this.activity.startActivity(new Intent(this.activity, IabDetailsActivity.class));
            }
        }
    }

    public void playAnimation(final SafeLottieAnimationView safeLottieAnimationView, String animationPath, String imageFolder) {
        try {
            safeLottieAnimationView.setImageAssetsFolder(imageFolder);
            safeLottieAnimationView.setAnimation(animationPath);
            // A repeat count of -1 loops the animation indefinitely.
            safeLottieAnimationView.setRepeatCount(-1);
            safeLottieAnimationView.playAnimation();
            // Playback restarts whenever the view is attached and is cancelled on detach, so the
            // loop runs only while the view is attached to a window.
            safeLottieAnimationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    safeLottieAnimationView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    safeLottieAnimationView.cancelAnimation();
                }
            });
        } catch (Throwable th) {
            // Any Throwable during setup hides the animation view.
            th.printStackTrace();
            safeLottieAnimationView.setVisibility(View.GONE);
        }
    }
}
