/*
 * Abstract dialog fragment for text input that sits above a keyboard panel. onCreateView inflates
 * the input layout and places it above the panel. It then binds the views, colours and listeners
 * and asks for the soft keyboard. onViewCreated attaches a keyboard-showing listener and a global
 * layout listener on the activity's content view. These resize or hide the panel from the measured
 * keyboard height, and onDestroyView removes both. Subclasses override the title, the layouts and
 * the confirm, cancel and text-change hooks. The confirm button is enabled only while the input is
 * not empty.
 */
package app.ui;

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

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.VideoToolActivity;

import com.jalralin.instashot.widget.kpswitch.MyKPSwitchFSPanelDialogFrameLayout;

import app.util.DisplayUtils;

import app.dialog.BaseDialogFragment;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class KeyboardInputFragment extends BaseDialogFragment {

    @Override
    public int getTheme() {
        return R.style.KeyboardInputDialogTheme;
    }

    protected TextView confirmButton;
    protected TextView cancelButton;
    protected TextView titleView;
    protected EditText inputField;
    protected FrameLayout contentContainer;

    /**
     * Holds the activity's content view, not this fragment's root. It is set in onViewCreated and
     * read by both keyboard-height measurements.
     */
    private View rootView;

    private MyKPSwitchFSPanelDialogFrameLayout keyboardPanel;

    /**
     * Kept from KeyboardUtil.attach so onDestroyView can detach the same listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHandle;

    protected View contentView;


    protected int getLayoutRes() {
        return R.layout.dialog_keyboard_input;
    }

    /**
     * contentView must be inflated first, because bindViews sets its background. Views must be
     * bound before bindListeners adds listeners to them.
     */
    private View createRootView() {
        contentView = LayoutInflater.from(activity).inflate(getLayoutRes(),null, false);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_keyboard_panel,null,false);
        keyboardPanel = root.findViewById(R.id.keyboard_panel);
        // The panel starts hidden and is shown only once the keyboard reports that it is showing.
        keyboardPanel.hidePanel();
        // If the panel layout's root is not a ViewGroup, nothing is bound and the button and input
        // fields stay null.
        if (root instanceof ViewGroup) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = DisplayUtils.getScreenWidth(localizedContext);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Anchoring the content above the panel keeps it directly over the keyboard area, with
            // a 10 dp margin below.
            params.addRule(RelativeLayout.ABOVE, R.id.keyboard_panel);
            params.bottomMargin = DisplayUtils.dpToPx(localizedContext, 10.0F);
            contentView.setLayoutParams(params);
            bindViews(contentView);
            bindListeners();
            ((ViewGroup) root).addView(contentView, 0);
        }

        return root;
    }

    /**
     * The clicked view is ignored, and the hook always receives confirmButton.
     */
    private void handleConfirm(View view) {
        onConfirmClicked(confirmButton);
    }

    private void handleCancel(View view) {
        onCancelClicked(cancelButton);
    }

    protected void onAfterTextChanged(Editable editable) {
    }

    /**
     * Every text change re-evaluates the confirm button. An override that skips super loses that
     * update.
     */
    protected void onInputTextChanged(CharSequence  charSequence, int start, int before, int count) {
        updateButtonState();
    }

    protected void onCancelClicked(View v) {
    }

    /**
     * Zero means no title, and bindViews then hides the title view.
     */
    public int getTitleRes() {
        return 0;
    }

    protected void onConfirmClicked(View v) {
    }

    protected int getContentLayoutRes() {
        return R.layout.input_dialog_content;
    }


    protected void setContentLayout(int res) {
        setContentView(LayoutInflater.from(activity).inflate(res,null,false));
    }

    /**
     * The parameter shadows the contentView field, which stays unchanged. contentContainer must
     * already be bound, or this throws.
     */
    protected void setContentView(View contentView) {
        contentContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentContainer.addView(contentView,params);
    }


    /**
     * Enabled uses the hint colour and disabled uses the disabled-text colour. This runs at bind
     * time and on every text change.
     */
    protected void updateButtonState() {
        if (isInputNotEmpty()) {
            confirmButton.setClickable(true);
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getDimConfig().getHintColor());
        } else {
            confirmButton.setClickable(false);
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(getDimConfig().getSubtitleColor());
        }
    }


    /**
     * setContentLayout runs before inputField is looked up, so the lookup also finds an input
     * field inside the content layout placed in the container.
     */
    protected void bindViews(View root) {
        confirmButton = root.findViewById(R.id.btn_confirm);
        cancelButton = root.findViewById(R.id.btn_cancel);
        titleView = root.findViewById(com.hjq.toast.R.id.title);
        titleView.setTextColor(getDimConfig().getTitleColor());
        contentContainer = root.findViewById(R.id.content_container);
        setContentLayout(getContentLayoutRes());
        inputField = root.findViewById(R.id.input_field);

        if (getTitleRes() != 0) {
            titleView.setText(getTitleRes());
        } else {
            titleView.setVisibility(View.GONE);
        }
        inputField.setTextColor(getDimConfig().getBorderColor());
        inputField.setBackground(ContextCompat.getDrawable(localizedContext,getDimConfig().getLogoResId()));
        cancelButton.setTextColor(getDimConfig().getAccentColor());
        confirmButton.setTextColor(getDimConfig().getHintColor());
        cancelButton.setBackgroundResource(getDimConfig().getPlaceholderResId());
        confirmButton.setBackgroundResource(getDimConfig().getPlaceholderResId());
        contentView.setBackgroundResource(getDimConfig().getBackgroundResId());
        // Runs only after inputField is assigned. With empty text, the confirm button starts
        // disabled.
        updateButtonState();
        KeyboardUtil.showKeyboard(inputField);
    }

    protected boolean isInputNotEmpty() {
        return !TextUtils.isEmpty(inputField.getText().toString());
    }

    protected void bindListeners() {
        confirmButton.setOnClickListener(this::handleConfirm);
        cancelButton.setOnClickListener(this::handleCancel);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                onInputTextChanged(charSequence, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onAfterTextChanged(editable);
            }
        });
    }

    /**
     * The keyboard height is the root's bottom minus the visible frame's bottom. For example, 2000
     * − 1200 gives 800. The panel is refreshed to at least its normal height, so a small
     * measurement never shrinks it below that height.
     */
    private void adjustPanelHeight() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int bottom = rootView.getBottom();
        int my = bottom - rect.bottom;
        keyboardPanel.setKeyboardHeight(my);
        keyboardPanel.refreshPanelHeight(Math.max(my, keyboardPanel.getNormalPanelHeight()));
        keyboardPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every layout pass of the activity's content view. A zero gap means the keyboard is
     * closed, so the panel is hidden.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int bottom = rootView.getBottom();
            // Height of the window area covered by the soft keyboard
            int my = bottom - rect.bottom;
            if (my == 0) {
                keyboardPanel.hidePanel();
            }
            if (my > 0) {
                // Only under VideoToolActivity is the panel resized, to the measured height plus
                // 80, and then hidden.
                if (activity instanceof VideoToolActivity) {
                    keyboardPanel.refreshPanelHeight(my + 80);
                    keyboardPanel.hidePanel();
                }
            }
        }
    };

    private void attachKeyboardListener() {
        keyboardHandle = KeyboardUtil.attach(activity, keyboardPanel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    adjustPanelHeight();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachKeyboardListener();
        rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtil.detach(activity,keyboardHandle);
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
