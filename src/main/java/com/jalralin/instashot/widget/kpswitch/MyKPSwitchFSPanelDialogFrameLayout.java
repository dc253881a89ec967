package com.jalralin.instashot.widget.kpswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelFrameLayout;

/**
 * The panel under a dialog's input field that takes the soft keyboard's place: it remembers the
 * last measured keyboard height, can be resized to a given height and hidden.
 */
public class MyKPSwitchFSPanelDialogFrameLayout extends KPSwitchFSPanelFrameLayout {

    private int keyboardHeight;

    public MyKPSwitchFSPanelDialogFrameLayout(Context context) {
        super(context);
    }

    public MyKPSwitchFSPanelDialogFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyKPSwitchFSPanelDialogFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * The last keyboard height measured, or the library's saved valid panel height before any.
     */
    public int getNormalPanelHeight() {
        return keyboardHeight > 0 ? keyboardHeight : KeyboardUtil.getValidPanelHeight(getContext());
    }

    public void refreshPanelHeight(int height) {
        refreshHeight(height);
    }

    public void hidePanel() {
        setVisibility(View.GONE);
    }
}
