/*
 * Shows a purchase screen with a looping header animation, a pager of seven feature thumbnails
 * that advances itself, a row of indicator dots, two checkable options, a pay button and a terms
 * link. Choosing an option in onClick sets selectedProductId and rewrites the title, badge
 * animation and price lines. The throttled pay button and the error dialog's retry both go through
 * startPurchase, which maps that id to a PurchaseManager subscribe or purchase call.
 * PurchaseManager reports back through onDiscountChanged, which either offers a retry dialog or
 * sets RESULT_OK, closes through finishAndRoute and logs analytics. The listener is registered
 * near the end of onCreate and removed in onDestroy.
 */
package com.torsavia.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.application.BaseGlitchActivity;
import com.torsavia.slideshow.edit.loaddata.data.TextEntry;
import com.torsavia.slideshow.utils.view.CheckableLayout;

import app.util.DensityUtils;
import app.util.DisplayUtils;

import app.model.Marker;

import app.image.GlLog;

import app.util2.EmptyAttachListener;
import app.util2.ClickThrottle;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;

import app.log.AppLogger;

import app.billing.PurchaseManager;

import app.ui3.PrefsHelper;
import app.ui3.ScalePageTransformer;
import app.ui3.ServerPathUtils;
import app.ui3.ShownPromptDialog;

import notch.NotchPadding;
import notch.NotchSupport;

import slideshow.ui.ThumbnailPagerAdapter;
import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import ui.fragment.FragmentUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Receives purchase results as a PurchaseManager.StateListener; onStateChanged has an empty body,
 * so only onDiscountChanged reacts to results.
 */
