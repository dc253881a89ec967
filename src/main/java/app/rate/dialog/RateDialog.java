/*
 * Builds and shows a five-star rating dialog, then sends the user to the store page or to a
 * feedback dialog depending on the rating. show inflates a normal or mirrored layout, keeps its
 * views in fields, puts one shared StarClickListener on all five stars, and creates a
 * StarRateController over the stars in rating order. Each star click updates selectedStars and the
 * check marks, then updateViews redraws the icon, texts and submit button from that count. The
 * submit handler reads selectedStars at click time: more than four opens the store, and anything
 * else opens FeedbackDialog. Callback events report the show, cancel, dismiss, errors and the
 * store choice.
 */
package app.rate.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.callback.TaskCallback;
import app.rate.config.RateConfig;
import app.ui.dialog2.ThemedAlertBuilder;

import com.obrobex.rate.view.StarCheckView;
import com.obrobex.rate.view.StarRateController;

import java.util.ArrayList;
import java.util.Locale;

public class RateDialog {
    /**
     * Set in show by builder.create(); the submit handler dismisses the dialog through this field.
     */
    private Dialog dialog;
    /**
     * Created near the end of show, after the dialog is already displayed, so clicks that come
     * earlier find it null; updateViews checks for null before moving its selected index.
     */
    private StarRateController controller;
    private ImageView iconImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView hintText;
    private TextView submitButton;
    private LinearLayout footerLayout;
    /**
     * Star views in layout id order; in the mirrored layout star5 stands for the first star of a
     * rating and star1 for the fifth.
     */
    private StarCheckView star1,star2,star3,star4,star5;

    /**
     * Current rating from 0 (nothing chosen, submit disabled) to 5; only StarClickListener writes
     * it, and updateViews and the submit handler read it.
     */
    private int selectedStars = 0;

