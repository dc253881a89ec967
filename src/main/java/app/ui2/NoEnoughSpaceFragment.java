/*
 * Shows a not-enough-storage notice as a dimmed fragment that fills its container, with the
 * content centered at the shared dialog width. The message comes from two arguments, the space
 * needed and whether the item is a video. They are formatted into a string resource and rendered
 * as HTML. Tapping the dimmed root, pressing OK or calling hasPermissions each pop this fragment.
 */
package app.ui2;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.DialogWidthHelper;
import app.ui.util.FragmentUtils;

import com.jalralin.instashot.fragment.common.CommonFragment;

import slideshow.videomaker.music.photoslideshow.R;

public class NoEnoughSpaceFragment extends CommonFragment {

    private final String logTag = "NoEnoughSpaceDialogFragment";
    private AppCompatTextView okButton;
    private TextView contentText;
    private TextView moreInfoText;

    public NoEnoughSpaceFragment() {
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
        // Passing result as the parent without attaching lets the inflater build layout params,
        // which the params given to addView then replace.
        result.addView(inflater.inflate(getLayoutId(), result, false), params);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateContent(view, savedInstanceState);
        bindClickListeners(view);
    }

    private void populateContent(View view, Bundle savedInstanceState) {
        final boolean mIsVideo = isVideo();
        final long mSpaceNeeded = getSpaceNeeded();
        okButton = (AppCompatTextView) view.findViewById(R.id.btn_ok);
        contentText = (TextView) view.findViewById(R.id.no_enough_space_content);
        moreInfoText = (TextView) view.findViewById(R.id.more_info);
        // Two arguments go to the format: the needed space and the lowercased word for video or
        // photo. For example, Key.Space.Needed 120 with Key.Is.Video false passes 120 and the
        // lowercased photo string.
        String mText = contentText.getResources().getString(R.string.space_not_enough_content);
        mText = String.format(mText, new Object[]{mSpaceNeeded, mIsVideo ? contentText.getResources().getString(
                R.string.video).toLowerCase() : contentText.getResources().getString(R.string.photo).toLowerCase()});
        // Html.fromHtml lets the formatted resource carry markup.
        contentText.setText(Html.fromHtml(mText));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.no_enough_space_dialog;
    }

    private void bindClickListeners(final View view) {
        // The root is the dimmed full-size frame, so a tap outside the centered content closes the
        // fragment.
        view.setOnClickListener(v -> onCloseClicked(v));
        okButton.setOnClickListener(v -> onMoreInfoClicked(v));
    }


    private boolean isVideo() {
        if (getArguments() != null) {
            // If arguments exist but lack the key, getBoolean gives false; only when there are no
            // arguments at all does isVideo default to true.
            return getArguments().getBoolean("Key.Is.Video");
        }
        return true;
    }

    private long getSpaceNeeded() {
        if (getArguments() != null) {
            // Both missing arguments and a missing key yield 0.
            return getArguments().getLong("Key.Space.Needed", 0);
        }
        return 0;

    }

    private void onCloseClicked(final View view) {
        FragmentUtils.popFragment(this.activity, NoEnoughSpaceFragment.class);
    }

    private void onMoreInfoClicked(final View view) {
        FragmentUtils.popFragment(this.activity, NoEnoughSpaceFragment.class);
    }

    @Override
    public boolean hasPermissions() {
        FragmentUtils.popFragment(this.activity, NoEnoughSpaceFragment.class);
        return true;
    }



}
