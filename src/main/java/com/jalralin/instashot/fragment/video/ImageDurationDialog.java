/*
 * Dialog for typing an image duration in seconds. Each edit passes through EditTextFilter before
 * the confirm button state is refreshed. Confirm hides the keyboard, dismisses the dialog and
 * posts a DurationEvent carrying the parsed value. The typed text is saved to the instance-state
 * bundle and restored from it, so rotation keeps the input.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.exception.ApplyImageDurationException;

import app.report.CrashReporter;

import events.DurationEvent;

import app.theme2.Theme;

import app.util2.EditTextFilter;

import app.dialog.BaseDialogFragment;

import app.ui.KeyboardInputFragment;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class ImageDurationDialog extends KeyboardInputFragment {
    private final String stateKey  = StringDecoder.decode("", "");

    /**
     * Empty input yields the 3.0 default. Text that fails to parse is reported to CrashReporter
     * and yields NaN. For example, "2.5" gives 2.5, "" gives 3.0, and "." gives NaN.
     */
    private float parseDuration(String input) {
        float duration = 3.0f;
        try {
            duration = TextUtils.isEmpty(input) ? duration : Float.parseFloat(input);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(new ApplyImageDurationException(e));
            duration = Float.NaN;
        }
        return duration;
    }

    @Override
    public int getTitleRes() {
        return R.string.vq;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.d3;
    }

    @Override
    protected boolean isInputNotEmpty() {
        String input = inputField.getText().toString();
        float parsed = parseDuration(input);
        // Enables confirm only for non-empty text whose value is at least 0.1. NaN fails the
        // comparison, so unparsable text disables it. For example, "0.05" gives false and "0.1"
        // gives true.
        return !TextUtils.isEmpty(input) && parsed >= 0.1f && input.length() > 0;
    }

    @Override
    protected void onAfterTextChanged(Editable editable) {
        super.onAfterTextChanged(editable);

        // The filter runs before updateButtonState, so the button is judged on the filtered text.
        EditTextFilter.filterInput(inputField, editable, 4, 1);
        updateButtonState();
    }

    @Override
    protected void onCancelClicked(View v) {
        super.onCancelClicked(v);
        // A failure while hiding the keyboard or dismissing is printed and ignored, so cancelling
        // never throws.
        try {
            KeyboardUtil.hideKeyboard(inputField);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConfirmClicked(View v) {
        super.onConfirmClicked(v);
        // Same swallow-and-continue handling as cancel, so the event below is still posted even if
        // dismissal fails.
        try {
            KeyboardUtil.hideKeyboard(inputField);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read from the field after dismissal. An empty field posts the 3.0 default.
        float duration = parseDuration(inputField.getText().toString());
        lifecycleHelper.post(new DurationEvent(duration));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The current text is saved so that onViewCreated can put it back after recreation.
        bundle.putString(StringDecoder.decode("", ""), inputField.getText().toString());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (bundle != null) {
            // Restores the saved text, falling back to an empty string when the key is absent.
            // Restoring only happens when a bundle exists.
            String content = bundle.getString(StringDecoder.decode("", ""), "");
            inputField.setText(content);
        }
    }

    @Override
    protected BaseDialogFragment.DialogBuilder createBuilder(BaseDialogFragment.DialogBuilder builder) {
        return null;
    }

    @Override
    protected Theme getDimConfig() {
        // Supplies the dim/theme configuration built from Theme.alternateThemeClass.
        return Theme.ThemeFactory.create(Theme.alternateThemeClass);
    }
}
