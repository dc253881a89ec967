/*
 * Shows a layout as an overlay fragment, not a window dialog. The content is centered at the
 * dialog width on a colored background. Both the close button and the back key remove the fragment
 * through FragmentUtils.popFragmentByClass.
 */
package app.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalralin.instashot.fragment.common.CommonFragment;

import app.ui.DialogWidths;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

public class CloseableDialogFragment extends CommonFragment {
    private final String tag = StringDecoder.decode("", "");

    private void bindCloseButton(View view) {
        view.findViewById(R.id.f6).setOnClickListener(v -> closeDialog(v));
    }

    private FrameLayout createContentLayout(LayoutInflater layoutInflater) {
        FrameLayout frameLayout = new FrameLayout(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DialogWidths.getDialogWidth(this.context), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setBackgroundResource(R.color.du);
        // Inflated with no parent, so the layout's own root params are dropped and the
        // LayoutParams passed to addView set its width and centering.
        frameLayout.addView(layoutInflater.inflate(getLayoutId(), (ViewGroup) null, false), layoutParams);
        // A clickable root absorbs taps on the background, so they don't reach the views behind
        // the overlay.
        frameLayout.setClickable(true);
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindCloseButton(view);
    }

    private void closeDialog(View view) {
        FragmentUtils.popFragmentByClass(this.activity, CloseableDialogFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cq;
    }

    /**
     * Returns true so the back press counts as handled once the fragment is popped.
     */
    @Override
    public boolean onBackPressed() {
        FragmentUtils.popFragmentByClass(this.activity, CloseableDialogFragment.class);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return createContentLayout(layoutInflater);
    }
}
