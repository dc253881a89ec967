/*
 * Runs a straw (eyedropper) color picker and a gradient color panel for picture-in-picture
 * editing. The straw button toggles picking mode: showColorSelectView turns on color picking in
 * VideoEditActivity and hands it the TimelineIndicatorView, and closeColorPicker undoes this and
 * re-enables interaction. The gradient button ends straw mode and pushes a ColorPickerFragment
 * with this fragment as its listener. restoreColorPickerCallback re-attaches that listener when
 * the view is recreated. Picked colors arrive in onColorChanged and go to the presenter's
 * onIndexesChanged, so subclasses must call initHeaderButtons before any click reaches onClick.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui.util.FragmentUtils;
import app.ui.util.ViewBackgroundHelper;
import app.mvp.view2.MvpView;

import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.image.ColorPickerFragment;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.instashot.widget.ColorPickerHandle;
import com.jalralin.instashot.widget.ColorPickerView;
import com.jalralin.instashot.widget.ColorSelectView;
import com.jalralin.mvp.presenter.PipBaseVideoPresenter;

import app.util.DimensionUtils;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BasePipColorPickerFragment<V extends MvpView<P>, P extends PipBaseVideoPresenter<V>>
        extends VideoBaseFragment<V, P> implements ColorPickerHandle.ColorPickerListener, ColorPickerView.ColorPickerViewListener {
    protected AppCompatImageView backColorButton;
    /**
     * Created once by initColorPicker and reused; it is the item handed to the color select view
     * while straw mode is open.
     */
    protected TimelineIndicatorView colorPicker;
    /**
     * Set from the activity when straw mode starts and set back to null by closeColorPicker, which
     * returns early while it is null.
     */
    protected ColorSelectView colorSelectView;

    @Override
    protected String getLogTag() {
        return "PipColorPickerFragment";
    }

    private AppCompatImageView gradientButton;
    /**
     * Background color for the straw button when nothing is picked, loaded from resources in
     * onViewCreated.
     */
    private int defaultColor;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_back_color_picker:
                toggleColorPicker();
                break;
            case R.id.image_view_gradient_picker:
                // Straw mode is shut before the gradient panel opens, so only one picker is active
                // at a time.
                closeColorPicker();
                openColorPickerFragment();
                break;
        }
    }

    private void showColorSelectView() {
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setColorPickingEnabled(true);
            colorSelectView = ((VideoEditActivity) activity).getColorSelectView();
        }
        colorSelectView.setColorSelectItem(colorPicker);
        colorPicker.setTarget(null);
    }

    private void initColorPicker() {
        if (colorPicker == null) {
            colorPicker = new TimelineIndicatorView(context);
            colorPicker.setListener(this);
            colorPicker.setInitialVisible(false);
        }
    }

    private void openColorPickerFragment() {
        try {
            // The presenter's indexes are passed to the panel under KEY_COLOR_PICKER.
            int[] selectedIndexes = presenter.getNoSelectionIndexes();

            Bundle args = new Bundle();
            args.putIntArray("KEY_COLOR_PICKER", selectedIndexes);
            View panelView = activity.findViewById(R.id.layout_edit_pip);
            // The panel takes the height of the PiP edit layout; if that view is not found it uses
            // 300 dp converted to pixels.
            int h = panelView != null ? panelView.getHeight() : DimensionUtils.dpToPx(context, 300.0F);
            args.putInt("KEY_FRAGMENT_HEIGHT", h);
            ColorPickerFragment fragment = (ColorPickerFragment) Fragment.instantiate(context,
                    ColorPickerFragment.class.getName(), args);
            fragment.setColorListener(this);

            // The class name is used as both tag and back stack name, and commitAllowingStateLoss
            // lets the commit go through even after the activity state has been saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.full_screen_fragment_container, fragment, ColorPickerFragment.class.getName())
                    .addToBackStack(ColorPickerFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure while building or committing the panel is only printed.
            e.printStackTrace();
        }
    }

    private void toggleColorPicker() {
        // Every later step follows the new selected state: picking mode, editing interaction, and
        // whether the select view is shown or closed.
        backColorButton.setSelected(!backColorButton.isSelected());
        colorPicker.setPicking(backColorButton.isSelected());
        ViewBackgroundHelper.setStrawBackground(backColorButton, defaultColor);
        // Other editing interaction is blocked while straw picking is on.
        setInteractionEnabled(!backColorButton.isSelected());
        // The player is paused and the preview refreshed on every toggle, on and off.
        presenter.pausePlayer();
        presenter.refresh();
        if (backColorButton.isSelected()) {
            showColorSelectView();
        } else {
            closeColorPicker();
        }
    }

    public void closeColorPicker() {
        // If straw mode was never opened there is nothing to undo, so repeated calls from
        // onResume, onDestroyView and onPickFinished return here.
        if (colorSelectView == null) {
            return;
        }
        if (backColorButton != null) {
            backColorButton.setSelected(false);
        }
        ViewBackgroundHelper.setStrawBackground(backColorButton, defaultColor);
        if (colorSelectView != null) {
            colorSelectView.setColorSelectItem(null);
            if (activity instanceof VideoEditActivity) {
                ((VideoEditActivity) activity).hideColorSelectView();
            }
        }
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).setColorPickingEnabled(false);
        }
        // Clearing this marks straw mode closed, which also stops onColorChanged from tinting the
        // straw button.
        colorSelectView = null;
        setInteractionEnabled(true);
    }

    protected void restoreColorPickerCallback() {
        // If a ColorPickerFragment is already present, for example one restored after recreation,
        // its listener is pointed at this instance.
        Fragment fragment = FragmentUtils.findFragment(activity, ColorPickerFragment.class);
        if (fragment instanceof ColorPickerFragment) {
            ((ColorPickerFragment) fragment).setColorListener(this);
        }
    }

    @Override
    public void onPickFinished() {
        closeColorPicker();
    }

    /**
     * Binds both header buttons to onClick, creates the picker if needed and paints the straw
     * button with defaultColor.
     */
    protected void initHeaderButtons(ColorPicker colorPicker) {
        View containerView = colorPicker.getHeaderView();
        backColorButton = containerView.findViewById(R.id.image_view_back_color_picker);
        backColorButton.setOnClickListener(this);
        gradientButton = containerView.findViewById(R.id.image_view_gradient_picker);
        gradientButton.setOnClickListener(this);

        initColorPicker();

        ViewBackgroundHelper.setStrawBackground(backColorButton, defaultColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Straw mode is shut when the view goes away, which also turns off color picking in the
        // activity.
        closeColorPicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also ends any straw session that was left open.
        closeColorPicker();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        defaultColor = ContextCompat.getColor(context, R.color.color_515151);
        restoreColorPickerCallback();
    }

    @Override
    public void onColorChanged(int[] indexes) {
        // A one-entry array is doubled before it reaches the presenter, so {5} becomes {5, 5}.
        if (indexes.length == 1) {
            indexes = new int[]{indexes[0], indexes[0]};
        }
        // The straw button shows the first value only while straw mode is open.
        if (colorSelectView != null) {
            ViewBackgroundHelper.setStrawBackground(backColorButton, indexes[0]);
        }
        presenter.onIndexesChanged(indexes);
    }
}
