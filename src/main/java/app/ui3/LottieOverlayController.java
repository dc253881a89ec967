/*
 * Shows an animated Lottie overlay inside a container view and hides it once the animation ends.
 * The constructor finds or inflates the overlay layout and then configures the animation view.
 * That setup also ties playback to window attachment: the animation restarts on attach and is
 * cancelled on detach. An end listener calls hideIfVisible, and showView only sets the root view
 * back to visible.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;

import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.TextDelegate;
import com.jalralin.instashot.widget.SafeLottieAnimationView;

import app.util2.EmptyAttachListener;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class LottieOverlayController {
    private final Activity activity;
    private final View rootView;

    public LottieOverlayController(Activity activity, View containerView) {
        // Check for an already inflated layout first: a ViewStub can be inflated only once, so
        // reuse the existing overlay when this container has been set up before.
        View view = containerView.findViewById(R.id.lottie_overlay_layout);
        if (view == null) {
            ViewStub viewStub = containerView.findViewById(R.id.lottie_overlay_stub);
            view = viewStub.inflate();
        }
        rootView = view;
        this.activity = activity;
        // Both fields must be assigned before setup, because the font callback reads rootView and
        // the text lookup uses activity.
        setUpAnimation();
    }

    private void setUpAnimation() {
        SafeLottieAnimationView animationView = ((SafeLottieAnimationView) rootView.findViewById(R.id.lottie_overlay_view));
        // Any failure in setup is printed and swallowed. If it happens before the end listener is
        // added, the overlay stays on screen with nothing to hide it automatically.
        try {
            animationView.setImageAssetsFolder(StringDecoder.decode("", ""));
            animationView.setAnimation(StringDecoder.decode("", ""));
            animationView.playAnimation();

            TextDelegate textDelegate = new TextDelegate(animationView);
            // Every font family the animation asks for resolves to the same bundled font resource.
            animationView.setFontAssetDelegate(new FontAssetDelegate() {

                @Override
                public Typeface fetchFont(String fontFamily) {
                    return ResourcesCompat.getFont(rootView.getContext(), R.font.lottie_overlay_font);
                }
            });
            // Replaces the animation's placeholder text with the localized overlay string.
            textDelegate.setText(StringDecoder.decode("", ""), activity.getString(R.string.lottie_overlay_text));
            animationView.setTextDelegate(textDelegate);
            // Cancelling on detach stops the animation while it is off-window, and reattaching
            // starts it again from the attach callback.
            animationView.addOnAttachStateChangeListener(new EmptyAttachListener() {

                @Override
                public void onViewAttachedToWindow(View view) {
                    animationView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    animationView.cancelAnimation();
                }

            });
            // When playback finishes, the overlay is removed from layout by setting it to GONE.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    hideIfVisible();
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this call changed the visibility, so a caller can tell whether the
     * overlay was still showing; a second call returns false.
     */
    public boolean hideIfVisible() {
        if (rootView.getVisibility() != View.GONE){
            rootView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Only changes visibility; it does not restart the animation.
     */
    public void showView() {
        rootView.setVisibility(View.VISIBLE);
    }
}
