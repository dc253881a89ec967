/*
 * Requests a native ad for one unit id at a time, taken in order from the configured queue, and
 * builds the ad's view from a layout. Any failure records an error code and moves on to the next
 * id: an exception while building the request, a load error, or a view that cannot be built. When
 * the queue runs dry, the listener gets onAdFailed with the last code and the loader releases
 * itself. A success hands the finished view to the listener. release clears the context so that
 * any late result is ignored.
 */
package ads3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.adconfig.ConsentChecker;
import app.consent.ConsentState;
import app.util4.EventDispatcher;
import appcore.CoreManager;
import appcore.NativeIds;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.Queue;

/**
 * Wrapper for ad loading that supports multiple ad units (using a fallback queue)
 */
class AdRequestLoader {
    private final int imageSize;
    private final Queue<String> adUnitIds;
    private final AdListener listener;
    private final boolean useMediaView;
    private f9.c_2 nativeAd;
    private final int layoutId;
    /**
     * Reported when the queue is exhausted. It stays -1000 if no id was ever tried and failed, for
     * example when the queue starts empty or holds only empty ids.
     */
    private int errorCode = -1000;
    private Context context;

    public AdRequestLoader(AdSize params, Context context, int layoutId, int imageSize, boolean useMediaView, AdListener callback) {
        // getQueue returns a new deque, so polling here leaves the shared configuration untouched.
        adUnitIds = params.getQueue();
        this.context = context;
        this.listener = callback;
        this.layoutId = layoutId;
        this.useMediaView = useMediaView;
        this.imageSize = imageSize;
    }

    private void releaseNativeAd() {
        if (nativeAd != null) {
            nativeAd.a();
        }
        nativeAd = null;
    }

    /**
     * Releasing after the callback clears the context, so a NativeLoadCallback result that still
     * arrives returns at once.
     */
    private void notifyFailure(int errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
        release();
    }

