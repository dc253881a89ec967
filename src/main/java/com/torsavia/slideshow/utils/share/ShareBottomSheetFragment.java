/*
 * Shows a bottom-sheet grid of the apps that can receive a share and sends text or images to the
 * one picked. onViewCreated reads a ShareInfo from the arguments and prepareShareIntent builds the
 * query Intent. loadShareTargets then runs on a worker thread, and the main thread hands the list
 * to a 4-column ShareTargetAdapter. shareToTarget shares through ShareHelper, stores the pick time
 * in AppPrefs keyed by activity name (read back by getLastShareTime for the next load) and pops
 * the fragment. While the sheet is shown, MainActivity view 3 is hidden unless a
 * VideoDetailsFragment is present.
 */
package com.torsavia.slideshow.utils.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import share.ShareTargetAdapter;
import share.ShareHelper;

import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import sharemodel.ShareTarget;
import sharemodel.ShareInfo;

import app.util.ThreadUtils;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.export.AppPrefs;

import app.util2.PermissionUtils;

import app.ui4.FragmentUtils;
import app.ui4.FragmentChecks;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

/**
 *   分享对话框
 */
public class ShareBottomSheetFragment extends BaseFragment {
    /**
     * Sheet container; setupBottomSheet attaches the BottomSheetBehavior to it, so it must be
     * bound before onViewCreated runs.
     */
    @BindView(R.id.k2)
    LinearLayout mContentLayout;
    /**
     * Tapping this view closes the sheet through closeFragment.
     */
    @BindView(R.id.rk)
    View groupView;
    @BindView(R.id.a60)
    RecyclerView mRecyclerView;
    /**
     * Shown until the worker thread's posted runnable hides it and installs the adapter.
     */
    @BindView(R.id.yj)
    View loadingView;

    GridLayoutManager layoutManager;
    ShareTargetAdapter adapter;

    /**
     * Set as the share Intent's type, so it decides which activities queryIntentActivities
     * returns.
     */
    private String mimeType = "";
    private List<String> imagePaths;
    /**
     * Built by prepareShareIntent; loadShareTargets needs it non-null before it queries.
     */
    private Intent shareIntent;
    /**
     * Filled on the worker thread and then handed to the adapter on the main thread; each load
     * clears and refills the same list instance.
     */
    private List<ShareTarget> shareTargets = new ArrayList<>();

    private ShareHelper shareHelper;
    private ShareInfo shareInfo;

    private BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected int getLayoutId() {
        return R.layout.bp;
    }

    /**
     * Returns 0 for an activity never shared to; the key is the activity class name, the same key
     * shareToTarget writes.
     */
    private long getLastShareTime(String activityName) {
        return AppPrefs.getPrefs(mContext).getLong(activityName, 0L);
    }

    /**
     * Runs on the background thread started by prepareShareIntent.
     */
    private void loadShareTargets() {
        if (shareTargets == null)
            return;

        shareTargets.clear();

        PackageManager packageManager = mActivity.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);

        for (int i = 0, s = resolveInfoList.size(); i < s; i++) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Leaves out the one package whose name equals the decoded constant.
            if (StringDecoder.decode("", "").equals(packageName))
                continue;
            String activityName = resolveInfo.activityInfo.name;
            String label = resolveInfo.loadLabel(packageManager).toString();
            Drawable icon = null;
            // A failed icon load leaves the icon null, but the target is still listed.
            try {
                icon = resolveInfo.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ShareTarget shareTarget = new ShareTarget(packageName, activityName);
            shareTarget.setLabel(label);
            shareTarget.setIcon(icon);
            // The stored time is attached before sorting, so ShareTarget's own ordering can use
            // it.
            shareTarget.setLastShareTime(getLastShareTime(activityName));
            shareTargets.add(shareTarget);
        }