public class ProActivity extends BaseGlitchActivity implements View.OnClickListener, PurchaseManager.StateListener {
    /**
     * The seven dot views pair with the seven pager entries built in onCreate, and updateIndicator
     * highlights one of them at a time.
     */
    private View insetsView, closeButton, purchaseButton, dotOne, dotTwo, dotThree, dotFour, dotFive, dotSix, dotSeven, pagerContainer, payButton;
    private ViewPager themePager;
    private CheckableLayout yearlyOption, monthlyOption;
    private TextView priceText, descriptionText, titleText, subPriceText, savingsText, termsText;
    private SafeLottieAnimationView headerAnimation;
    private LottieAnimationView badgeAnimation;
    /**
     * Null until onNotchInfo runs; the pager-sizing layout listener reads it and treats null as
     * having no notch.
     */
    private NotchSupport.NotchInfo insetsState;
    /**
     * Intent extra keys read by onDiscountChanged and finishAndRoute; they are public so code that
     * starts this screen can fill them in.
     */
    public static final String EXTRA_FLOW_ORIGIN = StringDecoder.decode("", "");
    public static final String EXTRA_CLOSE_CODE = StringDecoder.decode("", "");
    /**
     * Product id of the checked option; onClick replaces it, and startPurchase and
     * onDiscountChanged match it against three known ids.
     */
    private String selectedProductId = StringDecoder.decode("", "");
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Leaves the screen, first opening MainActivity when the launching intent carries a true
     * boolean extra, and posting a Marker event when the close-code extra equals 8. With a null
     * intent both steps are skipped, defaultCode 0 is compared instead, and the screen still
     * finishes.
     */
    private void finishAndRoute() {
        int defaultCode = 0;
        if (getIntent() != null && getIntent().getBooleanExtra(StringDecoder.decode("", ""), false)) {
            // Forwards a boolean read from the launching intent and adds a second extra set to
            // true.
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra(StringDecoder.decode("", ""), getIntent().getBooleanExtra(StringDecoder.decode("", ""), false))
                    .putExtra(StringDecoder.decode("", ""), true));
        }
        if ((getIntent() != null ? getIntent().getIntExtra(EXTRA_CLOSE_CODE, 0) : defaultCode) == 8) {
            EventBusHelper.getInstance().postEvent(new Marker());
        }
        // finish() only schedules the close, so callers such as onDiscountChanged and onClick keep
        // running their code after this returns.
        finish();
    }

    /**
     * Turns selectedProductId into a billing call. The hash code narrows the id to one candidate
     * and equals confirms it, so a string that only shares a hash keeps productIndex -1 and no
     * purchase starts.
     */
    private void startPurchase() {
        if (AppLogger.scheduleMode == 3) {
            AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        }
        AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        AppLogger.reportByType(1);
        String productId = this.selectedProductId;
        byte productIndex = -1;
        int hashCode = productId.hashCode();
        if (hashCode != -866946372) {
            if (hashCode != -720355199) {
                if (hashCode == -281339379 && productId.equals(StringDecoder.decode("", ""))) {
                    productIndex = 1;
                }
            } else if (productId.equals(StringDecoder.decode("", ""))) {
                productIndex = 0;
            }
        } else if (productId.equals(StringDecoder.decode("", ""))) {
            productIndex = 2;
        }
        if (productIndex == 0) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Request code 999 tags this subscribe call; the other two ids use 888 and 777.
            PurchaseManager.getInstance().subscribe(this, 999, this.selectedProductId);
            return;
        }
        if (productIndex == 1) {
            // The only id sent through purchase rather than subscribe.
            PurchaseManager.getInstance().purchase(this, 888, this.selectedProductId);
            return;
        }
        // Any id matching none of the three leaves the method without a billing call.
        if (productIndex != 2) {
            return;
        }
        AppLogger.logInfo(StringDecoder.decode("", ""));
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        PurchaseManager.getInstance().subscribe(this, 777, this.selectedProductId);
    }

    /**
     * Target of the throttled pay-button subscription set up in onCreate.
     */
    private void onPayClicked(View view) {
        startPurchase();
    }

    /**
     * Highlights the dot for position modulo count, scaling the selected dot to 1.1 and all others
     * to 0.8. For example, with count 7 and position 9 the index is 2, so only dotThree is
     * selected. An index above 6 selects no dot, and a count of zero would make the modulo throw.
     */
    private void updateIndicator(int count, int position) {
        GlLog.logMessage(StringDecoder.decode("", "") + position);
        int index = position % count;
        this.dotOne.setSelected(index == 0);
        View view = this.dotOne;
        view.setScaleX(view.isSelected() ? 1.1f : 0.8f);
        View view2 = this.dotOne;
        view2.setScaleY(view2.isSelected() ? 1.1f : 0.8f);
        this.dotTwo.setSelected(index == 1);
        View view3 = this.dotTwo;
        view3.setScaleX(view3.isSelected() ? 1.1f : 0.8f);
        View view4 = this.dotTwo;
        view4.setScaleY(view4.isSelected() ? 1.1f : 0.8f);
        this.dotThree.setSelected(index == 2);
        View view5 = this.dotThree;
        view5.setScaleX(view5.isSelected() ? 1.1f : 0.8f);
        View view6 = this.dotThree;
        view6.setScaleY(view6.isSelected() ? 1.1f : 0.8f);
        this.dotFour.setSelected(index == 3);
        View view7 = this.dotFour;
        view7.setScaleX(view7.isSelected() ? 1.1f : 0.8f);
        View view8 = this.dotFour;
        view8.setScaleY(view8.isSelected() ? 1.1f : 0.8f);
        this.dotFive.setSelected(index == 4);
        View view9 = this.dotFive;
        view9.setScaleX(view9.isSelected() ? 1.1f : 0.8f);
        View view10 = this.dotFive;
        view10.setScaleY(view10.isSelected() ? 1.1f : 0.8f);
        this.dotSix.setSelected(index == 5);
        View view11 = this.dotSix;
        view11.setScaleX(view11.isSelected() ? 1.1f : 0.8f);
        View view12 = this.dotSix;
        view12.setScaleY(view12.isSelected() ? 1.1f : 0.8f);
        this.dotSeven.setSelected(index == 6);
        View view13 = this.dotSeven;
        view13.setScaleX(view13.isSelected() ? 1.1f : 0.8f);
        View view14 = this.dotSeven;
        view14.setScaleY(view14.isSelected() ? 1.1f : 0.8f);
    }

    /**
     * Loads the named Lottie asset, puts text into the text layer keyed by a fixed decoded string,
     * and loops the animation. Every font family the animation asks for is served from R.font.a.
     * Any failure, such as a missing asset, is caught and printed so the screen stays usable.
     */
    private void playTextAnimation(LottieAnimationView lottieAnimationView, String assetName, String text) {
        try {
            TextDelegate textDelegate = new TextDelegate(lottieAnimationView);
            lottieAnimationView.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily) {
                    return ResourcesCompat.getFont(ProActivity.this, R.font.a);
                }
            });
            textDelegate.setText(StringDecoder.decode("", ""), text);
            lottieAnimationView.setTextDelegate(textDelegate);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation(assetName);
            // -1 is Lottie's infinite repeat count.
            lottieAnimationView.setRepeatCount(-1);
            lottieAnimationView.playAnimation();
            // Restarts playback when the view is attached again and cancels it on detach, so the
            // loop does not run while the view is off the window.
            lottieAnimationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    lottieAnimationView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    lottieAnimationView.cancelAnimation();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same looping and attach handling as playTextAnimation but with no text or font replacement;
     * onCreate uses it for the header animation.
     */
    private void playAnimation(LottieAnimationView lottieAnimationView, String assetName) {
        try {
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation(assetName);
            lottieAnimationView.setRepeatCount(-1);
            lottieAnimationView.playAnimation();
            lottieAnimationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    lottieAnimationView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    lottieAnimationView.cancelAnimation();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a prompt whose negative button only dismisses and whose positive button retries
     * startPurchase for the current selectedProductId before dismissing. It returns at once for a
     * finishing activity, so nothing is built for a closing screen.
     */
    private void showErrorDialog(Activity activity, String productId) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            this.dialog = new ShownPromptDialog(activity).setTitle(null).setMessage(activity.getString(R.string.q1)).setNegativeButton(activity.getString(R.string.bo),
                    activity.getResources().getColor(R.color.bi), new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(activity.getString(R.string.r4), activity.getResources().getColor(R.color.bk),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ProActivity.this.startPurchase();
                            dialog.dismiss();
                        }
                    }).getDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        this.insetsState = notchInfo;
        NotchPadding.padTop(this.insetsView, notchInfo);
        NotchPadding.addTopMargin(this.themePager, this.insetsState);
    }

    @Override
    public void onDiscountChanged(int code, boolean active, int vipItemCount) {
        if (!active) {
            // With an empty selectedProductId there is nothing to retry, so no dialog is shown.
            if (isFinishing() || TextUtils.isEmpty(this.selectedProductId)) {
                return;
            }
            showErrorDialog(this, this.selectedProductId);
            return;
        }
        setResult(-1);
        finishAndRoute();
        // Same hash-then-equals match as startPurchase, but the branch numbers differ: the id
        // given 1 there is 0 here, the id given 0 there is 1 here, and 2 means the same id in
        // both.
        String productId = this.selectedProductId;
        byte productIndex = -1;
        int hashCode = productId.hashCode();
        if (hashCode != -866946372) {
            if (hashCode != -720355199) {
                if (hashCode == -281339379 && productId.equals(StringDecoder.decode("", ""))) {
                    productIndex = 0;
                }
            } else if (productId.equals(StringDecoder.decode("", ""))) {
                productIndex = 1;
            }
        } else if (productId.equals(StringDecoder.decode("", ""))) {
            productIndex = 2;
        }
        if (productIndex == 0) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (productIndex == 1) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        } else if (productIndex == 2) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        AppLogger.logSelected();
        if (AppLogger.enabled && AppLogger.selectedMode == 7) {
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        // The flow-origin extra picks one more analytics call; values 1 and 2 each log
        // differently, and any other value, including the default 0, logs nothing more.
        if (getIntent() != null) {
            if (getIntent().getIntExtra(EXTRA_FLOW_ORIGIN, 0) == 1) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (getIntent().getIntExtra(EXTRA_FLOW_ORIGIN, 0) == 2) {
                AppLogger.logMessage(StringDecoder.decode("", ""), "");
            }
        }
        // The report type 2 here pairs with the type 1 reported when startPurchase begins.
        AppLogger.reportByType(2);
    }

    @Override
    public void onStateChanged(PurchaseManager.PurchaseState purchaseState) {

    }

    /**
     * Routes clicks from the two options, the close button and purchaseButton by view id. Clicking
     * an option that is already checked returns at once, so its event, badge animation and product
     * id are not applied again.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.ik) {
            if (id == R.id.il) {
                if (this.yearlyOption.isChecked()) {
                    return;
                }
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                this.selectedProductId = StringDecoder.decode("", "");
                String string = getResources().getString(R.string.oz);
                // The title, badge text and sub-price line depend on whether a stored string
                // preference is empty; onCreate makes the same check, so both paths show matching
                // text.
                if (TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null))) {
                    this.titleText.setText(R.string.oz);
                    this.subPriceText.setVisibility(View.VISIBLE);
                    this.subPriceText.setText(getString(R.string.w5));
                } else {
                    this.titleText.setText(R.string.tt);
                    string = getResources().getString(R.string.tt);
                    this.subPriceText.setVisibility(View.VISIBLE);
                }
                playTextAnimation(this.badgeAnimation, StringDecoder.decode("", ""), string);
                this.savingsText.setVisibility(View.GONE);
                this.yearlyOption.setChecked(true);
                this.monthlyOption.setChecked(false);
                return;
            }
            // Close leaves through finishAndRoute and logs afterwards; the log still runs because
            // finish() does not end this method.
            if (id == R.id.vh) {
                finishAndRoute();
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return;
            } else {
                if (id == R.id.ah1) {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    // purchaseButton asks PurchaseManager for a purchase check, passing null for
                    // both other arguments.
                    PurchaseManager.getInstance().requestPurchaseCheck(this, null, null);
                    return;
                }
                return;
            }
        }
        // Reached only for R.id.ik, the monthlyOption view.
        if (this.monthlyOption.isChecked()) {
            return;
        }
        this.titleText.setText(R.string.oz);
        playTextAnimation(this.badgeAnimation, StringDecoder.decode("", ""), getResources().getString(R.string.oz));
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        this.selectedProductId = StringDecoder.decode("", "");
        this.yearlyOption.setChecked(false);
        this.monthlyOption.setChecked(true);
        this.savingsText.setVisibility(View.VISIBLE);
        this.savingsText.setText(getString(R.string.la));
        // Unlike the yearly branch, which always shows subPriceText, this hides it when the stored
        // preference is empty.
        ViewUtils.setVisibleOrGone(this.subPriceText, !TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null)));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // If inflating this layout throws, the screen routes away at once, so no findViewById
            // below runs against a missing layout.
            setContentView(R.layout.a9);
        } catch (Throwable e) {
            finishAndRoute();
            return;
        }
        AppLogger.logInfo(StringDecoder.decode("", ""));
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        this.insetsView = this.findViewById(R.id.afj);
        this.closeButton = this.findViewById(R.id.vh);
        this.purchaseButton = this.findViewById(R.id.ah1);
        this.themePager = (ViewPager) this.findViewById(R.id.aji);
        this.dotOne = this.findViewById(R.id.a3j);
        this.dotTwo = this.findViewById(R.id.a3k);
        this.dotThree = this.findViewById(R.id.a3l);
        this.dotFour = this.findViewById(R.id.a3m);
        this.dotFive = this.findViewById(R.id.a3n);
        this.dotSix = this.findViewById(R.id.a3o);
        this.dotSeven = this.findViewById(R.id.a3p);
        this.pagerContainer = this.findViewById(R.id.eg);
        this.yearlyOption = (CheckableLayout) this.findViewById(R.id.il);
        this.monthlyOption = (CheckableLayout) this.findViewById(R.id.ik);
        this.priceText = (TextView) this.findViewById(R.id.ai9);
        this.descriptionText = (TextView) this.findViewById(R.id.aho);
        this.headerAnimation = (SafeLottieAnimationView) this.findViewById(R.id.a5t);
        this.badgeAnimation = (LottieAnimationView) this.findViewById(R.id.fa);
        this.payButton = this.findViewById(R.id.fe);
        this.titleText = (TextView) this.findViewById(R.id.ah6);
        this.subPriceText = (TextView) this.findViewById(R.id.ahc);
        this.savingsText = (TextView) this.findViewById(R.id.agp);
        this.termsText = (TextView) this.findViewById(R.id.ah7);
        this.closeButton.setOnClickListener(this);
        this.purchaseButton.setOnClickListener(this);
        this.yearlyOption.setOnClickListener(this);
        this.monthlyOption.setOnClickListener(this);
        final ProActivity activity = this;
        // Pay clicks go through ClickThrottle with a 1000 ms window instead of the plain onClick
        // listener that the other buttons use.
        ClickThrottle.throttleClicksWithin(this.payButton, 1000L, TimeUnit.MILLISECONDS).subscribe(view -> activity.onPayClicked(view));
        // yearlyOption starts checked, so clicking it returns early in onClick until monthlyOption
        // has been chosen.
        this.yearlyOption.setChecked(true);
        String badgeText = getResources().getString(R.string.oz);
        String monthlyPrice = PurchaseManager.getInstance().getMonthlyPrice();
        // With an empty stored preference, priceText wraps the monthly price between two strings
        // using a decoded format. Otherwise subPriceText shows a stored amount spread over twelve
        // months.
        if (TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null))) {
            this.titleText.setText(R.string.oz);
            this.subPriceText.setVisibility(View.VISIBLE);
            this.subPriceText.setText(getString(R.string.w5));
            this.subPriceText.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
            this.priceText.setText(String.format(StringDecoder.decode("", ""), getString(R.string.w3), monthlyPrice, getString(R.string.w4)));
        } else {
            badgeText = getResources().getString(R.string.tt);
            this.priceText.setText(R.string.du);
            if (!TextUtils.isEmpty(monthlyPrice)) {
                try {
                    // The currency prefix is the text of monthlyPrice before the first match of
                    // the decoded split pattern.
                    int length = monthlyPrice.split(StringDecoder.decode("", ""))[0].length();
                    monthlyPrice.substring(length);
                    String currencyPrefix = monthlyPrice.substring(0, length);
                    // The stored long is read as millionths and divided by one million, so the
                    // default 16990000 gives 16.99; the division is done in float and then widened
                    // to double.
                    double longPref = PrefsHelper.getLongPref(StringDecoder.decode("", ""), 16990000L) / 1000000.0f;
                    if (longPref > 0.0d) {
                        this.subPriceText.setVisibility(View.VISIBLE);
                        // Example: 16.99 / 12 = 1.41583, rounded HALF_UP to two places gives 1.42,
                        // which is appended to the prefix as the second format argument.
                        double perMonth = new BigDecimal(longPref / 12.0d).setScale(2, RoundingMode.HALF_UP).doubleValue();
                        TextView textView = this.subPriceText;
                        int priceFormat = R.string.w6;
                        PurchaseManager purchaseManager = PurchaseManager.getInstance();
                        StringBuilder sb = new StringBuilder();
                        sb.append(currencyPrefix);
                        sb.append(perMonth);
                        textView.setText(getString(priceFormat, purchaseManager.getMonthlyPrice(), sb.toString()));
                    } else {
                        this.subPriceText.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    this.subPriceText.setVisibility(View.GONE);
                }
            }
        }
        playAnimation(this.headerAnimation, StringDecoder.decode("", ""));
        playTextAnimation(this.badgeAnimation, StringDecoder.decode("", ""), badgeText);
        this.descriptionText.setText(String.format(StringDecoder.decode("", ""), getString(R.string.l9), PurchaseManager.getInstance().getYearlyPrice(), getString(R.string.l_)));
        // Sizing waits for the first global layout because the container's position on screen is
        // not known before then.
        this.pagerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Sizes the pager to fit the space above the container, keeping its aspect ratio
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the pager is sized once and setting its layout
                // params does not set off sizing again.
                pagerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                pagerContainer.getLocationOnScreen(location);
                int top = location[1];
                int notchHeight = 0;
                if (ProActivity.this.insetsState != null && ProActivity.this.insetsState.hasNotch) {
                    notchHeight = ProActivity.this.insetsState.getNotchHeight();
                }
                // The space left is the container's top minus the R.dimen.qw size and any notch
                // height; if that comes out exactly zero, 60% of the screen width is used instead.
                int dimension = (int) ((top - ProActivity.this.getResources().getDimension(R.dimen.qw)) - notchHeight);
                if (dimension == 0) {
                    dimension = (int) (DisplayUtils.getScreenWidth(ProActivity.this) * 0.6f);
                }
                int width = DisplayUtils.getScreenWidth(ProActivity.this) - DensityUtils.dp2px(ProActivity.this, 50.0f);
                // Height is 0.8823 of that space, and width follows from a 0.6888 width-to-height
                // ratio, capped at screen width minus 50 dp. Example: dimension 900 gives height
                // 794 and width 546; with a 930 px cap that width stands, but with a 400 px cap
                // the height becomes 580 so the ratio holds.
                int pagerHeight = (int) (dimension * 0.8823f);
                int scaledWidth = (int) (pagerHeight * 0.6888f);
                if (scaledWidth > width) {
                    pagerHeight = (int) (width * 1.0f / 0.6888f);
                } else {
                    width = scaledWidth;
                }
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) themePager.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = pagerHeight;
                themePager.setLayoutParams(layoutParams);
            }
        });
        int pageMargin = DensityUtils.dp2px(this, 15.0f);
        // Seven entries, one for each indicator dot; each key comes from ServerPathUtils.resolve,
        // each value is a caption string, and index holds a drawable resource id.
        ArrayList entries = new ArrayList(7);
        for (int i = 0; i < 7; i++) {
            TextEntry textEntry = new TextEntry();
            int iconRes;
            if (i == 0) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.v4);
                iconRes = R.drawable.a5l;
            } else if (i == 1) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.p0);
                iconRes = R.drawable.a5q;
            } else if (i == 2) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.mp);
                iconRes = R.drawable.a5m;
            } else if (i == 3) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.oy);
                iconRes = R.drawable.a5h;
            } else if (i == 4) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.p8);
                iconRes = R.drawable.a5p;
            } else if (i == 5) {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.p6);
                iconRes = R.drawable.a5o;
            } else {
                textEntry.key = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                textEntry.value = getString(R.string.ox);
                iconRes = R.drawable.a5u;
            }
            textEntry.index = iconRes;
            entries.add(textEntry);
        }
        // A one-element array lets the anonymous page listener and the timer task share a mutable
        // flag.
        final boolean[] scrolling = {false};
        ThumbnailPagerAdapter thumbnailPagerAdapter = new ThumbnailPagerAdapter(entries, this);
        this.themePager.setOffscreenPageLimit(3);
        this.themePager.setPageTransformer(true, new ScalePageTransformer());
        this.themePager.setAdapter(thumbnailPagerAdapter);
        this.themePager.setPageMargin(pageMargin);
        this.themePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll-state change clears the flag while onPageScrolled sets it, so the
                // timer skips a tick only while scroll callbacks keep arriving.
                scrolling[0] = false;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrolling[0] = true;
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(entries.size(), position);
            }
        });
        // Selects the first dot before any page event arrives.
        updateIndicator(entries.size(), 0);
        // Paired with removeListener in onDestroy.
        PurchaseManager.getInstance().registerListener(this);
        // Auto-advances the pager every 3 seconds unless the user is scrolling
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                if (!scrolling[0]) {
                    // getCurrentItem is read on the timer thread, while setCurrentItem is posted
                    // to the UI thread because views may only be changed there. The first run
                    // happens at once, since the delay is 0 and the period is 3000 ms.
                    final int currentItem = themePager.getCurrentItem() + 1;
                    runOnUiThread(() -> setPage(currentItem));
                }
            }

            private void setPage(int nextPageIndex) {
                themePager.setCurrentItem(nextPageIndex);
            }
        }, 0L, 3000L);
        this.termsText.setText(getString(R.string.p5));
        this.termsText.append(" ");
        SpannableString spannableString = new SpannableString(getString(R.string.u_));
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // A transparent highlight means tapping the link leaves no coloured selection
                // behind.
                termsText.setHighlightColor(0);
                startActivity(new Intent(ProActivity.this, IabDetailsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));
                textPaint.setUnderlineText(true);
            }
        }, 0, spannableString.length(), 33);
        this.termsText.append(spannableString);
        // LinkMovementMethod lets taps reach the ClickableSpan's onClick; turning off long-click
        // keeps a long press from being handled as something else.
        this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsText.setLongClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.getInstance().removeListener(this);
        SafeLottieAnimationView safeLottieAnimationView = this.headerAnimation;
        if (safeLottieAnimationView != null) {
            safeLottieAnimationView.cancelAnimation();
        }
        LottieAnimationView lottieAnimationView = this.badgeAnimation;
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (FragmentUtils.activityHasVisibleFragments(this)) {
            return true;
        }
        finishAndRoute();
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        return true;
    }
}
