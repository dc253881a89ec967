/*
 * Dialog that asks for a name, can let the user choose one of two option groups, and reports the
 * result as a LabelEntry. bindViews reads the mode argument, colours and selects the options, and
 * shows them only for a negative mode; clicking an option moves the selection and the tint.
 * Confirm builds an entry, adds a numeric suffix when a file for that name already exists, and
 * validates the text; a rejected name is cleared and a toast is shown. Whatever pendingName holds
 * when the fragment is destroyed is posted as a ResultEvent, so a cancel or a failed confirm
 * reports null.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.instashot.common.LabelEntry;

import app.dialog.BaseDialogFragment;
import app.event.ResultEvent;
import app.theme2.Theme;
import app.tools.MapUtils;
import app.ui.KeyboardInputFragment;
import app.util.TextUtil;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.FileUtils;
import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import slideshow.videomaker.music.photoslideshow.R;

public class NameInputDialogFragment extends KeyboardInputFragment {
    /**
     * Per-option colours read by colorForGroup; any view not in the map falls back to a default
     * pair.
     */
    private Map<View, ColorPair> colorMap = new HashMap<>();
    /** UI */
    private RelativeLayout firstOption, secondOption;
    private AppCompatTextView hintText;
    /** 逻辑*/
    private int initialMode;
    /**
     * Entry reported on destroy; it stays null after a cancel and is reset to null when validation
     * fails.
     */
    private LabelEntry pendingName;

    /**
     * Must run before the first setGroupSelected call so that both options find their own colours.
     */
    private List<View> initColorMap() {
        List<View> groups = Arrays.asList(firstOption, secondOption);
        colorMap.put(firstOption, new ColorPair(Color.parseColor(StringDecoder.decode("", "")),
                Color.parseColor(StringDecoder.decode("", ""))));
        colorMap.put(secondOption, new ColorPair(Color.parseColor(StringDecoder.decode("", "")),
                Color.parseColor(StringDecoder.decode("", ""))));
        return groups;
    }

    /**
     * Posts the entry, which may be null, through the lifecycle helper; only onDestroy calls it.
     */
    private void postResult(LabelEntry entry) {
        ResultEvent event = new ResultEvent();
        event.label = entry;
        lifecycleHelper.post(event);
    }

    /**
     * Falls back to 0 when there are no arguments or the key is absent.
     */
    private int readInitialMode() {
        return getArguments() != null ? getArguments().getInt(
                StringDecoder.decode("", ""), 0) : 0;
    }

    /**
     * The path is the type's subdirectory plus the Base64 form of the text between two fixed
     * pieces. The text is replaced by a suffixed one only when that file already exists, so a new
     * name is kept as typed.
     */
    private LabelEntry buildNameInfo() {
        LabelEntry entry = new LabelEntry();
        entry.order = currentMode();
        entry.text = inputField.getText().toString();
        String targetPath = AppUtils.getSubDirForType(localizedContext, entry.order)
                + StringDecoder.decode("", "")
                + AppUtils.encodeBase64(entry.text) + StringDecoder.decode("", "");
        if (FileUtils.fileExists(targetPath)) {
            entry.text = makeUniqueName(entry);
        }
        return entry;
    }

    /**
     * Appends the index from nextIndex, using one of two formats chosen by whether the index is
     * below 10; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    private String makeUniqueName(LabelEntry entry) {
        int index;
        String formattedName;
        if ((index = nextIndex(entry)) < 10) {
            formattedName = String.format(
                    Locale.ENGLISH,
                    entry.text + StringDecoder.decode("", ""),
                    index
            );
        } else {
            formattedName = String.format(
                    Locale.ENGLISH,
                    entry.text + StringDecoder.decode("", ""),
                    index
            );
        }
        return formattedName;
    }

    /**
     * While the options are shown, a selected first option gives 0 and anything else gives 1;
     * while they are hidden (non-negative initialMode), the argument value is returned unchanged.
     */
    private int currentMode() {
        if (firstOption.getVisibility() == View.VISIBLE || secondOption.getVisibility() == View.VISIBLE) {
            return !firstOption.isSelected() ? 1 : 0;
        }
        return initialMode;
    }

// --- Start (Color resource resolution) ---

    @ColorInt
    private int colorForGroup(ViewGroup group, boolean inverse) {
        // Default pair used for any group missing from colorMap.
        ColorPair pair = new ColorPair(Color.parseColor(
                StringDecoder.decode("", "")),
                Color.parseColor(StringDecoder.decode("", "")));
        if (colorMap.containsKey(group)) {
            pair = MapUtils.getOrDefault(colorMap, group, pair);
        }

        // inverse carries the selected state, so a selected group gets inactiveColor and an
        // unselected one gets activeColor.
        return inverse ? pair.inactiveColor : pair.activeColor;
    }

    private static class ColorPair {
        @ColorInt int activeColor;   // when not selected
        @ColorInt int inactiveColor; // when selected

        ColorPair(@ColorInt int activeColor, @ColorInt int inactiveColor) {
            this.activeColor = activeColor;
            this.inactiveColor = inactiveColor;
        }
    }

// --- End ---