    /**
     * 动画切换图标
     * @param id 图标资源
     */
    private void animateIcon(int id) {
        // Returns without effect when show has not yet found the icon view.
        if (null == iconImage) {
            return;
        }
        // Shrinks and fades the icon over 120 ms, swaps the image when that ends, then grows it
        // back over another 120 ms, so the swap happens while the icon is small and faint.
        iconImage.animate()
                .scaleX(0.2f).scaleY(0.2f).alpha(0.2f)
                .setDuration(120)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try {
                            iconImage.setImageResource(id);
                            // The listener is cleared for the grow-back step because the view's
                            // animator keeps its listener across animations; if it stayed set, the
                            // end of growing would swap the image and start growing again, over
                            // and over.
                            iconImage.animate()
                                    .scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                                    .setDuration(120)
                                    .setListener(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     *
     * @return 是否是印尼
     */
    private boolean isIndonesia(Context context) {
        // The process default locale is checked first, and the resources configuration locale only
        // when that does not match, so a match in either one is enough.
        if (isIndonesianLocale(Locale.getDefault())) {
            return true;
        }
        Configuration conf = context.getResources().getConfiguration();
        if (null != conf) {
            // Reads the configuration's single locale field, so only its primary locale is tested.
            Locale currentLocale = conf.locale;
            if (null != currentLocale) {
                if (isIndonesianLocale(currentLocale)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isIndonesianLocale(Locale locale) {
        try {
            if (null != locale) {
                String country = locale.getCountry();
                String language = locale.getLanguage();
                // Country match ignores case, so "ID" and "id" both return true.
                if (!TextUtils.isEmpty(country)) {
                    if (country.equalsIgnoreCase("ID")) {
                        return true;
                    }
                }

                if(!TextUtils.isEmpty(language)) {
                    // Language match is by prefix after lowercasing, so any language code that
                    // begins with "in" counts.
                    if (language.toLowerCase().startsWith("in")){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the locale is printed and treated as not Indonesian.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 星级点击事件
     */
    private class StarClickListener implements View.OnClickListener {
        RateConfig config;
        TaskCallback callback;
        public StarClickListener(RateConfig config, TaskCallback callback) {
            this.config = config;
            this.callback = callback;
        }

        /**
         * Maps the clicked star to a rating, then updates selectedStars and the check marks.
         * Clicking a star that is not the current top star sets the rating to that star and checks
         * it and every star below it. Clicking the current top star again lowers the rating by one
         * and unchecks only that star. Example in normal order: at rating 3, tapping star3 gives 2
         * with star3 cleared, and tapping star5 then gives 5 with all stars checked. isActivated
         * is true only when the rating leaves 0.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            boolean isActivated = false;
            // When RTL is wanted but the app does not support it, the mirrored layout is in use
            // and the ids run backwards: star5 means one star, star4 two, down to star1 meaning
            // five, and the lower stars of a rating are star5, star4 and so on.
            if ((config.rtl && !config.rtlSupported)) {
                if (id == ViewIds.star5) {
                    // Example: at rating 1, tapping star5 again gives rating 0 with star5 cleared,
                    // and updateViews then puts the dialog back in its untouched state.
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star5.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 1;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(true);
                    }
                } else if (id == ViewIds.star4) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star4.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 2;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                } else if (id == ViewIds.star3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 3;
                        star1.setCheck(false);
                        star2.setCheck(false);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                } else if (id == ViewIds.star2) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star2.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 4;
                        star1.setCheck(false);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                } else if (id == ViewIds.star1) {
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star1.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                } else {
                    // A click from any other view changes nothing and skips updateViews.
                    return;
                }
            } else {
                // Normal order: starN means a rating of N.
                if (id == ViewIds.star1) {
                    if (selectedStars == 1) {
                        selectedStars = 0;
                        star1.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 1;
                        star1.setCheck(true);
                        star2.setCheck(false);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                } else if (id == ViewIds.star2) {
                    if (selectedStars == 2) {
                        selectedStars = 1;
                        star2.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 2;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(false);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                } else if (id == ViewIds.star3) {
                    if (selectedStars == 3) {
                        selectedStars = 2;
                        star3.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 3;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(false);
                        star5.setCheck(false);
                    }
                } else if (id == ViewIds.star4) {
                    if (selectedStars == 4) {
                        selectedStars = 3;
                        star4.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 4;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(false);
                    }
                } else if (id == ViewIds.star5) {
                    if (selectedStars == 5) {
                        selectedStars = 4;
                        star5.setCheck(false);
                    } else {
                        if (selectedStars == 0) {
                            isActivated = true;
                        }
                        selectedStars = 5;
                        star1.setCheck(true);
                        star2.setCheck(true);
                        star3.setCheck(true);
                        star4.setCheck(true);
                        star5.setCheck(true);
                    }
                } else {
                    return;
                }
            }
            // Runs only after a rating change, using the clicked view's context.
            updateViews(v.getContext(), config, isActivated, callback);
        }
    }

    /**
     * 更新视图
     */
    private void updateViews(Context context, RateConfig config,boolean isActivated, TaskCallback callback) {
        // Starts from the default texts so that each case overrides only what differs: ratings 1
        // to 3 use the star subtitle and hint, 4 keeps every default, and 5 keeps the default
        // subtitle and hint but takes the submit text from config.finalButtonRes.
        int resStars = Drawables.iconDefault;
        int subtitle = Strings.defaultSubtitle;
        int hint = Strings.defaultHint;
        int submit = Strings.defaultButtonText;

        switch (selectedStars) {
            // Rating 0 brings back the initial look set up in show (title only, submit disabled
            // and half transparent) and returns early, so none of the shared steps after the
            // switch run.
            case 0:
                resStars = Drawables.iconDefault;
                animateIcon(resStars);
                titleText.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.INVISIBLE);
                hintText.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.5f);
                footerLayout.setAlpha(0.5f);
                return;
            case 1:
                if (null != controller) {
                    // The controller index is the rating minus one, matching the order of the star
                    // list given to it in show.
                    controller.setSelectedIndex(0);
                }
                resStars = Drawables.iconStar1;
                subtitle = Strings.starTitle;
                hint = Strings.starHint;
                break;
            case 2:
                if (null != controller) {
                    controller.setSelectedIndex(1);
                }
                resStars = Drawables.iconStar2;
                subtitle = Strings.starTitle;
                hint = Strings.starHint;
                break;
            case 3:
                if (null != controller) {
                    controller.setSelectedIndex(2);
                }
                resStars = Drawables.iconStar3;
                subtitle = Strings.starTitle;
                hint = Strings.starHint;
                break;
            case 4:
                if (null != controller) {
                    controller.setSelectedIndex(3);
                }
                resStars = Drawables.iconStar4;
                break;
            case 5:
                if (null != controller) {
                    controller.setSelectedIndex(4);
                }
                resStars = Drawables.iconStar5;
                submit = config.finalButtonRes;
                break;
        }
        // Shared steps for ratings 1 to 5: hide the title, show the subtitle and hint, and enable
        // the submit button at full opacity.
        animateIcon(resStars);
        titleText.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        subtitleText.setText(subtitle);
        hintText.setText(hint);
        submitButton.setText(submit);
        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
        footerLayout.setAlpha(1.0f);
    }

    /**
     * 显示评分对话框
     * @param context 上下文
     * @param config 配置
     * @param callback 回调
     */
    void show(Context context, RateConfig config, TaskCallback callback) {
        // Every step, view lookups included, runs inside one try, so a missing view or resource is
        // reported through callback.onError instead of being thrown to the caller.
        try {
            // When hiding is on and either locale check matches, show returns before any callback
            // event, so the caller gets no Show report.
            if (config.hideInIndonesia) {
                if (isIndonesia(context)) {
                    return;
                }
            }

            if (null != callback) {
                callback.onInfo("AppRate_new", "Show", "");
            }

            AlertDialog.Builder builder = new ThemedAlertBuilder(context);

            View view = null;
            // The mirrored layout is used only when RTL is wanted but the app does not declare RTL
            // support; otherwise the normal layout is used and, for RTL, only the two mirror views
            // are flipped horizontally with a scale of -1.
            if(config.rtl && !config.rtlSupported)
                view = LayoutInflater.from(context).inflate(Layouts.rateLayoutRtl, null);
            else {
                view = LayoutInflater.from(context).inflate(Layouts.rateLayout, null);
                if(config.rtl) {
                    ((ImageView)view.findViewById(ViewIds.mirrorIcon)).setScaleX(-1);
                    view.findViewById(ViewIds.mirrorExtra).setScaleX(-1);
                }
            }


            iconImage = (ImageView) view.findViewById(ViewIds.iconImage);

            titleText = (TextView) view.findViewById(ViewIds.titleText);
            footerLayout = (LinearLayout) view.findViewById(ViewIds.footerLayout);
            submitButton = (TextView) view.findViewById(ViewIds.submitButton);
            subtitleText = (TextView) view.findViewById(ViewIds.subtitleText);
            hintText = (TextView) view.findViewById(ViewIds.hintText);

            // Themed mode changes the background and gives all three text views the same color
            // resource.
            if (config.themed) {
                view.setBackgroundResource(Drawables.dialogBackground);
                titleText.setTextColor(ContextCompat.getColor(context, Colors.textColor));
                subtitleText.setTextColor(ContextCompat.getColor(context, Colors.textColor));
                hintText.setTextColor(ContextCompat.getColor(context, Colors.textColor));
            }

            // Same initial state that updateViews restores for rating 0, plus the default icon,
            // the config title and the submit label in upper case.
            iconImage.setImageResource(Drawables.iconDefault);
            titleText.setText(config.titleRes);
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
            footerLayout.setAlpha(0.5f);
            submitButton.setText(context.getString(config.submitRes).toUpperCase());

            star1 = (StarCheckView)view.findViewById(ViewIds.star1);
            star2 = (StarCheckView)view.findViewById(ViewIds.star2);
            star3 = (StarCheckView)view.findViewById(ViewIds.star3);
            star4 = (StarCheckView)view.findViewById(ViewIds.star4);
            star5 = (StarCheckView)view.findViewById(ViewIds.star5);

            // One listener serves all stars, so they share the rating held in this dialog.
            StarClickListener starClickListener = new StarClickListener(config, callback);

            star1.setOnClickListener(starClickListener);
            star2.setOnClickListener(starClickListener);
            star3.setOnClickListener(starClickListener);
            star4.setOnClickListener(starClickListener);
            star5.setOnClickListener(starClickListener);

            builder.setView(view);
            dialog = builder.create();

            // A cancel reports state 1 and a cancel event; the dismiss listener below also fires
            // once the dialog closes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != callback) {
                        callback.onStateChanged(1);
                        callback.onInfo("AppRate_new", "Show", "cancel");
                    }
                    dialog.dismiss();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed for both outcomes, which also triggers the dismiss
                    // listener's progress report.
                    dialog.dismiss();

                    // The button is enabled only for ratings 1 to 5, so 5 goes to the store and 1
                    // to 4 go to feedback.
                    if (selectedStars > 4) { // five stars: open the store page
                        RateManager.openStore(context,config);
                        if (null != callback) {
                            callback.onCancel();
                            callback.onInfo("AppRate_new", "Like", "Review");
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {// fewer stars: ask for feedback
                        new FeedbackDialog().show(context,config, callback);
                    }
                }
            });

            // Fires however the dialog closes, by cancel or by submit, so onProgress(1) follows
            // each dialog that was shown.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != callback) {
                        callback.onProgress(1);
                    }
                }
            });
            dialog.show();

            // In landscape the scroll view is moved to its bottom after layout. The posted task
            // casts context to Activity, so a landscape show expects an Activity context, and it
            // skips the scroll once that activity is finishing.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                final ScrollView scrollView = (ScrollView) view.findViewById(ViewIds.scrollView);
                scrollView.post(new Runnable() {
                    public void run() {
                        if(((Activity)context).isFinishing()) {
                            return;
                        }
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }


            // Stars are listed in rating order, lowest first, so controller index i is the star
            // for rating i+1 in either layout.
            ArrayList<StarCheckView> array = new ArrayList<>();
            if(config.rtl && !config.rtlSupported) {
                array.add(star5);
                array.add(star4);
                array.add(star3);
                array.add(star2);
                array.add(star1);
            } else {
                array.add(star1);
                array.add(star2);
                array.add(star3);
                array.add(star4);
                array.add(star5);
            }


            // Built only after the dialog is shown; its start runs 1200 ms after being posted to
            // the view.
            controller = new StarRateController(array);
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    controller.start();
                }
            }, 1200);
        } catch (Exception e) {
            // A failure is sent to the callback when one is present and is always printed.
            if (null != callback) {
                callback.onError(e);
            }
            e.printStackTrace();
        }
    }
}
