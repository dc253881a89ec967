/*
 * Base for a dialog fragment whose input card sits above a panel that tracks the soft keyboard.
 * onCreateView inflates the panel root and the card layout, binds the title, content, edit text
 * and OK and cancel buttons, and places the card above the panel. onViewCreated attaches a
 * keyboard listener and a global layout listener to the activity's content view. Both compare that
 * view's bottom with the visible window bottom to size or hide the panel, and onDestroyView
 * removes both listeners. OK is enabled only while isInputValid holds, rechecked on each text
 * change.
 */
package app.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DimensionUtils;
import app.screen.ScreenUtils;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.ResultPageActivity;
import com.jalralin.instashot.widget.kpswitch.MyKPSwitchFSPanelDialogFrameLayout;

import app.ui2.BaseDialogFragment;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class PanelDialogFragment extends BaseDialogFragment {
    protected EditText editText;
    protected FrameLayout contentContainer;
    protected TextView okButton;
    protected TextView cancelButton;
    private View contentRoot;
    private MyKPSwitchFSPanelDialogFrameLayout panelLayout;
    protected View panelContent;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    protected TextView titleView;

    public PanelDialogFragment() {
        // Built here but registered only in onViewCreated, because it reads contentRoot and
        // panelLayout, which exist only after the views are created.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleDisplayFrame = new Rect();
                contentRoot.getWindowVisibleDisplayFrame(visibleDisplayFrame);
                // The covered height at the bottom, e.g. 1920 - 1100 = 820 while the keyboard is
                // up. A value of 0 means nothing covers the content, so the panel is hidden.
                int bottom = contentRoot.getBottom() - visibleDisplayFrame.bottom;
                if (bottom == 0) {
                    panelLayout.hidePanel();
                }
                // For ResultPageActivity only, a covered bottom sets the panel height to the gap
                // plus 80 (820 gives 900) and keeps the panel hidden.
                if (bottom > 0 && activity instanceof ResultPageActivity) {
                    panelLayout.refreshPanelHeight(80 + bottom);
                    panelLayout.hidePanel();
                }
            }
        };
    }

    private View createRootView() {
        // The card is inflated first so bindViews can search it; the panel starts hidden until the
        // keyboard shows.
        panelContent = LayoutInflater.from(this.activity).inflate(getPanelLayoutId(), null, false);
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.panel_root_layout, null, false);
        this.panelLayout = inflate.findViewById(R.id.panel);
        this.panelLayout.hidePanel();
        if (inflate instanceof ViewGroup) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The content spans the full screen width, already given in pixels.
            layoutParams.width = ScreenUtils.getScreenWidth(this.appContext);
            // Rules 14 and 2 are RelativeLayout.CENTER_HORIZONTAL and ABOVE, so the card is
            // centered and stacked over the panel with a 10 dp gap.
            layoutParams.addRule(14);
            layoutParams.addRule(2, R.id.panel);
            layoutParams.bottomMargin = DimensionUtils.dpToPx(this.appContext, 10.0f);
            this.panelContent.setLayoutParams(layoutParams);
            bindViews(this.panelContent);
            // Listeners come after bindViews because they attach to the buttons and edit text it
            // finds.
            bindListeners();
            ((ViewGroup) inflate).addView(this.panelContent, 0);
        }
        return inflate;
    }

    private void onOkButtonClicked(View view) {
        onOkClicked(this.okButton);
    }

    private void onCancelButtonClicked(View view) {
        onCancelClicked(this.cancelButton);
    }

    private void attachKeyboard() {
        // Only the showing event is handled here; hiding is picked up by the global layout
        // listener, which sees a zero gap.
        this.keyboardListener = KeyboardUtil.attach(this.activity, this.panelLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                if (showing) {
                    updatePanelHeight();
                }
            }
        });
    }

    private void updatePanelHeight() {
        Rect mVisibleRect = new Rect();
        contentRoot.getWindowVisibleDisplayFrame(mVisibleRect);
        // The keyboard height is stored as is, while the panel is at least its normal height: with
        // a normal height of 600, a 700 gap gives 700 and a 400 gap gives 600.
        int bottom = contentRoot.getBottom() - mVisibleRect.bottom;
        panelLayout.setKeyboardHeight(bottom);
        this.panelLayout.refreshPanelHeight(Math.max(bottom, panelLayout.getNormalPanelHeight()));
        this.panelLayout.setVisibility(View.VISIBLE);
    }

    protected int getDefaultContentLayoutId() {
        return R.layout.base_panel_dialog_content_layout;
    }

    public int getTitleResId() {
        return 0;
    }

    protected boolean isInputValid() {
        // Whitespace-only text still counts as valid, since only a zero length fails.
        return !TextUtils.isEmpty(this.editText.getText().toString());
    }

    protected void onTextAfterChanged(Editable editable) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return createRootView();
    }

    protected void onCancelClicked(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed here so they stop measuring views whose fragment view is
        // gone.
        KeyboardUtil.detach(this.activity, this.keyboardListener);
        this.contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
    }

    /**
     * Subclasses that override this should call super, or OK stops following the text.
     */
    protected void onEditTextChanged(CharSequence charSequence, int start, int before, int count) {
        updateOkButtonState();
    }

    protected int getPanelLayoutId() {
        return R.layout.base_panel_dialog_fragment_layout;
    }

    protected void onOkClicked(View view) {
    }

    protected void setContentLayout(int layoutId) {
        // Replaces the container's children, including the default content added in bindViews.
        setContentView(LayoutInflater.from(this.activity).inflate(layoutId, null, false));
    }

    protected void setContentView(View view) {
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clickable and enabled are switched together, and the color marks the state: accent when
     * valid, subtext when not.
     */
    protected void updateOkButtonState() {
        TextView textView;
        int okTextColor;
        if (isInputValid()) {
            this.okButton.setClickable(true);
            this.okButton.setEnabled(true);
            textView = this.okButton;
            okTextColor = getDimConfig().getAccentColor();
        } else {
            this.okButton.setClickable(false);
            this.okButton.setEnabled(false);
            textView = this.okButton;
            okTextColor = getDimConfig().getSubtextColor();
        }
        textView.setTextColor(okTextColor);
    }

    protected void bindViews(View view) {
        this.okButton = view.findViewById(R.id.btn_ok);
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.titleView = view.findViewById(com.hjq.toast.R.id.title);
        this.titleView.setTextColor(getDimConfig().getTitleTextColor());
        this.contentContainer = view.findViewById(R.id.content_container);
        // The default content goes in before edit_text is looked up, so the search also covers
        // views from that content layout.
        setContentLayout(getDefaultContentLayoutId());
        this.editText = view.findViewById(R.id.edit_text);
        // A title id of 0 hides the title; subclasses return a real id to show one.
        if (getTitleResId() != 0) {
            this.titleView.setText(getTitleResId());
        } else {
            this.titleView.setVisibility(View.GONE);
        }
        this.editText.setTextColor(getDimConfig().getTextColor());
        this.editText.setBackground(ContextCompat.getDrawable(this.appContext, getDimConfig().getEditBackground()));
        this.cancelButton.setTextColor(getDimConfig().getTextColor());
        this.okButton.setTextColor(getDimConfig().getAccentColor());
        this.cancelButton.setBackgroundResource(getDimConfig().getNoCornersBackground());
        this.okButton.setBackgroundResource(getDimConfig().getNoCornersBackground());
        this.panelContent.setBackgroundResource(getDimConfig().getDialogBackground());
        // Run once here so an empty starting text leaves OK disabled before any typing.
        updateOkButtonState();
        KeyboardUtil.showKeyboard(this.editText);
    }

    protected void bindListeners() {
        okButton.setOnClickListener(view -> onOkButtonClicked(view));
        cancelButton.setOnClickListener(view -> onCancelButtonClicked(view));
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                onTextAfterChanged(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                onEditTextChanged(charSequence, start, before, count);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        attachKeyboard();
        // The activity's content view is the reference for measuring how much of the window the
        // keyboard covers.
        this.contentRoot = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        this.contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
    }

    @Override
    public int getTheme() {
        return R.style.Input_Panel_Dialog;
    }
}
