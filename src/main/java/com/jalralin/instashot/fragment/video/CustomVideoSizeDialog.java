/*
 * Lets the user type a custom video size in P between a minimum and a codec-derived maximum,
 * showing the allowed range and an estimated file size. onViewCreated reads the arguments and
 * computes the maximum, then refreshUi fills the field with the clamped recommendation. Each edit
 * re-parses the text, revalidates, and updates the hint and the OK button. OK saves the size in
 * AppPreferences and posts it as an IndexValue on the event bus; onResume closes the dialog when
 * the timeline has no clips.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.dialog.PanelDialogFragment;

import app.export3.VideoCodecUtils;
import app.export3.VideoSizeUtils;

import app.geometry.Size2;

import app.ui2.BaseDialogFragment;

import app.model.IndexValue;

import app.settings.AppPreferences;

import app.util.Logger;

import app.util3.AppUtils;
import app.util3.EventBusManager;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.common.TimelineManager;

import slideshow.videomaker.music.photoslideshow.R;

import ui.theme.DialogThemes;

public class CustomVideoSizeDialog extends PanelDialogFragment {

    /**
     * Argument value, 720 by default, used only to seed the input through clampSize.
     */
    private int recommendedSize;
    private int selectedSize;
    /**
     * Lowered to maxSize in readArguments when the codec cap falls below 120.
     */
    private int minSize = 120;
    private int maxSize = 1080;
    private int baseHeight;
    private int baseWidth;
    private int bitRate;
    private int fps;
    /**
     * False after each refreshUi and true once OK has stored a size.
     */
    private boolean customSizeApplied;

    private TimelineManager videoParams;
    private TextView fileSizeText;
    private TextView sizeRangeHint;

    public CustomVideoSizeDialog() {
        this.videoParams = TimelineManager.getInstance(this.appContext);
    }

    private void refreshUi() {
        sizeRangeHint.setText(String.format("%dP - %dP", minSize, maxSize));
        selectedSize = clampSize();
        updateFileSizeHint(isInputValid());
        editText.setText(String.valueOf(selectedSize));
        editText.selectAll();
        editText.requestFocus();
        customSizeApplied = false;
    }

    private float scaleRatio(float value) {
        return value / 640.0f;
    }

    /**
     * Caps at maxSize, then raises to minSize: with bounds 120 and 1080, 720 stays 720 and 2000
     * becomes 1080.
     */
    private int clampSize() {
        return Math.max(minSize, Math.min(recommendedSize, maxSize));
    }

    /**
     * Scales the codec's longest side by the 9:16 ratio and aligns the result to a multiple of 8;
     * a 1920 cap gives 1080. The downward-aligned value wins unless size exceeds ceilSize while
     * ceilSize is the larger of the two.
     */
    private int computeMaxSize() {
        Size2 maxSize = VideoCodecUtils.getMaxSizeCapped(appContext);
        int maxDimension = Math.max(maxSize.getWidth(), maxSize.getHeight());
        int size = (int) (maxDimension * getAspectRatio());

        double sizeValue = size;
        int ceilSize = VideoSizeUtils.alignUp(8, sizeValue);
        int floorSize = VideoSizeUtils.alignDown(8, sizeValue);
        Logger.error("VideoCustomQualityFragment",
                "size=" + size + ", ceilSize=" + ceilSize + ", floorSize=" + floorSize);

        if (ceilSize > floorSize && size > ceilSize) {
            floorSize = ceilSize;
        }
        return floorSize;
    }

    private double getAspectRatio() {
        return 0.5625;
    }

    private void readArguments() {
        if (getArguments() != null) {
            recommendedSize = getArguments().getInt("mRecommendedVideoSize", 720);
            bitRate = getArguments().getInt("mVideoBitRate", 0);
            fps = getArguments().getInt("mVideoFps", 0);
            baseWidth = getArguments().getInt("BaseVideoWidth", 0);
            baseHeight = getArguments().getInt("BaseVideoHeight", 0);
        }
        // Computed even when there are no arguments, so the allowed range always reflects the
        // codec cap.
        maxSize = computeMaxSize();
        minSize = Math.min(minSize, maxSize);
    }

    /**
     * Estimates file size in MB from the bitrate scaled by the square of the height ratio to 640,
     * plus a fixed 128 added to that bitrate, multiplied by the duration. The hint is shown only
     * when the input is valid.
     */
    private void updateFileSizeHint(boolean isValid) {
        if (isValid) {
            int alignedSize = AppUtils.roundUpTo16(selectedSize);
            float ratio = scaleRatio(alignedSize);

            float videoBitrate = bitRate * ratio * ratio + 128;
            long durationSec = videoParams.getTotalDuration() / 1000L;

            // Example: size 720 aligns to 720, giving ratio 1.125, so a bitRate of 4000000 becomes
            // 5062628. With a total duration of 60000, durationSec is 60 and the estimate is 60 *
            // 5062.628 * 0.001 / 8, about 37.97, shown as 38.0M.
            float fileSizeMb = durationSec * 0.001f * videoBitrate * 0.001f / 8.0f;
            fileSizeText.setText(String.format("%.1fM", fileSizeMb));
        }
        // INVISIBLE rather than GONE keeps the hint's space, so the layout does not jump.
        fileSizeText.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getDefaultContentLayoutId() {
        return R.layout.custom_video_size_dialog;
    }

    @Override
    public int getTitleResId() {
        return R.string.video_quality_customize;
    }

    @Override
    protected boolean isInputValid() {
        // Both bounds are inclusive.
        return selectedSize <= maxSize && selectedSize >= minSize;
    }

    @Override
    protected void onCancelClicked(View view) {
        super.onCancelClicked(view);
        KeyboardUtil.hideKeyboard(editText);
        dismiss();
        Logger.error("VideoCustomQualityFragment", "点击取消自定义视频大小");
    }

    /**
     * Empty or non-numeric text becomes 0, which fails the range check while minSize is positive,
     * so the hint hides.
     */
    @Override
    protected void onEditTextChanged(CharSequence s, int start, int before, int count) {
        String input = editText.getText().toString();
        int size;
        try {
            size = Integer.parseInt(input, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            size = 0;
        }
        selectedSize = size;
        updateFileSizeHint(isInputValid());
        updateOkButtonState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onOkClicked(View view) {
        super.onOkClicked(view);
        KeyboardUtil.hideKeyboard(editText);
        // Parses the text again rather than using selectedSize; non-numeric text is stored as 0.
        String input = editText.getText().toString();
        int size;
        try {
            size = Integer.parseInt(input, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            size = 0;
        }
        AppPreferences.setCustomVideoSize(appContext, size);
        customSizeApplied = true;
        dismiss();
        float ratio = scaleRatio(size);
        // Rescales the base values by size / 640: size 1280 doubles the width and height and
        // quadruples the bitrate.
        baseWidth = Math.round(baseWidth * ratio);
        baseHeight = Math.round(baseHeight * ratio);
        bitRate = (int) (bitRate * (ratio * ratio));
        EventBusManager.getInstance().post(new IndexValue(size));
        Logger.error("VideoCustomQualityFragment", "点击OK，自定义视频大小：" + size);
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        fileSizeText = root.findViewById(R.id.text_video_file_size);
        sizeRangeHint = root.findViewById(R.id.video_size_range_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing timeline or zero clips leaves nothing to estimate, so the dialog closes.
        if (videoParams == null || videoParams.getClipCount() <= 0) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before refreshUi, because refreshUi formats and clamps against
        // minSize and maxSize.
        readArguments();
        refreshUi();
    }

    @Override
    protected BaseDialogFragment.DialogLayoutBuilder buildLayout(BaseDialogFragment.DialogLayoutBuilder builder) {
        return null;
    }

    @Override
    protected DialogThemes getDimConfig() {
        return DialogThemes.ThemeFactory.create(DialogThemes.DEFAULT_THEME);
    }
}
