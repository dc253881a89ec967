/*
 * Base for text-style fragments that share a colour header with two buttons: an eyedropper toggle
 * and a gradient-picker button. The eyedropper turns on pick mode in a lazily made
 * TimelineIndicatorView panel and, inside VideoEditActivity, hands that panel to the activity's
 * ColorSelectView. The gradient button opens a ColorPickerFragment in the bottom layout, seeded
 * with the presenter's current colours. Both paths end in onColorChanged, which passes the colours
 * to presenter.applyColors. Subclasses must call bindColorPickerHeader before any click arrives,
 * and a non-null colorSelectView marks that pick mode is attached.
 */
package app.ui3;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.mvp.view.BaseView;
import app.presenter.BaseTextStylePresenter;
import app.ui.util.FragmentUtils;
import app.ui.util.ViewBackgroundHelper;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.image.ColorPickerFragment;
import com.jalralin.instashot.fragment.image.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.image.ImageTextColorFragment;
import com.jalralin.instashot.fragment.image.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.image.ImageTextShadowFragment;
import com.jalralin.instashot.fragment.video.TimelineIndicatorView;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.instashot.widget.ColorPickerHandle;
import com.jalralin.instashot.widget.ColorPickerView;
import com.jalralin.instashot.widget.ColorSelectView;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.model2.TextEditorHelper;

