/*
 * Wraps an AlertDialog that shows itself as soon as it is built, then exposes chainable setters
 * for title, message and two buttons. Every button listener installed here dismisses the dialog
 * after it runs. Both a text setter and an action setter call setOnClickListener on the same view,
 * so whichever is called last decides what a click does. For example, setPositiveText after
 * setPositiveAction drops the action and leaves only the dismiss. Empty text hides the title or
 * message, or sets a button to GONE.
 */
package app.ui3;

import android.app.Activity;
import android.content.DialogInterface;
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
 * A dismissable info dialog with optional title, message and positive/negative
 * buttons. The whole class is built as an AlertDialog bound to a custom layout.
 */
public class MessageDialog {
    private AlertDialog dialog;
    private TextView messageView;
    private TextView negativeButtonView;
    private TextView positiveButtonView;
    private TextView titleView;

    public MessageDialog(Activity activity) {
        // show() is called here, so the dialog is already on screen when the setters run.
        dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.bs)
                .show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is the screen width minus dpToPx(48): with a screen of 1080 and a dpToPx
        // result of 144, the dialog is 936 wide.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 48f));
        window.setAttributes(layoutParams);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The views are looked up after show, because the layout given to setView is only inflated
        // once the dialog has been created.
        titleView = (TextView) dialog.findViewById(R.id.ah_);
        messageView = (TextView) dialog.findViewById(R.id.ai_);
        positiveButtonView = (TextView) dialog.findViewById(R.id.ew);
        negativeButtonView = (TextView) dialog.findViewById(R.id.f6);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Runs the caller's listener first and then dismisses. This replaces any listener set earlier
     * by setPositiveText or setPositiveButton.
     */
    public MessageDialog setPositiveAction(final View.OnClickListener onClickListener) {
        positiveButtonView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Non-empty text gets a listener that only dismisses, which replaces any earlier action on
     * this button.
     */
    public MessageDialog setPositiveText(String text) {
        if (TextUtils.isEmpty(text)) {
            positiveButtonView.setVisibility(View.GONE);
        } else {
            positiveButtonView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            positiveButtonView.setText(text);
        }
        return this;
    }

    /**
     * Sets the text and an action that dismisses after it runs in a single call, replacing earlier
     * listeners. The listener must be non-null, since it is called without a check.
     */
    public MessageDialog setPositiveButton(String text, final View.OnClickListener onClickListener) {
        if (TextUtils.isEmpty(text)) {
            positiveButtonView.setVisibility(View.GONE);
        } else {
            positiveButtonView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    onClickListener.onClick(view);
                    dialog.dismiss();
                }
            });
            positiveButtonView.setText(text);
        }
        return this;
    }

    public MessageDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ViewUtils.setVisibleOrGone(this.messageView, true);
            this.messageView.setText(message);
        } else {
            ViewUtils.setVisibleOrGone(this.messageView, false);
        }
        return this;
    }

    public MessageDialog setNegativeAction(final View.OnClickListener onClickListener) {
        negativeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Like setPositiveText: empty text hides the button, otherwise clicking it just dismisses.
     */
    public MessageDialog setNegativeText(String text) {
        if (TextUtils.isEmpty(text)) {
            negativeButtonView.setVisibility(View.GONE);
        } else {
            negativeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            negativeButtonView.setText(text);
        }
        return this;
    }

    /**
     * Goes straight to the dialog, so it also fires when a button dismisses it.
     */
    public MessageDialog setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    public MessageDialog setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            ViewUtils.setVisibleOrGone(titleView, true);
            titleView.setText(text);
        } else {
            ViewUtils.setVisibleOrGone(titleView, false);
        }
        return this;
    }
}
