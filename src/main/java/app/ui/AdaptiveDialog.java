/*
 * Provides a Dialog whose window width is set from DialogWidths when it is created, plus a fluent
 * Builder that collects texts, visibility flags, callbacks and an optional custom view.
 * Builder.create inflates the dialog layout, applies the theme's colours and backgrounds, binds
 * the title, message, custom content and both buttons, and then sets the content view. It also
 * wires the show, dismiss and cancel listeners to the stored Runnables. Setters only take effect
 * if called before create, because create reads the fields once. The Builder keeps the last
 * created dialog so button clicks can dismiss it.
 */
package app.ui;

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

import app.theme2.Theme;

import app.util2.ClickThrottle;

import slideshow.videomaker.music.photoslideshow.R;

public class AdaptiveDialog extends Dialog {

    public AdaptiveDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    /**
     * Only the width is overwritten. Height and the other attributes read back from the window
     * keep the values from the theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int dialogWidth = DialogWidths.getDialogWidth(getContext());
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dialogWidth;
        getWindow().setAttributes(lp);
    }

    /**
     * Defaults are a visible title, message and both buttons, and a cancelable dialog. Every field
     * is read only when create runs.
     */
    public static class Builder {


        private final Activity activity;
        private final Theme theme;
        /**
         * Window style handed to the AdaptiveDialog constructor in create.
         */
        private int themeResId = R.style.AdaptiveDialogTheme;
        private Runnable cancelAction;

        private Runnable positiveAction;
        private Runnable negativeAction;
        private Runnable dismissAction;
        private Runnable showAction;

        private String title;
        private String message;
        private View customView;
        private Consumer<View> viewCallback;

        private boolean titleVisible = true;
        private boolean messageVisible = true;
        private boolean cancelable = true;



        private boolean negativeVisible = true;
        private boolean positiveVisible = true;

        private TextView negativeButton;
        private TextView positiveButton;

        private String positiveText;

        private String negativeText;


        /**
         * When true, the positive button takes the theme's highlight colour; otherwise it takes
         * the hint colour.
         */
        private boolean highlightPositive;


        /**
         * Assigned by create and read by the click handlers. Before create it is null, so a click
         * then runs only the action and dismisses nothing.
         */
        private Dialog dialog;


        public Builder(Activity activity) {
            this(activity, Theme.defaultThemeClass);
        }

        /**
         * The theme name is resolved once through the theme factory. The one-argument constructor
         * passes the default theme class.
         */
        public Builder(Activity context, String theme) {
            this.activity = context;
            this.theme = Theme.ThemeFactory.create(theme);
        }



        private void onCancel(DialogInterface dialog) {
            if (cancelAction != null) cancelAction.run();
        }

        /**
         * The action runs before dismiss, so the positive action always finishes before the
         * dismiss listener runs dismissAction.
         */
        private void onPositiveClick(View v) {
            if (positiveAction != null) positiveAction.run();
            if (dialog != null) dialog.dismiss();
        }