import app.util.DisplayUtils;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BaseColorPickerFragment<V extends BaseView<P>, P extends BaseTextStylePresenter<V>>
        extends BaseMvpFragment<V, P>
        implements ColorPickerHandle.ColorPickerListener, View.OnClickListener,
        ColorPickerView.ColorPickerViewListener {

    protected ItemView itemView;
    private TimelineIndicatorView colorPanel;
    private int defaultColor;
    private ColorSelectView colorSelectView;
    private AppCompatImageView backColorButton;
    private AppCompatImageView gradientButton;

    /**
     * The picker gets the current colours and the bottom layout's height, or 318 dp when that
     * layout is absent. It is added under a per-subclass tag so restoreColorPicker can find it
     * again. Any exception is printed and swallowed, so a failed open leaves the screen unchanged.
     */
    private void showColorPicker() {
        try {
            int[] colors = getCurrentColors();
            Bundle bundle = new Bundle();
            bundle.putIntArray("KEY_COLOR_PICKER", colors);
            View contentLayout = activity.findViewById(R.id.bottom_layout);
            bundle.putInt("KEY_FRAGMENT_HEIGHT",
                    contentLayout == null ? DisplayUtils.dpToPx(context, 318.0F) : contentLayout.getHeight());
            ColorPickerFragment fragment = (ColorPickerFragment) Fragment.instantiate(context,
                    ColorPickerFragment.class.getName(), bundle);
            fragment.setColorPickerListener(this);
            // Adding to the back stack lets the back key close the picker. commitAllowingStateLoss
            // avoids an exception when this runs after the activity has saved its state.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                            R.anim.bottom_in, R.anim.bottom_out)
                    .add(R.id.bottom_layout, fragment, getColorPickerTag())
                    .addToBackStack(ColorPickerFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getColorPickerTag() {
        // For example, a subclass named Foo yields "…Foo|…ColorPickerFragment", so each subclass
        // owns a distinct picker tag.
        return this.getClass().getName() + "|" + ColorPickerFragment.class.getName();
    }

    /**
     * The caller is matched by its simple class name, so only those exact four fragment types get
     * their own colours. Text colour is returned as the helper's array, border and shadow colours
     * are wrapped as one-element arrays, and label colours are used only when a label type is set
     * (not -1). Every other case, including a missing helper or no shadow, falls back to white.
     */
    private int[] getCurrentColors() {
        TextEditorHelper helper = this.presenter.getEditorHelper();
        if (helper == null) {
            return new int[]{Color.WHITE};
        }
        if (this.getClass().getSimpleName().equals(ImageTextColorFragment.class.getSimpleName())) {
            return helper.getTextColor();
        }
        if (this.getClass().getSimpleName().equals(ImageTextBorderFragment.class.getSimpleName())) {
            return new int[]{helper.getBorderColor()};
        }
        if (this.getClass().getSimpleName().equals(ImageTextLabelFragment.class.getSimpleName())) {
            if (helper.getLabelType() != -1) {
                return helper.getLabelColor();
            }
        } else if (this.getClass().getSimpleName().equals(ImageTextShadowFragment.class.getSimpleName())
                && helper.hasShadow()) {
            return new int[]{helper.getShadowColor()};
        }
        return new int[]{Color.WHITE};
    }

    private void toggleBackColor() {
        // The selection state flips first, and the panel's pick mode follows it. The button's
        // straw background is reset to the default grey in both directions before pick mode is
        // entered or left.
        this.backColorButton.setSelected(!this.backColorButton.isSelected());
        this.colorPanel.setPickMode(this.backColorButton.isSelected());
        ViewBackgroundHelper.setStrawBackground(this.backColorButton, this.defaultColor);
        if (this.backColorButton.isSelected()) {
            enterColorSelect();
        } else {
            hideColorPicker();
        }
    }

    private void enterColorSelect() {
        // The presenter is told whether the host is the video editor before the item view redraws.
        // That view is refreshed again after startColorPick so both state changes show.
        this.presenter.prepareColorPick(this.activity instanceof VideoEditActivity);
        this.itemView.refresh();
        if (this.activity instanceof VideoEditActivity) {
            ((VideoEditActivity) this.activity).setColorPickingEnabled(true);
            this.colorSelectView = ((VideoEditActivity) this.activity).getColorSelectView();
        }
        // colorSelectView is set only for VideoEditActivity, so other hosts skip attaching the panel.
        if (this.colorSelectView != null) {
            this.colorSelectView.setColorSelectItem(this.colorPanel);
        }
        // No pick target is set, so a pick starts without a preset target.
        this.colorPanel.setPickTarget(null);
        this.presenter.startColorPick();
        this.itemView.refresh();
    }

    private void ensureColorPanel() {
        // The panel is made once and kept across toggles, with this fragment as its listener and
        // its indicator hidden.
        if (this.colorPanel == null) {
            this.colorPanel = new TimelineIndicatorView(this.context);
            this.colorPanel.setListener(this);
            this.colorPanel.setShowIndicator(false);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Leaving pick mode here detaches the panel from the activity's ColorSelectView and turns
        // off colour picking before the view goes away.
        this.hideColorPicker();
    }

    public void resetVideoPlayback() {
        // Only the video editor has a shared player to stop; other hosts are left alone.
        if (this.activity instanceof VideoEditActivity) {
            MediaPlayerWrapper.getInstance().stop();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.itemView = (ItemView) this.activity.findViewById(R.id.item_view);
        this.defaultColor = ContextCompat.getColor(this.context, R.color.color_515151);
        // The fragment manager may have recreated a picker fragment under this subclass's tag; its
        // listener is reattached so its colours reach this fragment again.
        this.restoreColorPicker();
    }

    public void onColorChanged(int[] colors) {
        // A single colour is doubled into a two-stop array, for example [red] becomes [red, red],
        // so applyColors always receives at least two entries.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }
        // The eyedropper button shows the picked colour only while pick mode is attached to a
        // ColorSelectView.
        if (this.colorSelectView != null) {
            ViewBackgroundHelper.setStrawBackground(this.backColorButton, colors[0]);
        }
        this.presenter.applyColors(colors);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_back_color_picker:
                this.toggleBackColor();
                break;
            case R.id.image_view_gradient_picker:
                // Eyedropper mode is closed before the gradient picker opens, so the two never run
                // at once.
                this.hideColorPicker();
                this.showColorPicker();
                break;
            default:
                break;
        }
    }

    public void onPickFinished() {
        this.hideColorPicker();
    }

    /**
     * Each step checks for its own null or host type, so this can run before the header is bound
     * or when pick mode was never entered. Clearing colorSelectView at the end stops
     * onColorChanged from tinting the button.
     */
    public void hideColorPicker() {
        if (this.backColorButton != null) {
            this.backColorButton.setSelected(false);
        }
        ViewBackgroundHelper.setStrawBackground(this.backColorButton, this.defaultColor);
        if (this.colorSelectView != null) {
            this.colorSelectView.setColorSelectItem(null);
        }
        if (this.activity instanceof VideoEditActivity) {
            ((VideoEditActivity) this.activity).setColorPickingEnabled(false);
        }
        this.colorSelectView = null;
    }

    protected void restoreColorPicker() {
        Fragment fragment = FragmentUtils.findFragmentByTag(this.activity, this.getColorPickerTag());
        if (fragment instanceof ColorPickerFragment) {
            ((ColorPickerFragment) fragment).setColorPickerListener(this);
        }
    }

    /**
     * This must be called with the header view holding both picker buttons. It registers this
     * fragment as their click listener and makes sure the panel exists before the first toggle.
     */
    protected void bindColorPickerHeader(ColorPicker colorPicker) {
        View view = colorPicker.getHeaderView();
        this.backColorButton = (AppCompatImageView) view.findViewById(R.id.image_view_back_color_picker);
        this.backColorButton.setOnClickListener(this);
        this.gradientButton = (AppCompatImageView) view.findViewById(R.id.image_view_gradient_picker);
        this.gradientButton.setOnClickListener(this);
        this.ensureColorPanel();
        ViewBackgroundHelper.setStrawBackground(this.backColorButton, this.defaultColor);
    }
}
