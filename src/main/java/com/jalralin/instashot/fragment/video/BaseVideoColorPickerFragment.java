/*
 * Lets the user pick colors for the video, either by tapping a sample marker over the preview or
 * by opening a full ColorPickerFragment, and sends the chosen colors to the presenter.
 * bindHeaderView wires the two header buttons. onClick routes R.id.uq to the toggle that shows or
 * hides the on-preview sampler, and R.id.ur to opening the picker fragment. While sampling is on,
 * colorSelectView is borrowed from a VideoEditActivity host. hideColorPicker sets it back to null,
 * and onResume, onDestroyView and picker dismissal all call it. Subclasses must call
 * bindHeaderView before clicks arrive, since both click paths use pickerButton.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.image.ColorPickerFragment;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.instashot.widget.ColorPickerView;
import com.jalralin.mvp.presenter.BaseVideoPresenter;

import app.util.DimensionUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.ui4.BackgroundDrawables;
import app.ui4.FragmentUtils;
import app.mvp.view.BaseMvpView;

public abstract class BaseVideoColorPickerFragment<V extends BaseMvpView<P>, P extends BaseVideoPresenter<V>>
        extends BaseTimelineFragment<V, P>
        implements com.jalralin.instashot.widget.ColorPaletteView.OnPaletteListener,
        ColorPickerView.OnColorChangedListener {

    private AppCompatImageView secondaryButton;

    /**
     * Background that pickerButton gets whenever it is not showing a sampled color. It is read
     * from resources in onViewCreated, so it is 0 before that runs.
     */
    private int normalColor;

    /**
     * Non-null only while on-preview sampling is active, so it also serves as the flag that
     * onColorSelected and hideColorPicker check.
     */
    protected com.jalralin.instashot.widget.ColorSelectView colorSelectView;

    /**
     * Marker handed to colorSelectView while sampling. initColorSelectItem creates it once, with
     * this fragment as its listener, and it is reused across show and hide cycles.
     */
    protected PointMarkerView colorSelectItem;

    protected AppCompatImageView pickerButton;

    /**
     * A single color is duplicated into a pair, so the presenter always gets at least two entries:
     * {c} becomes {c, c}. While sampling is active, the picker button is also tinted with the
     * first color.
     */
    @Override
    public void onColorSelected(int[] selection) {
        if (selection.length == 1) {
            selection = new int[]{selection[0], selection[0]};
        }
        if (colorSelectView != null) {
            BackgroundDrawables.applyBackground(pickerButton, selection[0]);
        }

        ((BaseVideoPresenter) presenter).applySelection(selection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        normalColor = ContextCompat.getColor(appContext, R.color.bd);
        attachColorPickerListener();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uq:
                toggleSelected();
                break;
            case R.id.ur:
                hideColorPicker();
                openColorPickerFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Flips sampling mode. The marker follows the button's new selected state, the button
     * background resets to normalColor, and video readiness is switched off while sampling.
     * Playback is paused and the preview refreshed before the sampler is shown or hidden.
     */
    private void toggleSelected() {
        boolean selected = pickerButton.isSelected();
        pickerButton.setSelected(!selected);
        colorSelectItem.setSelected(pickerButton.isSelected());
        BackgroundDrawables.applyBackground(pickerButton, normalColor);
        setVideoReady(!pickerButton.isSelected());

        ((BaseVideoPresenter) presenter).pausePlayback();
        ((BaseVideoPresenter) presenter).refreshPreview();

        if (pickerButton.isSelected()) {
            showColorPicker();
        } else {
            hideColorPicker();
        }
    }

    /**
     * Returns at once when sampling is not active, so repeated calls from onResume, onDestroyView
     * and dismissal do nothing. Otherwise it deselects and untints the button and detaches the
     * marker. It then asks a VideoEditActivity host to hide its select view and disable color
     * picking, clears colorSelectView and marks the video ready again.
     */
    public void hideColorPicker() {
        if (colorSelectView == null) {
            return;
        }
        if (pickerButton != null) {
            pickerButton.setSelected(false);
        }
        BackgroundDrawables.applyBackground(pickerButton, normalColor);
        if (colorSelectView != null) {
            colorSelectView.setColorSelectItem(null);
            if (hostActivity instanceof VideoEditActivity) {
                ((VideoEditActivity) hostActivity).hideColorSelectView();
            }
        }

        if (hostActivity instanceof VideoEditActivity) {
            ((VideoEditActivity) hostActivity).setColorPickingEnabled(false);
        }

        colorSelectView = null;
        setVideoReady(true);
    }

    /**
     * Enables picking on a VideoEditActivity host and borrows its select view. It then attaches
     * the marker and clears the marker's current item, so it starts with no previous point.
     */
    private void showColorPicker() {
        if (hostActivity instanceof VideoEditActivity) {
            ((VideoEditActivity) hostActivity).setColorPickingEnabled(true);
            colorSelectView = ((VideoEditActivity) hostActivity).getColorSelectView();
        }

        colorSelectView.setColorSelectItem(colorSelectItem);

        colorSelectItem.setCurrentItem(null);
    }

    @Override
    public void onColorPickerDismissed() {
        hideColorPicker();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideColorPicker();
    }

    @Override
    public void onResume() {
        // Any sampling session is ended on resume, so the fragment comes back with the sampler
        // hidden.
        super.onResume();
        hideColorPicker();
    }

    @Override
    protected String getLogTag() {
        return StringDecoder.decode("", "");
    }

    /**
     * Both header buttons send their clicks to onClick. The marker is created here if needed, so
     * toggleSelected can use it once this has run.
     */
    protected void bindHeaderView(ColorPicker colorPickerView) {
        View headerView = colorPickerView.getHeaderView();
        pickerButton = headerView.findViewById(R.id.uq);
        pickerButton.setOnClickListener(this);
        secondaryButton = headerView.findViewById(R.id.ur);
        secondaryButton.setOnClickListener(this);
        initColorSelectItem();
        BackgroundDrawables.applyBackground(pickerButton, normalColor);
    }

    private void initColorSelectItem() {
        if (colorSelectItem == null) {
            colorSelectItem = new PointMarkerView(appContext);
            colorSelectItem.setListener(this);
            colorSelectItem.setVisible(false);
        }
    }

    /**
     * Adds a ColorPickerFragment into R.id.r9 on the back stack, passing the presenter's default
     * selection and a bottom padding. The padding is the current height of the host's R.id.x2
     * view, or 300 dp in pixels when that view is absent. commitAllowingStateLoss lets the add go
     * through even after state is saved. Any exception is printed, and the picker then does not
     * open.
     */
    private void openColorPickerFragment() {
        try {
            int[] selection = ((BaseVideoPresenter) presenter).getDefaultSelection();
            Bundle args = new Bundle();
            args.putIntArray(StringDecoder.decode("", ""), selection);
            int paddingBottom;
            View repeatButton = hostActivity.findViewById(R.id.x2);
            if (repeatButton != null) {
                paddingBottom = repeatButton.getHeight();
            } else {
                paddingBottom = DimensionUtils.dpToPx(appContext, 300.0F);
            }
            args.putInt(StringDecoder.decode("", ""), paddingBottom);
            ColorPickerFragment fragment = (ColorPickerFragment) Fragment.instantiate(appContext,
                    ColorPickerFragment.class.getName(), args);
            fragment.setColorPickerListener(this);
            hostActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                    .add(R.id.r9, fragment, ColorPickerFragment.class.getName())
                    .addToBackStack(ColorPickerFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes this fragment the listener of any ColorPickerFragment already active in the host, so a
     * picker that was open before this view was created still reports its colors here.
     */
    protected void attachColorPickerListener() {
        Fragment fragment = FragmentUtils.findActiveFragment(hostActivity, ColorPickerFragment.class);
        if (fragment instanceof ColorPickerFragment) {
            ((ColorPickerFragment) fragment).setColorPickerListener(this);
        }
    }

}
