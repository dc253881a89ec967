/*
 * Loads one native ad by trying a slot's unit ids in order until one yields a usable view. start
 * polls the first id. Each request goes through the Mobile Ads builder, or is deferred through
 * AdConfig until the SDK is ready. A request failure, a thrown exception or an unbuildable view
 * records an error code and moves on to the next id. When the queue runs out, the last code goes
 * to the listener and the loader releases itself. A loaded ad is inflated into a NativeAdView from
 * the given layout.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Queue;

import adlayout.NativeAdViewIds;
import adsdk.AdConfig;
import adsupport.AdAnalytics;
import adsupport.AdErrorHandler;
import adsupport.ConnectionHelper;
import y8.d_2;
import y8.f_2;
import y8.g_2;
import y8.n_2;

class NativeAdLoader {
    @NonNull
    private final String adKey;
    @NonNull
    private final Queue<String> idQueue;
    private final int layoutRes;
    private final int adChoicesPlacement;
    private final AdCallback listener;
    private final ClickCallback clickCallback;
    private final boolean useMediaView;

    @Nullable
    private NativeAd nativeAd;

    /**
     * Last recorded error, reported once no ids remain; stays -100 if the queue was empty from the
     * start.
     */
    private int errorCode = -100;
    /**
     * Nulled by release; a load callback that arrives later sees null and is ignored.
     */
    private Context context;

    /**
     * The id being tried, used in every analytics log this loader writes.
     */
    private String currentId;

    public NativeAdLoader(
            AdUnitConfig config,
            Context context,
            int layoutRes,
            int adChoicesPlacement,
            boolean useMediaView,
            AdCallback listener,
            ClickCallback clickCallback
    ) {
        this.adKey = config.getKey();
        this.idQueue = config.getIdQueue();
        this.context = context;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.useMediaView = useMediaView;
        this.adChoicesPlacement = adChoicesPlacement;
        this.clickCallback = clickCallback;
    }

    private void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.a();
        }
        nativeAd = null;
    }

    /**
     * Releasing after the report destroys any held ad and nulls the context, which also stops
     * later load callbacks from building a view.
     */
    private void notifyFailed(int errorCode) {
        if (listener != null) listener.onAdFailed(errorCode);
        this.release();
    }

    private void requestAdNow(String id) {
        requestAd(id);
    }

    /**
     * When AdConfig is not ready the request is queued, and requestAdNow issues it later with the
     * same id.
     */
    private void requestAdSafely(String id) {
        if (AdConfig.isReady()) {
            requestAd(id);
        } else {
            AdConfig.runWhenReady(() -> requestAdNow(id));
        }
    }

    private void requestAd(String id) {
        if (ConnectionHelper.isConnected()) {
            AdAnalytics.getInstance().logLoadError(adKey, currentId, 3412);
            errorCode = 3412;
            loadNextId();
            return;
        }

        if (nativeAd != null) {
            destroyNativeAd();
        }

        try {
            final NativeAdListener adListener = new NativeAdListener();
            new f_2.a_2(context, id)
                    .c(adListener)
                    .e(adListener)
                    .g(new w9.b_2.a_2()
                            .g(false)
                            .f(false)
                            .c(adChoicesPlacement)
                            .d(useMediaView ? 2 : 1)
                            .a()
                    )
                    .a()
                    .a(new g_2.a_2().c());
            AdAnalytics.getInstance().logRequest(adKey, currentId);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode = 2456;
            loadNextId();
        }
    }

    /**
     * Recursion walks the queue: for ids ["", "b"] the empty entry is polled and skipped and "b"
     * is requested. Once poll returns null, the stored error code is reported.
     */
    private void loadNextId() {
        currentId = idQueue.poll();
        if (currentId == null) {
            notifyFailed(this.errorCode);
        } else if (!TextUtils.isEmpty(currentId)) { // ignore if the next id is empty
            requestAdSafely(currentId);
        } else {
            loadNextId();
        }
    }

    /**
     * Returns null when there is no ad, inflation fails, a media view is needed but the layout has
     * neither a media view nor a media container, or wiring throws. The load callback treats null
     * as a failure of this id.
     */
    private View buildAdView() {
        if (nativeAd == null) return null;

        final NativeAdView adView = new NativeAdView(context);

        final View layout;
        try {
            layout = LayoutInflater.from(context.getApplicationContext())
                    .inflate(layoutRes, adView, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (layout == null) return null;

        final TextView headlineView = layout.findViewById(NativeAdViewIds.headline);
        final TextView bodyView = layout.findViewById(NativeAdViewIds.body);
        final View callToActionView = layout.findViewById(NativeAdViewIds.callToAction);
        final ImageView iconView = layout.findViewById(NativeAdViewIds.icon);
        final ImageView priceView = layout.findViewById(NativeAdViewIds.price);
        final ImageView adChoicesView = layout.findViewById(NativeAdViewIds.adChoices);

        // Every asset view is optional; each is looked up by id and used only when the layout
        // contains it.
        if (adChoicesView != null) {
            adChoicesView.setVisibility(View.VISIBLE);
        }
        if (headlineView != null) {
            headlineView.setText(nativeAd.d());
        }
        if (bodyView != null) {
            bodyView.setText(nativeAd.b());
        }
        if (callToActionView instanceof TextView) {
            ((TextView) callToActionView).setText(nativeAd.c());
        }

        try {
            MediaView mediaView;
            if (useMediaView) {
                mediaView = layout.findViewById(NativeAdViewIds.mediaView);
                if (mediaView == null) {
                    // Without a MediaView in the layout, one is created and centred at full width
                    // in the media container.
                    final FrameLayout mediaViewWrapper = layout.findViewById(NativeAdViewIds.mediaContainer);
                    if (mediaViewWrapper == null) return null;
                    mediaView = new MediaView(context);
                    mediaViewWrapper.addView(mediaView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                    ));
                }
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
                adView.setMediaView(mediaView);
            } else {
                mediaView = null;
            }

            if (priceView != null && priceView.getVisibility() == View.VISIBLE) {
                priceView.setVisibility(View.GONE);
            }
            if (headlineView != null) {
                adView.setHeadlineView(headlineView);
            }
            if (bodyView != null) {
                adView.setBodyView(bodyView);
            }
            if (iconView != null) {
                adView.setIconView(iconView);
                // When the ad has no icon drawable the icon view is hidden;
                // NativeAdController.onAdLoaded applies the same rule to the finished view.
                NativeAd.Image icon = nativeAd.e();
                if (icon != null && icon.a() != null) {
                    iconView.setImageDrawable(icon.a());
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (mediaView != null) {
                adView.setCallToActionView(mediaView);
            }
            if (headlineView != null) {
                adView.setCallToActionView(headlineView);
            }
            if (bodyView != null) {
                adView.setCallToActionView(bodyView);
            }
            if (iconView != null) {
                adView.setCallToActionView(iconView);
            }
            if (callToActionView != null) {
                adView.setCallToActionView(callToActionView);
            }
            // The ad is bound only after the asset views are registered, and the inflated layout
            // is added last at full width.
            adView.setNativeAd(nativeAd);
            adView.addView(layout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));

            return adView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called after the final failure and through NativeAdController.reset, including the
     * controller's release that is passed in here as the click callback.
     */
    void release() {
        destroyNativeAd();
        context = null;
    }

    void start() {
        this.loadNextId();
    }

    interface ClickCallback {
        void onClick();
    }

    /**
     * Receives load, failure, close and click events for requests from this loader, and logs each
     * with the loader's key and current id.
     */
    private class NativeAdListener extends d_2 implements NativeAd.OnNativeAdLoadedListener {
        /**
         * Called when a native ad is loaded.
         */
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            AdErrorHandler.track(nativeAd);
            AdAnalytics.getInstance().logLoaded(adKey, currentId);
            // The ad is logged as loaded even when it is then ignored; a null context means the
            // loader was already released.
            if (context == null) return;
            NativeAdLoader.this.nativeAd = nativeAd;
            View view = buildAdView();
            // A built view ends the id loop; a null view records 2457 and tries the next id.
            if (view != null) {
                if (listener != null) {
                    listener.onAdLoaded(view);
                }
            } else {
                errorCode = 2457;
                loadNextId();
            }
        }


        /**
         * Called when an ad request failed.
         */
        @Override
        public void k(@NonNull n_2 error) {
            super.k(error);
            // The error's code replaces the stored one, so the final report carries the code from
            // the last id tried.
            AdAnalytics.getInstance().logLoadError(adKey, currentId, error.a());

            destroyNativeAd();
            errorCode = error.a();
            loadNextId();
        }

        @Override
        public void m() {
            super.m();
            AdAnalytics.getInstance().logClosed(adKey, currentId);
        }

        @Override
        public void n() {
        }

        /**
         * Called when the user clicks on an ad.
         */
        @Override
        public void onAdClicked() {
            AdAnalytics.getInstance().logClick(adKey, currentId);
            if (listener != null) {
                listener.onAdClicked();
            }
            // The click is recorded with ConnectionHelper before the click callback, which
            // NativeAdController wires to its own release.
            ConnectionHelper.markClick();
            if (ConnectionHelper.isConnected()) {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        }
    }
}
