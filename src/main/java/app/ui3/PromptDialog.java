/*
 * Shows an AlertDialog as soon as it is built, sized to the screen width minus 48 dp with a
 * transparent window background, then offers chainable setters for title, message and two buttons.
 * Unlike the dismissing variants, its button setters attach the caller's listener directly, so a
 * click only dismisses if that listener does so itself. Empty title or message text hides that
 * view.
 */
package app.ui3;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DisplayUtils;

import app.util2.ViewUtils;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Decision/choice dialog with optional title, message and positive/negative buttons.
 * Built as an AlertDialog sized to the screen with a transparent window background.
 */
public class PromptDialog {
    private AlertDialog dialog;
    private TextView messageView;
    private TextView negativeButtonView;
    private TextView positiveButtonView;
    private TextView titleView;

    public PromptDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.bq)
                .show();
        // The views below exist only after show() has inflated the layout, which is why the
        // lookups follow it.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 48f));
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        titleView = (TextView) dialog.findViewById(R.id.ah_);
        messageView = (TextView) dialog.findViewById(R.id.ai_);
        positiveButtonView = (TextView) dialog.findViewById(R.id.ew);
        negativeButtonView = (TextView) dialog.findViewById(R.id.f6);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * The listener replaces any earlier one. Nothing here dismisses the dialog, and the text is
     * set even when empty.
     */
    public PromptDialog setPositiveButton(String text, int textColor, View.OnClickListener onClickListener) {
        positiveButtonView.setOnClickListener(onClickListener);
        positiveButtonView.setText(text);
        positiveButtonView.setTextColor(textColor);
        return this;
    }

    public PromptDialog setMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            ViewUtils.setVisibleOrGone(messageView, true);
            messageView.setText(text);
        } else {
            ViewUtils.setVisibleOrGone(messageView, false);
        }
        return this;
    }

    /**
     * Same contract as setPositiveButton, applied to the negative view.
     */
    public PromptDialog setNegativeButton(String text, int textColor, View.OnClickListener onClickListener) {
        negativeButtonView.setOnClickListener(onClickListener);
        negativeButtonView.setText(text);
        negativeButtonView.setTextColor(textColor);
        return this;
    }

    public PromptDialog setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            ViewUtils.setVisibleOrGone(titleView, true);
            titleView.setText(text);
        } else {
            ViewUtils.setVisibleOrGone(titleView, false);
        }
        return this;
    }
}
