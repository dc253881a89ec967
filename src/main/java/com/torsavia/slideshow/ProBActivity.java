/*
 * A purchase screen that lets the user pick one of two plan options and buy it through
 * PurchaseManager. It shows a looping background video, a Lottie purchase button with price text,
 * a horizontal feature list and a terms link. Clicking an option layout sets selectedSku, and
 * startPurchase reads it to choose between a one-time purchase and a subscription. PurchaseManager
 * reports the outcome through onDiscountChanged, which either finishes the screen with RESULT_OK
 * or offers a retry dialog. onPause and onResume toggle playback; releasePlayer drops the purchase
 * listener, the animation and the player when the screen finishes or is destroyed.
 */
package com.torsavia.slideshow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.TextDelegate;
import com.jalralin.instashot.MainActivity;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torsavia.slideshow.application.BaseGlitchActivity;
import com.torsavia.slideshow.utils.view.CheckableLayout;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;
import com.torsavia.slideshow.edit.loaddata.data.TextEntry;
import slideshow.ui.LoopingImageAdapter;

import app.model.Marker;
import app.billing.PurchaseManager;
import app.log.AppLogger;
import app.ui3.DensityUtils;
import app.ui3.PrefsHelper;
import app.ui3.ServerPathUtils;
import app.ui3.ShownPromptDialog;
import app.util2.ClickThrottle;
import app.util2.EmptyAttachListener;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;
import strings.StringDecoder;
import notch.NotchPadding;
import notch.NotchSupport;
import ui.fragment.FragmentUtils;
import media.MediaSourceHelper;

import slideshow.videomaker.music.photoslideshow.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * onCreate registers this activity as a PurchaseManager listener, and releasePlayer removes it
 * again.
 */
public class ProBActivity extends BaseGlitchActivity implements View.OnClickListener, PurchaseManager.StateListener {

    /**
     * Intent extra key read in onDiscountChanged; a value of 1 or 2 picks which extra log call is
     * made after a successful purchase.
     */
    public static final String EXTRA_MODE = StringDecoder.decode("", "");
    /**
     * Intent extra key read in exitActivity; only the value 8 posts a Marker event on the event
     * bus before finishing.
     */
    public static final String EXTRA_SOURCE = StringDecoder.decode("", "");


    /**
     * Identifier of the chosen product, compared in startPurchase and onDiscountChanged. It is
     * replaced each time the user switches between the two option layouts.
     */
    private String selectedSku = StringDecoder.decode("", "");

    private View rootView;
    private View closeButton;
    private View restoreButton;
    private CheckableLayout monthlyOptionLayout;
    private CheckableLayout yearlyOptionLayout;
    private TextView descriptionText;
    private TextView titleText;
    private LottieAnimationView animationView;
    private TextView offerText;
    private TextView discountText;
    private TextView termsText;
    private RecyclerView recyclerView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private View loadingView;
    private String videoUrl;
    /**
     * Mirrors whether the activity is resumed: true after onResume, false after onPause. Because
     * onCreate runs before onResume, the player is prepared with false and starts playing only
     * when onResume sets it to true.
     */
    private boolean playWhenReady;
    /**
     * Kept as a field so releasePlayer can remove the same listener instance that initPlayer
     * added.
     */
    private Player.Listener playerListener;

    /**
     * Called from onPause when finishing and again from onDestroy. The null check on player makes
     * the second call skip the player teardown.
     */
    private void releasePlayer() {
        PurchaseManager.getInstance().removeListener(this);
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        if (player != null) {
            player.stop();
            player.removeListener(playerListener);
            player.release();
            // Clearing the field lets later calls and initPlayer's null check see that no player
            // exists.
            player = null;
        }
    }

    /**
     * Also used on the onCreate failure path, before any view is bound, so it touches only the
     * intent and the event bus. When the first boolean extra is set, MainActivity is started
     * first, carrying a copy of another boolean extra and a flag set to true.
     */
    private void exitActivity() {
        if (getIntent() != null){
            if (getIntent().getBooleanExtra(StringDecoder.decode("", ""), false)){
                startActivity(new Intent(this, MainActivity.class).putExtra(StringDecoder.decode("", ""), getIntent().getBooleanExtra(StringDecoder.decode("", ""), false))
                        .putExtra(StringDecoder.decode("", ""), true));
            }
        }
        // Defaults to 0 when there is no intent or the extra is missing, so no Marker is posted.
        int necessity = getIntent() == null ? 0 : getIntent().getIntExtra(EXTRA_SOURCE, 0);
        if (necessity == 8) {
            EventBusHelper.getInstance().postEvent(new Marker());
        }
        finish();
    }

