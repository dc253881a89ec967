/*
 * Dialog with a numeric input field that shows the allowed range and an estimated size in MB while
 * the user types. On view creation it reads saved values from arguments, computes the upper bound
 * from the device's capped size times 0.5625 aligned to 8, clamps the initial value into range and
 * fills the field. Each edit reparses the text, hides the estimate when the value is out of range
 * and updates the confirm button. Confirm stores the value in AppPrefs, rescales the saved fields,
 * dismisses and posts a ResolutionChangedEvent. On resume the dialog closes itself when the
 * timeline has no clips.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.common.TimelineManager;

import app.util.AppLog;

import app.theme2.Theme;

import app.util2.AppUtils;
import app.util2.EventBusHelper;

import app.dialog.BaseDialogFragment;

import app.ui.KeyboardInputFragment;

import app.project2.DeviceSizeHelper;
import app.project2.ResolutionHelper;

import app.export.AppPrefs;

import geometry.IntSize;

import events.ResolutionChangedEvent;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoResolutionFragment extends KeyboardInputFragment {

    public static final String TAG = StringDecoder.decode("", "");

    private TextView bitrateText;
    private TextView rangeText;

    /**
     * Resolved when the fragment is constructed, through the inherited localizedContext.
     */
    private TimelineManager videoFileInfo = TimelineManager.getInstance(localizedContext);

    private boolean inputDirty;

    /**
     * Starting bounds; loadSavedState replaces maxValue with the device-derived value and lowers
     * minValue if needed.
     */
    private int minValue = 120;
    private int maxValue = 1080;
    private int savedMaxSize;
    private int savedBitrate;
    private int savedCropX;
    private int savedWidth;
    private int savedHeight;
    private int currentValue;

    @Override
    public int getTitleRes() {
        return R.string.vq;
    }

    /**
     * For example, with range 120..1080, 720 stays 720, 2000 becomes 1080 and 50 becomes 120.
     */
    private int clampedValue() {
        return Math.max(minValue, Math.min(savedMaxSize, maxValue));
    }

    private double aspectRatio() {
        return 0.5625;
    }

    @Override
    protected BaseDialogFragment.DialogBuilder createBuilder(BaseDialogFragment.DialogBuilder builder) {
        return null;
    }

    private int computeMaxSize() {
        IntSize cap = DeviceSizeHelper.getCappedSize(localizedContext);
        int base = Math.max(cap.getWidth(), cap.getHeight());
        double ratio = aspectRatio();
        // For example, a capped size of 1280x720 gives base 1280 and scaled 720.
        int scaled = (int) (base * ratio);
        int alignedHigh = ResolutionHelper.alignUp(8, scaled);
        int alignedLow = ResolutionHelper.alignDown(8, scaled);
        AppLog.error(TAG, StringDecoder.decode("", "") + scaled + StringDecoder.decode("", "") + alignedHigh + StringDecoder.decode("", "") + alignedLow);
        // alignedHigh is chosen only when it exceeds alignedLow and is still below scaled;
        // otherwise alignedLow is used.
        return alignedHigh > alignedLow && scaled > alignedHigh ? alignedHigh : alignedLow;
    }


    private float normalizeWidth(float v) {
        // Scale factor relative to 640; for example, 1280 gives 2.0.
        return v / 640f;
    }

    private void loadSavedState() {
        if (getArguments() != null) {
            // Keys that are missing give 720 for the size and 0 for the rest. Without any
            // arguments savedMaxSize stays 0, so clampedValue yields minValue.
            savedMaxSize = getArguments().getInt(StringDecoder.decode("", ""), 720);
            savedBitrate = getArguments().getInt(StringDecoder.decode("", ""), 0);
            savedCropX = getArguments().getInt(StringDecoder.decode("", ""), 0);
            savedWidth = getArguments().getInt(StringDecoder.decode("", ""), 0);
            savedHeight = getArguments().getInt(StringDecoder.decode("", ""), 0);
        }
        maxValue = computeMaxSize();
        // Keeps the range from inverting when the device bound is below 120.
        minValue = Math.min(minValue, maxValue);
    }

    /**
     * Estimate: norm is the rounded value over 640, and bitrate is savedBitrate*norm² + 128. For
     * example, savedBitrate 1000 at 1280 gives 4128, and 10 duration units give 10*4128*0.001/8 ≈
     * 5.16. INVISIBLE keeps the label's space in the layout.
     */
    private void updateBitrateText(boolean enable) {
        if (enable) {
            int w = AppUtils.roundUpTo16(currentValue);
            float norm = normalizeWidth(w);
            long durationMs = videoFileInfo.getTotalDuration() / 1000L;
            float durationM = durationMs * 0.001f;
            int base = 128;
            float totalBitrate = savedBitrate * norm * norm + base;
            float MB = durationM * totalBitrate * 0.001f / 8f;
            bitrateText.setText(String.format(StringDecoder.decode("", ""), MB));
        }
        bitrateText.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshUi() {
        rangeText.setText(String.format(StringDecoder.decode("", ""), minValue, maxValue));
        // currentValue must be set before updateBitrateText, which reads it both for the range
        // check and for the estimate.
        currentValue = clampedValue();
        updateBitrateText(isInputNotEmpty());
        inputField.setText(String.valueOf(currentValue));
        inputField.selectAll();
        inputField.requestFocus();
        inputDirty = false;
    }

    @Override
    protected boolean isInputNotEmpty() {
        int x = currentValue;
        return x <= maxValue && x >= minValue;
    }

    @Override
    protected void onCancelClicked(View view) {
        super.onCancelClicked(view);
        KeyboardUtil.hideKeyboard(inputField);
        dismiss();
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    @Override
    protected void onInputTextChanged(CharSequence seq, int start, int before, int after) {
        String textStr = inputField.getText().toString();
        int value;
        try {
            value = Integer.parseInt(textStr, 10);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            value = 0;
        }
        currentValue = value;
        updateBitrateText(isInputNotEmpty());
        updateButtonState();
    }

    @Override
    protected void onConfirmClicked(View view) {
        super.onConfirmClicked(view);
        KeyboardUtil.hideKeyboard(inputField);
        String textStr = inputField.getText().toString();
        int value;
        try {
            value = Integer.parseInt(textStr, 10);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            value = 0;
        }
        AppPrefs.setLayerCount(localizedContext, value);
        inputDirty = true;
        dismiss();
        // Saved width and height scale by value/640, and the bitrate by its square. For example,
        // 1280 turns 1000x500 into 2000x1000 and multiplies the bitrate by 4.
        float mult = normalizeWidth(value);
        int w = savedWidth;
        int h = savedHeight;
        savedWidth = Math.round(w * mult);
        savedHeight = Math.round(h * mult);
        savedBitrate = (int) (savedBitrate * (mult * mult));
        EventBusHelper.getInstance().postEvent(new ResolutionChangedEvent(value));
        AppLog.error(TAG, StringDecoder.decode("", "") + value);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.b_;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        bitrateText = rootView.findViewById(R.id.adz);
        rangeText = rootView.findViewById(R.id.ajb);
    }

    @Override
    protected Theme getDimConfig() {
        return Theme.ThemeFactory.create(Theme.alternateThemeClass);
    }

    @Override
    public void onResume() {
        super.onResume();
        TimelineManager manager = videoFileInfo;
        // Closes the dialog when there is no timeline or it holds no clips.
        if (manager == null || manager.getClipCount() <= 0) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Saved state must load first, because refreshUi reads the range and savedMaxSize.
        loadSavedState();
        refreshUi();
    }

}
