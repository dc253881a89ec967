/*
 * Provides the shared color-editing behavior for text-item fragments, with two ways to pick a
 * color: a full picker fragment opened from a header button, and an on-canvas point marker
 * switched on and off by a toggle button. Subclasses call bindHeader with their ColorPicker, which
 * wires both header buttons to onClick and creates the marker. onClick then routes to
 * toggleColorPicker, or to hideColorSelect followed by openColorPickerFragment. The toggle's
 * selected state, the marker and colorSelectView are shared state. hideColorSelect resets them
 * when the picker closes, before the full picker opens, and when the view is destroyed. Chosen
 * colors arrive in onColorsSelected and go to the presenter.
 */
package preview;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.image.ColorPickerFragment;
import com.jalralin.instashot.fragment.image.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.image.ImageTextColorFragment;
import com.jalralin.instashot.fragment.image.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.image.ImageTextShadowFragment;
import com.jalralin.instashot.fragment.video.PointMarkerView;
import com.jalralin.instashot.widget.ColorPicker;
import com.jalralin.instashot.widget.ColorPickerView;
import com.jalralin.instashot.widget.ColorSelectView;
import com.jalralin.instashot.widget.ColorSelector;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import app.edit.model.TextModel;
import app.editor.BaseGraphicPresenter;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util.DisplayUtils;
import views.BaseView;
import app.ui4.BackgroundDrawables;
import app.ui.util.FragmentUtils;