    /**
     * Logs the attempt, then dispatches on selectedSku; the first matching comparison wins. One
     * match starts a one-time purchase with request code 888, the other two start subscriptions
     * with codes 999 and 777. A value matching none of them starts nothing.
     */
    private void startPurchase() {
        AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        AppLogger.reportByType(1);
        if (AppLogger.scheduleMode == 3) {
            AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        }
        if (selectedSku.equals(StringDecoder.decode("", ""))) {
            PurchaseManager.getInstance().purchase(this, 888, selectedSku);
        } else if (selectedSku.equals(StringDecoder.decode("", ""))) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            PurchaseManager.getInstance().subscribe(this, 999, selectedSku);
        } else if (selectedSku.equals(StringDecoder.decode("", ""))) {
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            PurchaseManager.getInstance().subscribe(this, 777, selectedSku);
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.padTop(rootView, notchInfo);
    }

    /**
     * Purchase result callback. When subscribe is true the result is set before exitActivity calls
     * finish, so the caller receives RESULT_OK. The logging after it still runs, because finish
     * only schedules the activity's end.
     */
    @Override
    public void onDiscountChanged(int sku, boolean subscribe, int offerId) {
        if (subscribe) {
            setResult(Activity.RESULT_OK);
            exitActivity();
            if (selectedSku.equals(StringDecoder.decode("", ""))) {
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (selectedSku.equals(StringDecoder.decode("", ""))) {
                AppLogger.logInfo(StringDecoder.decode("", ""));
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (selectedSku.equals(StringDecoder.decode("", ""))) {
                AppLogger.logInfo(StringDecoder.decode("", ""));
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            AppLogger.logMessage(StringDecoder.decode("", ""), " ");
            AppLogger.logSelected();
            if (AppLogger.enabled) {
                if (AppLogger.selectedMode == 7) {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }
            if (getIntent() != null) {
                // A missing extra reads as 0, so neither of the two events below is logged.
                int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
                if (mode == 1) {
                    AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                } else if (getIntent().getIntExtra(EXTRA_MODE, 0) == 2) {
                    AppLogger.logMessage(StringDecoder.decode("", ""), "");
                }
            }
            AppLogger.reportByType(2);
        } else {
            // Offers a retry dialog only while the screen is still alive and a product is
            // selected.
            if (!isFinishing() && !TextUtils.isEmpty(selectedSku)) {
                showPurchaseDialog(this, selectedSku);
            }
        }
        
    }


    /**
     * State changes are ignored here; the purchase outcome is handled only in onDiscountChanged.
     */
    @Override
    public void onStateChanged(PurchaseManager.PurchaseState purchaseState) {
        
    }

    /**
     * Handles four views: the close button, the restore button and the two option layouts. Restore
     * asks PurchaseManager to re-check existing purchases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vh:
                exitActivity();
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.ah1:
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                PurchaseManager.getInstance().requestPurchaseCheck(this, null, null);
                break;
            case R.id.il:
                // Returning early when the option is already checked avoids logging again and
                // restarting the animation.
                if (monthlyOptionLayout.isChecked()) {
                    return;
                }
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                selectedSku = StringDecoder.decode("", "");

                // The label fed into the animation depends on whether the preference is empty. The
                // offer line shows a fixed string only in the empty case.
                String freeText = getResources().getString(R.string.oz);
                if (TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null))) {
                    offerText.setVisibility(View.VISIBLE);
                    offerText.setText(getString(R.string.w5));
                } else {
                    freeText = getResources().getString(R.string.tt);
                    offerText.setVisibility(View.VISIBLE);
                }
                // Rebuilds the purchase button animation so its text layer shows the newly chosen
                // label.
                setupAnimation(animationView, StringDecoder.decode("", ""), freeText);
                discountText.setVisibility(View.GONE);
                monthlyOptionLayout.setChecked(true);
                yearlyOptionLayout.setChecked(false);
                break;
            case R.id.ik:
                if (yearlyOptionLayout.isChecked()) {
                    return;
                }
                setupAnimation(animationView, StringDecoder.decode("", ""), getResources().getString(R.string.oz));
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                selectedSku = StringDecoder.decode("", "");
                monthlyOptionLayout.setChecked(false);
                yearlyOptionLayout.setChecked(true);
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(getString(R.string.la));
                // For this option the offer line stays visible only when the preference holds a
                // value.
                ViewUtils.setVisibleOrGone(offerText, !TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null)));
                break;
        }
    }

    /**
     * If inflating the layout throws, the screen exits at once, before any view field is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.a_);
        } catch (Throwable th) {
            exitActivity();
            return;
        }
        AppLogger.logMessage(StringDecoder.decode("", ""), " ");
        AppLogger.logInfo(StringDecoder.decode("", ""));
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        rootView = findViewById(R.id.afj);
        closeButton = findViewById(R.id.vh);
        restoreButton = findViewById(R.id.ah1);
        monthlyOptionLayout = findViewById(R.id.il);
        yearlyOptionLayout = findViewById(R.id.ik);
        descriptionText = findViewById(R.id.ai9);
        titleText = findViewById(R.id.aho);
        animationView = findViewById(R.id.fa);
        playerView = findViewById(R.id.aiy);
        recyclerView = findViewById(R.id.rc);
        loadingView = findViewById(R.id.aj3);
        offerText = findViewById(R.id.ahc);
        discountText = findViewById(R.id.agp);
        termsText = findViewById(R.id.ah7);

        closeButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        monthlyOptionLayout.setOnClickListener(this);
        yearlyOptionLayout.setOnClickListener(this);
        // Purchase clicks on the animation view are throttled to at most one per 1000 ms, so
        // double taps do not launch two purchase flows.
        ClickThrottle.throttleClicksWithin(animationView, 1000L, TimeUnit.MILLISECONDS).subscribe(this::onPurchaseClick);

        // The first option starts checked, which matches the default text set up below.
        monthlyOptionLayout.setChecked(true);
        String freeText = getResources().getString(R.string.oz);
        String monthlyPrice = PurchaseManager.getInstance().getMonthlyPrice();

        // With no stored preference, the screen shows a fixed offer string and a description built
        // from the monthly price. Otherwise it tries to show a per-month share of a stored price.
        if (TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null))) {
            offerText.setVisibility(View.VISIBLE);
            offerText.setText(getString(R.string.w5));
            offerText.setTextColor(Color.parseColor(StringDecoder.decode("", "")));

            descriptionText.setText(String.format(StringDecoder.decode("", ""), getString(R.string.w3), monthlyPrice, getString(R.string.w4)));
        } else {
            freeText = getResources().getString(R.string.tt);

            descriptionText.setText(R.string.du);
            if (!TextUtils.isEmpty(monthlyPrice)) {
                try {
                    // skip is the length of the first piece of the price split by a decoded
                    // pattern, and pricePrefix is that leading text. For example, if the first
                    // piece is 2 characters long, pricePrefix is the first 2 characters of
                    // monthlyPrice.
                    int skip = monthlyPrice.split(StringDecoder.decode("", ""))[0].length();
                    monthlyPrice.substring(skip);
                    String pricePrefix = monthlyPrice.substring(0, skip);
                    // The stored value is in millionths of a unit. The default 16,990,000 gives
                    // 16.99, and 16.99 / 12 = 1.4158…, which HALF_UP rounding at two places turns
                    // into 1.42, so the text shows pricePrefix followed by 1.42.
                    double price = PrefsHelper.getLongPref(StringDecoder.decode("", ""), 16990000L) / 1000000f;
                    if (price > 0) {
                        offerText.setVisibility(View.VISIBLE);
                        double shares = new BigDecimal(price / 12).setScale(2, RoundingMode.HALF_UP).doubleValue();
                        offerText.setText(getString(R.string.w6, PurchaseManager.getInstance().getMonthlyPrice(), pricePrefix + shares));
                    } else {
                        offerText.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    offerText.setVisibility(View.GONE);
                }
            }
        }
        setupAnimation(animationView, StringDecoder.decode("", ""), freeText);
        // The title combines two string resources around the yearly price from PurchaseManager.
        titleText.setText(String.format(StringDecoder.decode("", ""), getString(R.string.l9), PurchaseManager.getInstance()
                .getYearlyPrice(), getString(R.string.l_)));
        // Registration here is matched by removeListener in releasePlayer.
        PurchaseManager.getInstance().registerListener(this);

        termsText.setText(getString(R.string.p5));
        termsText.append(" ");
        // The whole second string becomes one clickable link to IabDetailsActivity. Its color is
        // set from a decoded value and it is drawn underlined.
        SpannableString spannableString = new SpannableString(getString(R.string.u_));
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // A transparent highlight stops the TextView from tinting the link when it is
                // pressed.
                termsText.setHighlightColor(Color.TRANSPARENT);
                startActivity(new Intent(ProBActivity.this, IabDetailsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(StringDecoder.decode("", "")));
                ds.setUnderlineText(true);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.append(spannableString);
        // LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
        // would not respond. Long clicks are disabled so pressing does not start text selection.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setLongClickable(false);
        initPlayer();
        setupProductList();
    }

    /**
     * Held in a field so the button listeners, created inside the builder chain, can dismiss the
     * same dialog.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Builds a prompt whose positive button retries startPurchase with the current selectedSku and
     * whose negative button just dismisses. Exceptions while building are printed and swallowed.
     */
    private void showPurchaseDialog(Activity activity, String purchaseId) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            dialog = new ShownPromptDialog(activity)
                    .setTitle(null)
                    .setMessage(activity.getString(R.string.q1))
                    .setNegativeButton(activity.getString(R.string.bo),
                            activity.getResources().getColor(R.color.bi),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(activity.getString(R.string.r4),
                            activity.getResources().getColor(R.color.bk),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startPurchase();
                                    dialog.dismiss();
                                }
                            })
                    .getDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces a named text layer in the animation with discountPrice and draws every requested
     * font with R.font.a. It loads the animation by the given name and loops it forever. The
     * attach listener resumes the animation when the view returns to a window and cancels it when
     * the view leaves. Any throwable is printed and ignored.
     */
    private void setupAnimation(LottieAnimationView animationView, String url, String discountPrice) {
        try {
            TextDelegate textDelegate = new TextDelegate(animationView);
            animationView.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String s) {
                    return ResourcesCompat.getFont(ProBActivity.this, R.font.a);
                }
            });
            textDelegate.setText(StringDecoder.decode("", ""), discountPrice);
            animationView.setTextDelegate(textDelegate);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(url);
            animationView.setRepeatCount(ValueAnimator.INFINITE);
            animationView.playAnimation();
            animationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    animationView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    animationView.cancelAnimation();
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Adapts the throttled click stream to startPurchase.
     */
    private void onPurchaseClick(View v) {
        startPurchase();
    }

    /**
     * Releasing after super ensures the player and listener are freed even if onPause did not see
     * isFinishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * The back key is consumed in both branches. While any fragment is visible it does nothing;
     * otherwise it exits and logs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FragmentUtils.activityHasVisibleFragments(this)) {
                return true;
            } else {
                exitActivity();
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds seven entries, each pairing a drawable id stored in index with a string stored in
     * value. The final else covers i == 6.
     */
    private void setupProductList() {
        List<TextEntry> entryList = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            TextEntry textEntry = new TextEntry();

            int stringId;
            if (i == 0) {
                textEntry.index = R.drawable.qh;
                stringId = R.string.mp;
            } else if (i == 1) {
                textEntry.index = R.drawable.qk;
                stringId = R.string.my;
            } else if (i == 2) {
                textEntry.index = R.drawable.qj;
                stringId = R.string.v1;
            } else if (i == 3) {
                textEntry.index = R.drawable.qi;
                stringId = R.string.uc;
            } else if (i == 4) {
                textEntry.index = R.drawable.qg;
                stringId = R.string.me;
            } else if (i == 5) {
                textEntry.index = R.drawable.qf;
                stringId = R.string.ep;
            } else {
                textEntry.index = R.drawable.qe;
                stringId = R.string.aj;
            }
            textEntry.value = getString(stringId);
            entryList.add(textEntry);
        }

        // Shows the entries in a horizontal list with 26 dp and 12 dp spacing, using
        // LoopingImageAdapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, DensityUtils.dpToPx(26.0F), DensityUtils.dpToPx(12.0F)));
        recyclerView.setAdapter(new LoopingImageAdapter(entryList, this));
    }

    /**
     * The loading overlay is shown first and hidden once playback starts. A player is built only
     * once; later calls just reapply playWhenReady.
     */
    private void initPlayer() {
        videoUrl = ServerPathUtils.resolve(StringDecoder.decode("", ""));
        loadingView.setVisibility(View.VISIBLE);
        if (player == null) {
            playerListener = new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // The overlay shows whenever the player is not playing, which covers
                    // buffering, pausing and the paused start.
                    loadingView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // After a playback error the overlay stays visible.
                    loadingView.setVisibility(View.VISIBLE);
                }
            };
            player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
            player.addListener(playerListener);
            // REPEAT_MODE_ONE loops the single video, and RESIZE_MODE_ZOOM fills the view by
            // cropping.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            loadVideo();
        } else {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Chooses a network source factory when MediaSourceHelper reports type 1, otherwise a default
     * factory. It then sets the source and prepares the player, which starts loading. Playback
     * begins only when playWhenReady is true.
     */
    private void loadVideo() {
        Uri uri = Uri.parse(videoUrl);
        player.setPlayWhenReady(playWhenReady);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        ProgressiveMediaSource.Factory sourceFactory;
        if (MediaSourceHelper.getSourceType(uri) == 1) {
            sourceFactory = MediaSourceHelper.createNetworkFactory(this, null);
        } else {
            sourceFactory = MediaSourceHelper.createDefaultFactory(this);
        }
        ProgressiveMediaSource mediaSource = sourceFactory.createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    @Override
    protected void onPause() {
        // Pauses the video and records that state, so a later initPlayer or loadVideo does not
        // restart playback while the screen is hidden.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        playWhenReady = false;
        // When the activity is finishing, resources are released here rather than waiting for
        // onDestroy.
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback on an existing player. The flag is also set so a player created later
        // starts playing.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        playWhenReady = true;
    }
}
