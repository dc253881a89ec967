/*
 * Builds and themes a modal dialog with a title, a message, an optional custom content view and
 * two buttons, start and end. Builder setters only record values. create() inflates the base
 * layout, fills each part from those values and the DialogThemes colors, and then wires the
 * listeners. CommonDialog itself only sets its window width in onCreate. Either button runs its
 * callback and then dismisses the dialog the builder holds, so the dismiss callback fires for
 * button clicks too, while the cancel callback runs only when the dialog is cancelled.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import app.util3.ViewClicks;

import ui.theme.DialogThemes;

import slideshow.videomaker.music.photoslideshow.R;

public class CommonDialog extends Dialog {
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The width is assigned after super.onCreate so the pixel width from DialogWidthHelper
        // replaces the width in the window attributes; the height is left unchanged.
        super.onCreate(bundle);
        int computeDialogWidth = DialogWidthHelper.computeDialogWidth(getContext());
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = computeDialogWidth;
        getWindow().setAttributes(attributes);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private Consumer<View> contentConsumer;
        private String startText;
        private String endText;
        private String message;
        private String title;
        private Runnable startClickListener;
        private Runnable endClickListener;
        private Runnable showListener;
        private Runnable cancelListener;
        private int themeResId;
        private Runnable dismissListener;
        private final DialogThemes theme;
        private TextView endButton;
        private TextView startButton;
        private boolean titleVisible;
        private boolean messageVisible;
        private boolean startVisible;
        private boolean endVisible;
        private boolean endPrimary;
        private boolean cancelable;
        /**
         * Holds the dialog from the latest create() call and stays null until then; both button
         * handlers dismiss whatever it holds at click time.
         */
        private Dialog dialog;

        public Builder(Activity activity) {
            this(activity, DialogThemes.DEFAULT);
        }

        /**
         * Defaults are the base dialog style, every part visible, and a cancelable dialog; the
         * theme is resolved once from its name and used by every bind step.
         */
        public Builder(Activity activity, String themeName) {
            this.themeResId = R.style.BaseDialog;
            this.titleVisible = true;
            this.messageVisible = true;
            this.cancelable = true;
            this.startVisible = true;
            this.endVisible = true;
            this.activity = activity;
            this.theme = DialogThemes.ThemeFactory.of(themeName);
        }

        private void onCancel(DialogInterface dialogInterface) {
            if (this.cancelListener != null) {
                this.cancelListener.run();
            }
        }

        /**
         * The end callback runs before the dismiss, so it still sees the dialog showing; with no
         * callback the click only dismisses.
         */
        private void onEndClick(View view) {
            if (this.endClickListener != null) {
                this.endClickListener.run();
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

        private void onStartClick(View view) {
            if (this.startClickListener != null) {
                this.startClickListener.run();
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * With no content view the container keeps what the base layout defines; otherwise its
         * children are replaced by the view at full width and wrapped height. Android gives a view
         * one parent, so a content view can be added by only one create() unless it is removed
         * first.
         */
        public void bindContentView(View view) {
            FrameLayout frameLayout = view.findViewById(R.id.content_container);
            if (this.contentView != null) {
                frameLayout.removeAllViews();
                frameLayout.addView(this.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public void bindEndButton(View view) {
            TextView textView = view.findViewById(R.id.btn_end);
            this.endButton = textView;
            // The end button takes the accent color only when endPrimary is set; otherwise it uses
            // the same text color as the start button.
            textView.setTextColor(this.endPrimary ? this.theme.getAccentColor() : this.theme.getTextColor());
            this.endButton.setText(this.endText);
            this.endButton.setBackgroundResource(this.theme.getButtonBackgroundRes());
            if (!this.endVisible) {
                this.endButton.setVisibility(View.GONE);
            }
            // A hidden button still gets its text and click subscription; GONE only removes it
            // from layout.
            ViewClicks.clicks(this.endButton).subscribe(view1 -> this.onEndClick(view1));
        }

        public void bindMessage(View view) {
            // The message takes the subtext color, and GONE hides it so it takes no space.
            TextView textView = view.findViewById(com.hjq.toast.R.id.message);
            textView.setText(this.message);
            textView.setTextColor(this.theme.getSubtextColor());
            if (!this.messageVisible) {
                textView.setVisibility(View.GONE);
            }
        }

        public void bindStartButton(View view) {
            TextView textView = view.findViewById(R.id.btn_start);
            this.startButton = textView;
            textView.setTextColor(this.theme.getTextColor());
            this.startButton.setText(this.startText);
            this.startButton.setBackgroundResource(this.theme.getButtonBackgroundRes());
            if (!this.startVisible) {
                this.startButton.setVisibility(View.GONE);
            }
            ViewClicks.clicks(this.startButton).subscribe(view1 -> this.onStartClick(view1));
        }

        public void bindTitle(View view) {
            TextView textView = view.findViewById(com.hjq.toast.R.id.title);
            textView.setText(this.title);
            textView.setTextColor(this.theme.getTitleTextColor());
            // 0 and 8 are View.VISIBLE and View.GONE.
            textView.setVisibility(this.titleVisible ? 0 : 8);
        }

        /**
         * Views are filled before setContentView, and the content consumer runs after it, so the
         * consumer gets the finished root with every part already bound. The show and dismiss
         * wrappers read the builder's fields when the event fires, not when create() runs.
         */
        public CommonDialog create() {
            CommonDialog commonDialog = new CommonDialog(this.activity, this.themeResId);
            this.dialog = commonDialog;
            // Inflated with no parent; the dialog becomes its parent through setContentView below.
            View inflate = LayoutInflater.from(this.activity).inflate(R.layout.base_dialog_layout, null, false);
            inflate.setBackgroundResource(this.theme.getDialogBackground());
            commonDialog.getWindow().setDimAmount(this.theme.getDimAlpha());
            // When false, the back key and outside touches no longer cancel, but both buttons
            // still dismiss.
            commonDialog.setCancelable(this.cancelable);
            bindTitle(inflate);
            bindMessage(inflate);
            bindContentView(inflate);
            bindStartButton(inflate);
            bindEndButton(inflate);
            commonDialog.setContentView(inflate);
            if (this.contentConsumer != null) {
                this.contentConsumer.accept(inflate);
            }
            commonDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.run();
                    }
                }
            });
            commonDialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (showListener != null) {
                        showListener.run();
                    }
                }
            });
            commonDialog.setOnCancelListener(dialogInterface -> onCancel(dialogInterface));
            return commonDialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContentViewRes(int layoutId) {
            // Inflated at once with no parent, so the layout's root XML params are dropped and
            // bindContentView supplies match-parent width and wrap-content height.
            setContentView(LayoutInflater.from(this.activity).inflate(layoutId, null, false));
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setEndTextRes(int resId) {
            // The resource becomes text right away. This setter and setEndText write the same
            // field, so the last call wins; the other Res setters behave the same way.
            setEndText(this.activity.getString(resId));
            return this;
        }

        public Builder setEndText(String endText) {
            this.endText = endText;
            return this;
        }

        public Builder setMessageRes(int resId) {
            setMessage(this.activity.getString(resId));
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelListener(Runnable runnable) {
            this.cancelListener = runnable;
            return this;
        }

        public Builder setOnEndClickListener(Runnable runnable) {
            this.endClickListener = runnable;
            return this;
        }

        /**
         * The consumer receives the whole inflated dialog root after binding, not only the custom
         * content view.
         */
        public Builder setOnContentCreated(Consumer<View> consumer) {
            this.contentConsumer = consumer;
            return this;
        }

        public Builder setOnStartClickListener(Runnable runnable) {
            this.startClickListener = runnable;
            return this;
        }

        public Builder setMessageVisible(boolean messageVisible) {
            this.messageVisible = messageVisible;
            return this;
        }

        public Builder setStartVisible(boolean startVisible) {
            this.startVisible = startVisible;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setStartTextRes(int resId) {
            setStartText(this.activity.getString(resId));
            return this;
        }

        public Builder setStartText(String startText) {
            this.startText = startText;
            return this;
        }

        public Builder setTitleRes(int resId) {
            setTitle(this.activity.getString(resId));
            return this;
        }
    }
}