public abstract class BaseColorPickerFragment<V extends BaseView<P>, P extends BaseGraphicPresenter<V>>
        extends BaseMvpFragment<V, P>
        implements ColorSelector.Callback,
        View.OnClickListener,
        ColorPickerView.Listener {
    /**
     * Its selected state mirrors whether on-canvas picking is active, and its background shows
     * defaultColor or the most recently picked color.
     */
    private AppCompatImageView toggleButton;
    private AppCompatImageView closeButton;
    /**
     * Created once by ensureColorPicker and reused; it is handed to colorSelectView only while
     * picking is active.
     */
    private PointMarkerView colorPicker;
    /**
     * Resolved in onViewCreated and used to repaint the toggle whenever picking is switched or
     * reset.
     */
    private int defaultColor;
    protected ItemView selectedItemView;
    /**
     * Set only by showColorSelect on a VideoEditActivity and cleared by hideColorSelect, so
     * non-null means on-canvas picking is running.
     */
    private ColorSelectView colorSelectView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedItemView = mActivity.findViewById(R.id.vf);
        defaultColor = ContextCompat.getColor(mContext, R.color.bd);

        // A picker fragment can outlive this fragment's view, so it is looked up again and pointed
        // back at this instance.
        restoreColorPicker();
    }

    @Override
    public void onPickerClosed() {
        hideColorSelect();
    }

    /**
     * Only a VideoEditActivity host stops the shared player; other hosts do nothing.
     */
    public void stopVideoPlayback() {
        if (mActivity instanceof VideoEditActivity) {
            MediaPlayerWrapper.getInstance().stop();
        }
    }

    /**
     * Uses the same tag that openColorPickerFragment adds with; if no matching ColorPickerFragment
     * exists, nothing changes.
     */
    protected void restoreColorPicker() {
        Fragment f = FragmentUtils.findFragmentByTag(mActivity, getColorPickerTag());
        if (f instanceof ColorPickerFragment) {
            ((ColorPickerFragment)f).setColorPickerListener(this);
        }
    }

    /**
     * Built from the concrete subclass name plus the picker class name, so each color fragment
     * type finds only its own picker.
     */
    private String getColorPickerTag() {
        return getClass().getName() + StringDecoder.decode("", "") + ColorPickerFragment.class.getName();
    }

    /**
     * Chooses the initial picker colors by comparing the runtime simple class name with four text
     * fragments: text colors, border color, label colors when the label type is not -1, or shadow
     * color when a shadow exists. Every other case gives {-1}: a null model, another subclass, a
     * label fragment whose label type is -1 (it falls through to the last return), or a shadow
     * fragment without a shadow.
     */
    private int[] getSelectedColors() {
        TextModel textModel = ((BaseGraphicPresenter) mPresenter).getTextModel();
        if (textModel == null) {
            return new int[]{-1};
        } else if (this.getClass().getSimpleName().equals(ImageTextColorFragment.class.getSimpleName())) {
            return textModel.getTextColor();
        } else if (this.getClass().getSimpleName().equals(ImageTextBorderFragment.class.getSimpleName())) {
            return new int[]{textModel.getBorderColor()};
        } else if (this.getClass().getSimpleName().equals(ImageTextLabelFragment.class.getSimpleName())) {
            if (textModel.getLabelType() != -1) {
                return textModel.getLabelColor();
            }
        } else if (this.getClass().getSimpleName().equals(ImageTextShadowFragment.class.getSimpleName())) {
            if (textModel.hasShadow()) {
                return new int[]{textModel.getShadowColor()};
            } else {
                return new int[]{-1};
            }
        }
        return new int[]{-1};
    }

    /**
     * The header must contain the uq and ur buttons. The marker is created here, so
     * toggleColorPicker has one to use.
     */
    protected void bindHeader(ColorPicker colorPickerView) {
        View view = colorPickerView.getHeaderView();
        this.toggleButton = view.findViewById(R.id.uq);
        this.toggleButton.setOnClickListener(this);
        this.closeButton = view.findViewById(R.id.ur);
        this.closeButton.setOnClickListener(this);
        ensureColorPicker();

        BackgroundDrawables.applyBackground(this.toggleButton, this.defaultColor);
    }

    @Override
    public void onClick(View v) {
        // uq switches on-canvas picking; ur first ends on-canvas picking, then opens the full
        // picker fragment.
        switch (v.getId()) {
            case R.id.uq:
                toggleColorPicker();
                break;
            case R.id.ur:
                hideColorSelect();
                openColorPickerFragment();
                break;
        }
    }

    /**
     * Flips the toggle, copies the new state to the marker, resets the background to defaultColor,
     * then shows or hides the select view to match.
     */
    private void toggleColorPicker() {
        boolean selected = this.toggleButton.isSelected();
        this.toggleButton.setSelected(!selected);
        this.colorPicker.setPickerSelected(this.toggleButton.isSelected());

        BackgroundDrawables.applyBackground(this.toggleButton, this.defaultColor);
        if (this.toggleButton.isSelected()) {
            showColorSelect();
        } else {
            hideColorSelect();
        }
    }

    /**
     * Clears the toggle, detaches the marker from the select view, switches VideoEditActivity out
     * of picking mode and drops colorSelectView. It runs when the picker closes, on ur, and in
     * onDestroyView.
     */
    public void hideColorSelect() {
        if (this.toggleButton != null) {
            this.toggleButton.setSelected(false);
        }

        BackgroundDrawables.applyBackground(this.toggleButton, this.defaultColor);
        if (this.colorSelectView != null) {
            this.colorSelectView.setColorSelectItem(null);
        }

        if (this.mActivity instanceof VideoEditActivity) {
            ((VideoEditActivity)this.mActivity).setColorPickingEnabled(false);
        }

        this.colorSelectView = null;
    }

    /**
     * The presenter's selection is saved and the item view refreshed before the activity enters
     * picking mode; after the marker is installed, the selection is restored and the view
     * refreshed again.
     */
    private void showColorSelect() {
        ((BaseGraphicPresenter) mPresenter).saveSelection(this.mActivity instanceof VideoEditActivity);
        selectedItemView.refresh();
        if (this.mActivity instanceof VideoEditActivity) {
            ((VideoEditActivity)this.mActivity).setColorPickingEnabled(true);
            this.colorSelectView = ((VideoEditActivity)this.mActivity).getColorSelectView();
        }

        this.colorSelectView.setColorSelectItem(this.colorPicker);
        // Clears any previous point so the marker starts without a position.
        this.colorPicker.setColorPoint(null);
        ((BaseGraphicPresenter) mPresenter).restoreSelection();
        selectedItemView.refresh();
    }

    private void ensureColorPicker() {
        if (this.colorPicker == null) {
            this.colorPicker = new PointMarkerView(mContext);
            this.colorPicker.setListener(this);
            // The marker starts disabled, with this fragment as its listener.
            this.colorPicker.setEnabledState(false);
        }
    }

    /**
     * Passes the current colors and a height in the bundle, then adds the picker into container eh
     * with a back-stack entry, so Back removes it. commitAllowingStateLoss lets the commit go
     * through even after state is saved. Any exception is printed and no picker is shown.
     */
    private void openColorPickerFragment() {
        try {
            int[] colors = getSelectedColors();

            Bundle bundle = new Bundle();
            bundle.putIntArray(StringDecoder.decode("", ""), colors);
            View bottomBarLayout = mActivity.findViewById(R.id.eh);
            // Uses the bottom bar's current height, or 318 dp converted to pixels when that view
            // is not found.
            int height = bottomBarLayout == null ? DisplayUtils.dpToPx(mContext, 318) : bottomBarLayout.getHeight();
            bundle.putInt(StringDecoder.decode("", ""), height);
            ColorPickerFragment fragment = (ColorPickerFragment) Fragment.instantiate(mContext,
                    ColorPickerFragment.class.getName(), bundle);
            fragment.setColorPickerListener(this);
            mActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.v,
                    R.anim.w,
                    R.anim.v,
                    R.anim.w)
                    .add(R.id.eh, fragment, getColorPickerTag())
                    .addToBackStack(ColorPickerFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorsSelected(int[] colors) {
        // A one-element array is doubled, for example {c} becomes {c, c}; longer arrays pass
        // through unchanged.
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }

        // The toggle takes the first color only while on-canvas picking is active.
        if (colorSelectView != null) {
            BackgroundDrawables.applyBackground(toggleButton, colors[0]);
        }

        ((BaseGraphicPresenter) mPresenter).onSizeChanged(colors);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ensures the activity leaves picking mode and the marker is detached once the view is
        // gone.
        hideColorSelect();
    }

}