// --- Start (Utility for file naming) ---

    private boolean hasInvalidChars(String input) {
        // Case-insensitive, Unicode-aware pattern; find() rejects the name if any part of it
        // matches.
        Pattern pattern = Pattern.compile(StringDecoder.decode("", ""),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        return pattern.matcher(input).find();
    }

    private boolean isBlank(String input) {
        // True only for a single space or for text that contains a line break; an empty string or
        // "a b" is not blank here.
        return " ".equals(input) || input.contains("\n");
    }

    private boolean hasSymbols(String input) {
        final String symbolRegex = StringDecoder.decode(
                "",
                ""
        );
        Pattern pattern = Pattern.compile(symbolRegex);
        return pattern.matcher(input).find();
    }

    private List<File> listFilesIn(String dir) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is missing or not a directory, so callers get an
        // empty list instead.
        return files != null ? Arrays.asList(files) : new ArrayList<>();
    }

    /**
     * Returns one more than the largest suffix already used for this text, and never less than 1.
     * Each file name is cut from its path, Base64-decoded, skipped if it lacks the marker, and
     * stripped of text plus marker; the remainder must parse as an int. If files decode to the
     * text with suffixes 2 and 5, the result is 6.
     */
    private int nextIndex(LabelEntry entry) {
        int maxIndex = 1;
        String obfDir = AppUtils.getSubDirForType(localizedContext, entry.order)
                + StringDecoder.decode("", "");

        for (File file : listFilesIn(obfDir)) {
            if (TextUtils.isEmpty(file.getName())) continue;
            String filename = TextUtil.substringBetween(
                    File.separator, file.getAbsolutePath(),
                    StringDecoder.decode("", "")
            );
            String decoded = AppUtils.decodeBase64(filename);
            int number = -1;
            try {
                if (decoded.lastIndexOf(StringDecoder.decode("", "")) < 0) {
                    // This continue sits inside the try, so files without the marker never reach
                    // the max update.
                    continue;
                }
                String suffix = decoded.replace(entry.text + StringDecoder.decode("", ""), "");
                number = Integer.parseInt(suffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed parse leaves number at -1, which adds 0 here and cannot raise the result.
            // This is the case for a file belonging to another name.
            maxIndex = Math.max(maxIndex, number + 1);
        }
        return maxIndex;
    }

// --- End ---

// --- updateVisibility ---

    private void setGroupSelected(View v, boolean selected) {
        // Non-ViewGroup views are ignored. For a group, the selected flag is set, and every direct
        // image child is tinted and every direct text child recoloured with the colour for that
        // state.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            group.setSelected(selected);
            final int newColor = colorForGroup(group, selected);
            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                if (child instanceof AppCompatImageView) {
                    ((AppCompatImageView) child).setColorFilter(newColor);
                }

                if (child instanceof AppCompatTextView) {
                    ((AppCompatTextView) child).setTextColor(newColor);
                }
            }
        }
    }

    private void updateVisibility() {
        // The hint and both options appear only for a negative mode, and that visibility is also
        // what makes currentMode read the selection.
        boolean isNegative = initialMode < 0;
        hintText.setVisibility(isNegative ? View.VISIBLE : View.GONE);
        firstOption.setVisibility(isNegative ? View.VISIBLE : View.GONE);
        secondOption.setVisibility(isNegative ? View.VISIBLE : View.GONE);
    }

// --- Event handlers ---

    private void handleConfirm(View v) {
        // Selects the first option and deselects the second, so currentMode then returns 0.
        setGroupSelected(secondOption, false);
        setGroupSelected(firstOption, true);
    }

    private void handleCancel(View v) {
        // Selects the second option, so currentMode then returns 1.
        setGroupSelected(secondOption, true);
        setGroupSelected(firstOption, false);
    }

// --- Virtual implementations ---

    @Override
    protected void onCancelClicked(View v) {
        super.onCancelClicked(v);
        // The keyboard is hidden before dismissal; a failure is only printed, and the dialog may
        // stay open.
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
        try {
            KeyboardUtil.hideKeyboard(inputField);
            // Kept on success so that onDestroy posts it after dismiss.
            pendingName = buildNameInfo();
            final String name = pendingName.text;
            if (!hasInvalidChars(name) && !hasSymbols(name) && !isBlank(name)) {
                dismiss();
                return;
            }
            // Cleared so that a later cancel or destroy does not report the rejected name; the
            // dialog stays open for editing.
            pendingName = null;
            AppToast.showTextDuration(localizedContext,
                    activity.getString(R.string.j6), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews(View container) {
        super.bindViews(container);
        // Must be read before updateVisibility and before any currentMode call.
        initialMode = readInitialMode();
        firstOption = container.findViewById(R.id.gz);
        secondOption = container.findViewById(R.id.gm);
        hintText = container.findViewById(R.id.aia);
        /** update*/
        initColorMap();
        // The first option starts selected, so a dialog that shows the options defaults to mode 0.
        setGroupSelected(firstOption, true);
        setGroupSelected(secondOption, false);
        updateVisibility();
        /** bind listeners*/
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        firstOption.setOnClickListener(v -> handleConfirm(v));
        secondOption.setOnClickListener(v -> handleCancel(v));
    }

    @Override
    protected BaseDialogFragment.DialogBuilder createBuilder(BaseDialogFragment.DialogBuilder builder) {
        return null;
    }

    @Override
    protected Theme getDimConfig() {
        return Theme.ThemeFactory.create(Theme.alternateThemeClass);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ap;
    }

    @Override
    public int getTitleRes() {
        return R.string.q5;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every close path and posts null unless the last confirm passed validation.
        postResult(pendingName);
    }
}