        if (!shareTargets.isEmpty()) {
            Collections.sort(shareTargets);
        }
    }

    /**
     * The clicked view is ignored; only the fragment class is used to pop.
     */
    private void closeFragment(View view) {
        FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
    }

    private void setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(mContentLayout);
        // Peek height of 305 dp converted to pixels for the current density.
        int bottomSheetHeight = DensityUtils.dpToPx(mContext, 305);
        bottomSheetBehavior.setPeekHeight(bottomSheetHeight);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any later change into the collapsed state closes the fragment.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
                }
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    if (PermissionUtils.hasStoragePermission(mActivity)) {
                        PermissionUtils.requestStoragePermission(mActivity);
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBottomSheet();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments or a ShareInfo, control falls through to the pop below, so the
            // sheet never stays open empty.
            shareInfo = args.getParcelable(StringDecoder.decode("", ""));
            if (shareInfo != null) {
                mimeType = shareInfo.getMimeType();
                imagePaths = shareInfo.getImagePaths();

                prepareShareIntent();

                groupView.setOnClickListener(view1 -> closeFragment(view1));

                // Hides view index 3 only when no VideoDetailsFragment is present; onDestroyView
                // restores it under the same test.
                if (getActivity() instanceof MainActivity && !FragmentChecks.hasFragment(getActivity(), VideoDetailsFragment.class)) {
                    ((MainActivity) getActivity()).setViewVisibility(3, View.GONE);
                }
                return;
            }
        }

        FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
    }

    /**
     * Non-empty text takes precedence and selects one decoded action. Otherwise at least one image
     * path is required; with none, the fragment pops and returns before any thread starts.
     */
    public void prepareShareIntent() {
        String shareText = shareInfo == null ? "" : shareInfo.getText();
        if (!TextUtils.isEmpty(shareText)) {
            shareIntent = new Intent(StringDecoder.decode("", ""));
        } else {
            if (imagePaths == null || imagePaths.isEmpty()) {
                FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
                return;
            }
            shareIntent = new Intent(StringDecoder.decode("", ""));
        }

        shareIntent.setType(mimeType);
        shareIntent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        // The package query runs off the main thread, and its result is posted back because views
        // may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();

                loadShareTargets();

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the view work if the activity is already finishing by the time the
                        // query completes.
                        if (mActivity.isFinishing())
                            return;
                        loadingView.setVisibility(View.GONE);
                        layoutManager = new GridLayoutManager(mContext, 4);
                        mRecyclerView.setLayoutManager(layoutManager);
                        adapter = new ShareTargetAdapter(ShareBottomSheetFragment.this, mContext, shareTargets);
                        mRecyclerView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    public void shareToTarget(ShareTarget target) {
        // Ignores picks while the fragment is not ready; the ShareHelper is created lazily once
        // and reused for later picks.
        if (!isFragmentReady())
            return;
        if (shareHelper == null) {
            shareHelper = new ShareHelper(true, mActivity);
        }

        String packageName = target.getPackageName();
        String activityName = target.getActivityName();
        String shareTitle = target.getLabel();

        ComponentName componentName = new ComponentName(packageName, activityName);
        String shareText = shareInfo.getText();
        // Text wins over images. If neither is present, nothing is shared, but the time is still
        // recorded and the sheet still closes.
        if (!TextUtils.isEmpty(shareText)) {
            shareHelper.shareText(componentName, shareTitle, packageName, StringDecoder.decode("", ""), shareText);
        } else {
            if (imagePaths != null && !imagePaths.isEmpty()) {
                shareHelper.shareImages(componentName, shareTitle, packageName, StringDecoder.decode("", ""), imagePaths);
            }
        }

        // apply() writes asynchronously, so the next loadShareTargets sees this activity's new
        // time.
        AppPrefs.getPrefs(mContext).edit().putLong(activityName, System.currentTimeMillis()).apply();

        FragmentUtils.popFragmentByClass(mActivity, ShareBottomSheetFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivity && !FragmentChecks.hasFragment(getActivity(), VideoDetailsFragment.class)) {
            ((MainActivity) getActivity()).setViewVisibility(3, View.VISIBLE);
        }
    }
}