    /**
     * Any native ad left from a previous unit is released first, so at most one is held at a time.
     */
    private void loadAd(String adUnitId) {
        CoreManager.initAsync(CoreManager.getContext());
        if (nativeAd != null) {
            releaseNativeAd();
        }
        try {
            NativeLoadCallback listener = new NativeLoadCallback();
            // The same NativeLoadCallback instance is given to both builder calls.
            s8.e_2.a_2 builder = new s8.e_2.a_2(context, adUnitId).
                    c(listener).
                    e(listener);

            f9.d_2 options = new f9.d_2.a_2().
                    f(false).
                    e(false).
                    b(imageSize).
                    c(useMediaView ? 2 : 1).
                    a();

            s8.e_2 adLoader = builder.f(options).a();

            s8.f_2.a_2 reqBuilder = new s8.f_2.a_2();

            // Only an explicit refusal of consent adds the extras; any other state sends the
            // request without them.
            if (ConsentChecker.getConsentState(context) == ConsentState.EXPLICIT_NO) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1"); //  "npa" means non-personal ads
                reqBuilder.b(AdMobAdapter.class, extras);
            }

            if (!useMediaView) {
                EventDispatcher.dispatch(reqBuilder);
            }

            adLoader.a(reqBuilder.c());
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 10087;
            loadNextAd();
        }
    }

    /**
     * Example: a queue of "", "idA", "idB" skips the empty entry, tries idA, and tries idB only if
     * idA fails. If idB also fails, the listener receives idB's error code.
     */
    private void loadNextAd() {
        String adUnitId = adUnitIds.poll();
        if (adUnitId == null) {
            notifyFailure(errorCode);
        } else {
            if (!TextUtils.isEmpty(adUnitId)) {
                loadAd(adUnitId);
            } else {
                loadNextAd();
            }
        }
    }

    /**
     * Returns null on every failure path, which the load callback turns into error 10088 and a
     * move to the next unit. Each asset view is looked up by id and is optional; only a media view
     * or media container is required, and only when useMediaView is set.
     */
    private View inflateAdView() {
        if (nativeAd == null) return null;
        f9.e_2 adView = new f9.e_2(context);
        View inflatedView;
        try {
            // The ad view is given as parent only for layout parameters; the inflated layout is
            // attached at the end, after the native ad is set.
            inflatedView = LayoutInflater.from(context.getApplicationContext()).inflate(layoutId, adView, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (inflatedView == null) return null;

        TextView headLineView = inflatedView.findViewById(NativeIds.headline);
        TextView bodyTextView = inflatedView.findViewById(NativeIds.body);
        View callToActionButton = inflatedView.findViewById(NativeIds.callToAction);

        ImageView imageView = inflatedView.findViewById(NativeIds.icon);

        ImageView adChoices = inflatedView.findViewById(NativeIds.adChoices);
        ImageView adAttribution = inflatedView.findViewById(NativeIds.attribution);

        if (adAttribution != null) {
            adAttribution.setVisibility(View.VISIBLE);
        }

        if (headLineView != null) {
            headLineView.setText(nativeAd.d());
        }

        if (bodyTextView != null) {
            bodyTextView.setText(nativeAd.b());
        }

        if (callToActionButton instanceof TextView) {
            TextView ctaButton = (TextView) callToActionButton;
            ctaButton.setText(nativeAd.c());
        }

        try {
            f9.b_2 mAdMedia = null;
            if (useMediaView) {
                mAdMedia = inflatedView.findViewById(NativeIds.mediaView);
                if (mAdMedia == null) {
                    // Without a media view in the layout, one is created inside the media
                    // container; a layout with neither fails the whole ad.
                    FrameLayout container = inflatedView.findViewById(NativeIds.mediaContainer);
                    if (container == null) {
                        return null;
                    }
                    mAdMedia = new f9.b_2(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    container.addView(mAdMedia, params);
                }

                // Image children added to the media view get adjustViewBounds so they keep their
                // aspect ratio.
                mAdMedia.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof android.widget.ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
                adView.setMediaView(mAdMedia);
            }

            if (adChoices != null && adChoices.getVisibility() == View.VISIBLE) {
                adChoices.setVisibility(View.GONE);
            }

            if (headLineView != null) {
                adView.setHeadlineView(headLineView);
            }

            if (bodyTextView != null) {
                adView.setBodyView(bodyTextView);
            }

            if (imageView != null) {
                adView.setIconView(imageView);

                f9.c_2.b_2 drawable = nativeAd.e();
                // An ad without an icon image hides the icon view instead of leaving it empty.
                if (drawable == null || drawable.a() == null) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageDrawable(drawable.a());
                }
            }

            if (mAdMedia != null) {
                adView.setCallToActionView(mAdMedia);
            }

            if (headLineView != null) {
                adView.setCallToActionView(headLineView);
            }

            if (bodyTextView != null) {
                adView.setCallToActionView(bodyTextView);
            }

            if (imageView != null) {
                adView.setCallToActionView(imageView);
            }

            if (callToActionButton != null) {
                adView.setCallToActionView(callToActionButton);
            }

            adView.setNativeAd(nativeAd);

            adView.addView(inflatedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } catch (Exception ignored) {
            // Any exception while binding the views discards the ad view and counts as an
            // inflation failure.
            return null;
        }
        return adView;
    }

    void release() {
        releaseNativeAd();
        context = null;
    }

    void load() {
        loadNextAd();
    }

    private class NativeLoadCallback extends s8.c_2 implements f9.c_2.c_3 {
        @Override
        public void d(f9.c_2 ad) {
            // A released loader has a null context, so results arriving after release are dropped.
            if (context == null) return;
            nativeAd = ad;
            View adview = inflateAdView();
            if (adview != null) {
                //successful
                if (listener != null) {
                    listener.onAdLoaded(adview);
                }
            } else {
                errorCode = 10088;
                //unsuccessful
                loadNextAd();
            }
        }

        @Override
        public void h(s8.m_2 error) {
            super.h(error);
            releaseNativeAd();
            // This error's code replaces the previous one, so the final failure reports the most
            // recent unit's error.
            errorCode = error.a();
            loadNextAd();
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void q() {
            // not needed here
        }
    }
}
