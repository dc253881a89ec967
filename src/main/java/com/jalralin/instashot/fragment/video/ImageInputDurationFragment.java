/*
 * Dialog panel for typing an image duration as a decimal number. On every edit the text is
 * filtered and the OK button state is refreshed from isInputValid, which needs a parsed value of
 * at least 0.1. The typed text is kept across recreation through the saved-instance bundle. OK
 * hides the keyboard, dismisses the dialog and posts the parsed value as a FloatValue through
 * analyticsHelper. Cancel only hides the keyboard and dismisses.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.exception.ApplyImageDurationException;

import app.analytics2.ToastUtils2;
import app.dialog.PanelDialogFragment;
import app.model.FloatValue;
import app.ui2.BaseDialogFragment;
import ui.theme.DialogThemes;
import app.util3.DecimalInputFilter;

import slideshow.videomaker.music.photoslideshow.R;

public class ImageInputDurationFragment extends PanelDialogFragment {
    private final String tag = "ImageInputDurationFragment";

    @Override
    protected BaseDialogFragment.DialogLayoutBuilder buildLayout(BaseDialogFragment.DialogLayoutBuilder builder) {
        return null;
    }

    @Override
    protected int getDefaultContentLayoutId() {
        return R.layout.fragment_input_image_duration_layout;
    }

    @Override
    protected DialogThemes getDimConfig() {
        return DialogThemes.ThemeFactory.create(DialogThemes.DEFAULT_DIM);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onViewCreated.
        outState.putString("mDurationEditText", editText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key restores empty text, which keeps OK disabled.
            editText.setText(savedInstanceState.getString("mDurationEditText", ""));
        }
    }

    @Override
    protected boolean isInputValid() {
        String durationText = editText.getText().toString();
        float duration = parseDuration(durationText);
        // Worked cases: "0.05" parses but fails, "0.1" passes, and unparseable text gives NaN,
        // which fails because NaN >= 0.1 is false; empty text fails the isEmpty check even though
        // it parses to 2.0.
        return !TextUtils.isEmpty(durationText) && duration >= 0.1f && durationText.length() > 0;
    }

    @Override
    protected void onTextAfterChanged(Editable s) {
        super.onTextAfterChanged(s);
        DecimalInputFilter.filterDecimalDigits(editText, s, 4, 1);
        // Runs after filtering, so the button state reflects the filtered text.
        updateOkButtonState();
    }

    private float parseDuration(String durationText) {
        if (TextUtils.isEmpty(durationText)) {
            // Empty text falls back to 2.0 seconds; unparseable text yields NaN, which
            // isInputValid rejects, and parse failures are also reported.
            return 2.0f;
        }
        try {
            return Float.parseFloat(durationText);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.logException(new ApplyImageDurationException(e));
            return Float.NaN;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.video_quality_customize;
    }

    @Override
    protected void onOkClicked(View v) {
        super.onOkClicked(v);
        // Keyboard and dismiss failures are only printed, so the value below is still posted.
        try {
            KeyboardUtil.hideKeyboard(editText);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text is read after dismiss; an empty field posts 2.0 and an unparseable one posts
        // NaN.
        float duration = parseDuration(editText.getText().toString());
        analyticsHelper.post(new FloatValue(duration));
    }

    @Override
    protected void onCancelClicked(View v) {
        super.onCancelClicked(v);
        try {
            KeyboardUtil.hideKeyboard(editText);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
