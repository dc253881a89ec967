/*
 * Shows a notice about a missing draft clip as a fragment styled like a dialog. It has a dimmed
 * root that fills the container, with the layout centered at the shared dialog width. The OK
 * button and hasPermissions both pop this fragment through FragmentUtils.
 */
package app.ui2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.dialog.DialogWidthHelper;
import app.ui.util.FragmentUtils;

import com.jalralin.instashot.fragment.common.CommonFragment;

import slideshow.videomaker.music.photoslideshow.R;

public class DraftClipMissingFragment extends CommonFragment {

    private final String logTag = "DraftClipMissingFragment";

    public DraftClipMissingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView(inflater);
    }

    private FrameLayout createRootView(LayoutInflater inflater) {
        FrameLayout result = new FrameLayout(this.context);
        int dialogWidth = DialogWidthHelper.computeDialogWidth(this.context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        result.setBackgroundResource(R.color.dimmer_color);
        // Inflated without a parent; the FrameLayout params given to addView set its width and
        // centering.
        result.addView(inflater.inflate(getLayoutId(), null, false), params);
        // A clickable root consumes taps on the dimmed area, so they do not reach views beneath
        // the fragment.
        result.setClickable(true);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_draft_clip_missing;
    }

    private void bindClickListeners(final View view) {
        view.findViewById(R.id.btnOk).setOnClickListener(v -> onOkClicked(v));
    }

    private void onOkClicked(final View view) {
        FragmentUtils.popFragment(this.activity, DraftClipMissingFragment.class);
    }

    @Override
    public boolean hasPermissions() {
        // Pops this fragment and reports true.
        FragmentUtils.popFragment(this.activity, DraftClipMissingFragment.class);
        return true;
    }
}
