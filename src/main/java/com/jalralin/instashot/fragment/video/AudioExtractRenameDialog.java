/*
 * Runs a rename dialog for extracted audio: the user types a name and, when the import type
 * argument is negative, picks a Music or Effect tab whose selection sets the type. On OK,
 * buildAudioInfo combines type and name and appends a numeric suffix when a file for that name
 * already exists in the type's extract folder. The name is then checked for emoji, punctuation and
 * blank input. A valid result closes the dialog; an invalid one is dropped with a toast and the
 * dialog stays open. Whatever audioInfo holds when the fragment is destroyed, including null after
 * cancel, is posted through analyticsHelper inside a MediaHolder.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.model.MediaHolder;

import app.dialog.PanelDialogFragment;

import app.ui2.BaseDialogFragment;

import app.util.StringUtils2;

import app.util3.AppUtils;
import app.util3.FileUtils;
import app.util3.ToastHelper;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.common.ItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import app.tools.MapUtils;

import slideshow.videomaker.music.photoslideshow.R;

import ui.theme.DialogThemes;

public class AudioExtractRenameDialog extends PanelDialogFragment {

    /**
     * Null until a valid OK; reset to null when the name fails validation.
     */
    private ItemInfo audioInfo;
    /**
     * Read from the arguments with 0 as the default; a negative value shows the tab chooser.
     */
    private int importType;
    private RelativeLayout btnMusic;
    private RelativeLayout btnEffect;
    private AppCompatTextView typeTitle;
    private Map<View, ColorPair> tabColors = new HashMap<>();

    private static class ColorPair {
        int foregroundColor;
        int backgroundColor;

        ColorPair(int fg, int bg) {
            this.foregroundColor = fg;
            this.backgroundColor = bg;
        }
    }

    /**
     * Bound to the Music tab: selects it and deselects Effect, recoloring the children of both.
     */
    private void onOkButtonClicked(View view) {
        setTabSelected(btnEffect, false);
        setTabSelected(btnMusic, true);
    }

    /**
     * Bound to the Effect tab; the mirror of onOkButtonClicked.
     */
    private void onCancelButtonClicked(View view) {
        setTabSelected(btnEffect, true);
        setTabSelected(btnMusic, false);
    }

    /**
     * Both tabs use #555555 as foreground and #FFFFFF as background. tabColor picks the background
     * for a selected tab, so a selected tab's icon and text turn white and an unselected tab's
     * turn grey.
     */
    private List<View> initTabColors() {
        List<View> tabs = Arrays.asList(btnMusic, btnEffect);
        tabColors.put(btnMusic, new ColorPair(Color.parseColor("#555555"), Color.parseColor("#FFFFFF")));
        tabColors.put(btnEffect, new ColorPair(Color.parseColor("#555555"), Color.parseColor("#FFFFFF")));
        return tabs;
    }

    private void postRenameEvent(ItemInfo info) {
        MediaHolder holder = new MediaHolder();
        holder.info = info;
        analyticsHelper.post(holder);
    }

    private int readImportType() {
        if (getArguments() != null) {
            return getArguments().getInt("Key_Extract_Audio_Import_Type", 0);
        }
        return 0;
    }

    /**
     * Files are stored under the folder for the chosen type as the base64 of the name plus .mp4.
     * The suffix is added before validation, so the name that gets checked may already carry it.
     */
    private ItemInfo buildAudioInfo() {
        ItemInfo info = new ItemInfo();
        info.value = currentTabType();
        info.name = editText.getText().toString();

        String path = AppUtils.getAudioExtractDir(appContext, info.value) + "/"
                + AppUtils.base64Encode(info.name) + ".mp4";
        if (FileUtils.exists(path)) {
            info.name = makeUniqueName(info);
        }
        return info;
    }

    /**
     * Pads single-digit indexes to two places: with the name song, index 3 gives song_03 and index
     * 12 gives song_12.
     */
    private String makeUniqueName(ItemInfo info) {
        int idx = nextFileIndex(info);
        if (idx < 10) {
            return String.format(Locale.ENGLISH, info.name + "_0%d", idx);
        }
        return String.format(Locale.ENGLISH, info.name + "_%d", idx);
    }

    /**
     * With either tab visible, a selected Music tab means 0 and anything else means 1; with both
     * tabs hidden, the import type argument decides.
     */
    private int currentTabType() {
        return (btnMusic.getVisibility() == View.VISIBLE || btnEffect.getVisibility() == View.VISIBLE)
                ? (btnMusic.isSelected() ? 0 : 1)
                : importType;
    }

    /**
     * Views not registered in tabColors fall back to foreground #FFFFFF and background #555555.
     */
    private int tabColor(ViewGroup tab, boolean selected) {
        ColorPair defaultColors = new ColorPair(Color.parseColor("#FFFFFF"), Color.parseColor("#555555"));
        if (tabColors.containsKey(tab)) {
            defaultColors = MapUtils.getOrDefault(tabColors, tab, defaultColors);
        }
        return selected ? defaultColors.backgroundColor : defaultColors.foregroundColor;
    }

    /**
     * Matches two surrogate-pair ranges and the U+2600 to U+27FF block; the pattern is compiled
     * again on every call.
     */
    private boolean containsEmoji(String str) {
        String pattern = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return p.matcher(str).find();
    }

    /**
     * True only for a name that is exactly one space or that contains a line break.
     */
    private boolean isBlankName(String name) {
        return " ".equals(name) || name.contains("\n");
    }

    /**
     * Covers ASCII and full-width punctuation but not underscore or hyphen, so a suffix such as
     * _03 from makeUniqueName passes.
     */
    private boolean containsSpecialChars(String str) {
        String pattern = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(pattern);
        return p.matcher(str).find();
    }

    /**
     * listFiles returns null for a missing or unreadable folder; that case becomes an empty list.
     */
    private List<File> listAudioFiles(String dir) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        return files != null ? Arrays.asList(files) : new ArrayList<>();
    }

    /**
     * For each file, takes the encoded stem via StringUtils2.substringBetween and decodes it. If
     * the decoded name has an underscore, it strips the name plus underscore and parses the rest;
     * any failure leaves -1. The result is the largest parsed index plus one, and at least 1:
     * existing song, song_01 and song_04 give 5, while only song gives 1.
     */
    private int nextFileIndex(ItemInfo info) {
        int maxIdx = 1;
        List<File> mp3Files = listAudioFiles(AppUtils.getAudioExtractDir(appContext, info.value) + "/");
        for (File file : mp3Files) {
            if (!TextUtils.isEmpty(file.getName())) {
                String decodedName = AppUtils.base64Decode(
                        StringUtils2.substringBetween(File.separator, file.getAbsolutePath(), "."));
                int parsedIdx = -1;
                try {
                    if (decodedName.lastIndexOf("_") >= 0) {
                        parsedIdx = Integer.parseInt(decodedName.replace(info.name + "_", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                maxIdx = Math.max(maxIdx, parsedIdx + 1);
            }
        }
        return maxIdx;
    }

    /**
     * Only direct children of a ViewGroup are tinted: image views get a color filter and text
     * views a text color, both taken from tabColor.
     */
    private void setTabSelected(View tabView, boolean selected) {
        if (tabView instanceof ViewGroup) {
            ViewGroup tab = (ViewGroup) tabView;
            tab.setSelected(selected);
            int targetColor = tabColor(tab, selected);
            for (int i = 0; i < tab.getChildCount(); i++) {
                View child = tab.getChildAt(i);
                if (child instanceof AppCompatImageView) {
                    AppCompatImageView icon = (AppCompatImageView) child;
                    icon.setColorFilter(targetColor);
                }
                if (child instanceof AppCompatTextView) {
                    AppCompatTextView textView = (AppCompatTextView) child;
                    textView.setTextColor(targetColor);
                }
            }
        }
    }

    @Override
    protected int getDefaultContentLayoutId() {
        return R.layout.audio_extract_name_layout;
    }

    @Override
    public int getTitleResId() {
        return R.string.rename;
    }

    /**
     * Keyboard hiding and dismiss run inside a catch-all, so if hiding the keyboard throws, the
     * exception is printed and dismiss is skipped.
     */
    @Override
    protected void onCancelClicked(View view) {
        super.onCancelClicked(view);
        try {
            KeyboardUtil.hideKeyboard(editText);
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts even when audioInfo is null, which happens after cancel or after an invalid name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        postRenameEvent(audioInfo);
    }

    @Override
    protected void onOkClicked(View view) {
        super.onOkClicked(view);
        try {
            KeyboardUtil.hideKeyboard(editText);
            audioInfo = buildAudioInfo();
            String name = audioInfo.name;
            // Validation runs on the possibly suffixed name; on failure the dialog stays open for
            // another try.
            if (containsEmoji(name) || containsSpecialChars(name) || isBlankName(name)) {
                audioInfo = null;
                ToastHelper.showTextDuration(appContext,
                        activity.getString(R.string.invalidate_name), 1);
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        // The import type is read first because updateTitleVisibility depends on it. Colors are
        // registered before the first setTabSelected so tabColor finds them.
        importType = readImportType();
        btnMusic = root.findViewById(R.id.btn_music);
        btnEffect = root.findViewById(R.id.btn_effect);
        typeTitle = root.findViewById(R.id.type_title);

        initTabColors();
        setTabSelected(btnMusic, true);
        setTabSelected(btnEffect, false);
        updateTitleVisibility();
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btnMusic.setOnClickListener(view -> onOkButtonClicked(view));
        btnEffect.setOnClickListener(view -> onCancelButtonClicked(view));
    }

    /**
     * A negative import type shows the title and both tabs; otherwise all three are gone and
     * currentTabType falls back to importType.
     */
    private void updateTitleVisibility() {
        typeTitle.setVisibility(importType < 0 ? View.VISIBLE : View.GONE);
        btnMusic.setVisibility(importType < 0 ? View.VISIBLE : View.GONE);
        btnEffect.setVisibility(importType >= 0 ? View.GONE : View.VISIBLE);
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