        private void onNegativeClick(View v) {
            if (negativeAction != null) negativeAction.run();
            if (dialog != null) dialog.dismiss();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Replaces whatever the layout's content container holds with the custom view, at
         * match-parent width and wrap-content height (-1, -2). Without a custom view, the
         * container keeps its inflated children.
         */
        public void attachCustomView(View contentView) {
            final FrameLayout group = contentView.findViewById(R.id.content_container);
            if (customView != null) {
                group.removeAllViews();
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                group.addView(customView, params);
            }
        }

        /**
         * Hiding uses GONE, so a hidden button takes no space. Clicks go through a throttle before
         * reaching onPositiveClick, and each create call subscribes again on the new button.
         */
        public void bindPositiveButton(View contentView) {
            positiveButton = contentView.findViewById(R.id.btn_positive);
            positiveButton.setTextColor(highlightPositive? theme.getHighlightColor(): theme.getHintColor());
            positiveButton.setText(positiveText);
            positiveButton.setBackgroundResource(theme.getPlaceholderResId());
            if (!positiveVisible) {
                positiveButton.setVisibility(View.GONE);
            }
            ClickThrottle.throttleClicks(positiveButton).subscribe(this::onPositiveClick);
        }

        public void bindMessage(View contentView) {

            final TextView messageView = contentView.findViewById(com.hjq.toast.R.id.message);
            messageView.setText(message);
            messageView.setTextColor(theme.getDividerColor());
            if (!messageVisible) {
                messageView.setVisibility(View.GONE);
            }
        }

        public void bindNegativeButton(View contentView) {
            negativeButton = contentView.findViewById(R.id.btn_negative);
            negativeButton.setTextColor(theme.getAccentColor());
            negativeButton.setText(negativeText);
            negativeButton.setBackgroundResource(theme.getPlaceholderResId());
            if (!negativeVisible) {
                negativeButton.setVisibility(View.GONE);
            }
            ClickThrottle.throttleClicks(negativeButton).subscribe(this::onNegativeClick);
        }

        public void bindTitle(View contentView) {
            final TextView titleView = contentView.findViewById(com.hjq.toast.R.id.title);
            titleView.setText(title);
            titleView.setTextColor(theme.getTitleColor());
            // Unlike the message and the buttons, the title's visibility is set both ways, so it
            // also overrides whatever the layout declares.
            titleView.setVisibility(titleVisible? View.VISIBLE: View.GONE);
        }

        /**
         * Each call builds a new dialog and content view and replaces the stored dialog reference.
         * Builder fields are read but never reset, so a second call repeats the same setup.
         */
        public AdaptiveDialog create() {
            final AdaptiveDialog dialog = new AdaptiveDialog(activity,themeResId);
            this.dialog = dialog;
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_adaptive,null,false);

            contentView.setBackgroundResource(theme.getBackgroundResId());
            // The dim amount comes from the theme's overlay alpha. The window already exists
            // because a Dialog creates it in its constructor.
            dialog.getWindow().setDimAmount(theme.getOverlayAlpha());
            dialog.setCancelable(cancelable);

            bindTitle(contentView);
            bindMessage(contentView);

            attachCustomView(contentView);

            bindNegativeButton(contentView);
            bindPositiveButton(contentView);

            // The content is set only after all binding, so the dialog receives a fully populated
            // view.
            dialog.setContentView(contentView);

            // The callback runs after every bind step, so it sees the configured views and can
            // still change any of them.
            if (viewCallback != null) {
                viewCallback.accept(contentView);
            }
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissAction != null) {
                        dismissAction.run();
                    }
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (showAction != null) {
                        showAction.run();
                    }
                }
            });
            // A cancel also dismisses the dialog, so a cancelled dialog runs cancelAction and then
            // dismissAction.
            dialog.setOnCancelListener(di -> onCancel(di));


            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The layout is inflated without a parent, so the root's layout params are dropped;
         * attachCustomView supplies its own.
         */
        public Builder setCustomLayout(int customContentLayout) {
            setCustomView(LayoutInflater.from(activity).inflate(customContentLayout,null,false));
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * The resource overloads resolve the string right away through the Activity and delegate
         * to the String setter.
         */
        public Builder setPositiveText(int res) {
            setPositiveText(activity.getString(res));
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public  Builder setMessage(int res) {
            setMessage(activity.getString(res));
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelAction(Runnable cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        public Builder setPositiveAction(Runnable positiveAction) {
            this.positiveAction = positiveAction;
            return this;
        }

        public Builder setViewCallback(Consumer<View> viewCallback) {
            this.viewCallback = viewCallback;
            return this;
        }

        public Builder setNegativeAction(Runnable negativeAction) {
            this.negativeAction = negativeAction;
            return this;
        }


        public Builder setMessageVisible(boolean visible) {
            this.messageVisible = visible;
            return this;
        }

        public Builder setNegativeVisible(boolean negativeVisible) {
            this.negativeVisible = negativeVisible;
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public Builder setNegativeText(int res) {
            setNegativeText(activity.getString(res));
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setTitle(int res) {
            setTitle(activity.getString(res));
            return this;
        }
    }
}
