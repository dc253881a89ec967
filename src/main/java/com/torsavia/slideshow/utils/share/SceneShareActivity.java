/*
 * A share picker: it widens its window to fill the screen from the top, reads a ShareInfo and an
 * optional path list from its intent, and builds one share intent of the given MIME type. A worker
 * thread asks PackageManager which activities handle that intent, sorts them and cuts the list to
 * seven plus a "more" entry, then posts the creation of the ShareDialog and a delayed tip. A
 * tapped target gets the file URIs attached, is started by explicit component, and its class name
 * is stamped with the current time in preferences, which feeds the next sort. The static helpers
 * instead add a ShareBottomSheetFragment to a host activity's container.
 */
package com.torsavia.slideshow.utils.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.instashot.BaseActivity;

import app.ui4.FragmentChecks;
import hooks.ActivityHooks;
import app.export.AppPrefs;
import setup.ActivitySetup;
import sharemodel.ShareInfo;
import sharemodel.ShareTarget;
import sharing.ShareDialog;
import sharing.UriUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util2.AppToast;
import app.util2.ViewUtils;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneShareActivity extends BaseActivity {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Intent and bundle key under which the ShareInfo parcelable travels; the static helpers put
     * it in fragment arguments under the same key.
     */
    public static final String EXTRA_SHARE_INFO = StringDecoder.decode("", "");
    public static final String EXTRA_FILE_PATHS = StringDecoder.decode("", "");


    /**
     * Built once in initShareData with type and extra, then changed in shareToTarget, which adds
     * stream extras, flags and the component just before starting it.
     */
    private Intent shareIntent;

    private RelativeLayout containerLayout;
    private TextView tipView;

    /**
     * Set true when the full list is shown and false on cancel.
     */
    private boolean pendingDialogUpdate;
    /**
     * Ensures checkShowMoreDialog expands the list only once.
     */
    private boolean isMoreShown;

    private ShareInfo shareInfo;
    private ShareDialog shareDialog;

    /**
     * Every resolved target, sorted; shareTargets holds what the dialog first shows, built from
     * it.
     */
    private List<ShareTarget> allShareTargets = new ArrayList<>();
    private List<ShareTarget> shareTargets = new ArrayList<>();
    private String mimeType = "";
    private ArrayList<String> filePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.apply(this);
        ActivityHooks.register(this);
        setContentView(getLayoutResId());

        initViews(savedInstanceState);
        initShareData();
    }

    public int getLayoutResId() {
        return R.layout.ab;
    }

    /**
     * If shareInfo is missing the activity finishes, but onCreate still calls initShareData; there
     * shareInfo null gives an empty path, filePaths was never set, so it finishes and returns
     * before any dereference.
     */
    public void initViews(Bundle savedInstanceState) {
        Window w = getWindow();
        w.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        Intent intent = getIntent();
        shareInfo = intent.getParcelableExtra(EXTRA_SHARE_INFO);
        if (shareInfo == null) {
            finish();
            return;
        }
        mimeType = shareInfo.getMimeType();
        filePaths = intent.getStringArrayListExtra(EXTRA_FILE_PATHS);
        containerLayout = findViewById(com.hjq.toast.R.id.container);
        tipView = findViewById(R.id.rz);
    }


    public void initShareData() {
        // A single file path takes precedence over the path list, and each case uses its own
        // intent action string.
        String fpath = shareInfo == null ? "" : shareInfo.getFilePath();
        if (!TextUtils.isEmpty(fpath)) {
            shareIntent = new Intent(StringDecoder.decode("", ""));
        } else {
            ArrayList<String> fpaths = filePaths;
            if (fpaths != null && !fpaths.isEmpty()) {
                shareIntent = new Intent(StringDecoder.decode("", ""));
            } else {
                finish();
                return;
            }
        }

        shareIntent.setType(mimeType);
        shareIntent.putExtra(StringDecoder.decode("", ""), shareInfo.getExtraValue());

        // The PackageManager query and label and icon loading happen on this thread; the dialog
        // step is handed to ThreadUtils.post and skipped if the activity is already finishing.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadShareTargets();
                limitShareTargets();
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        shareDialog = new ShareDialog(SceneShareActivity.this, shareTargets, false);
                        shareDialog.show();
                        showTipDelayed();
                    }
                });

            }
        }.start();
    }


    private void showTipDelayed() {
        // Puts the tip just above the dialog, e.g. content height 600 px at density 2 gives 600 +
        // 32 = 632 px bottom margin; it appears 1000 ms later.
        setTipBottomMargin(shareDialog.getContentHeight() + ViewUtils.dpToPx(this, 16.0F));
        containerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || containerLayout == null) return;
                tipView.setVisibility(View.VISIBLE);
                tipView.setSelected(true);
            }
        }, 1000);
    }

    public void setTipBottomMargin(int newBottomMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        lp.bottomMargin = newBottomMargin;
        tipView.setLayoutParams(lp);
    }

    public void cancelShare() {
        removeTipView();
        pendingDialogUpdate = false;
        finish();
    }

    /**
     * which indexes allShareTargets; the first seven entries of shareTargets are the same objects
     * in the same order, so dialog positions map across.
     */
    public void onShareItemClick(int which, boolean isTab, boolean isMore) {
        if (isMore) {
            pendingDialogUpdate = true;
            shareDialog.updateTargets(allShareTargets);
        } else {
            shareToTarget(allShareTargets.get(which));
        }
    }

    private long getLastShareTime(String src) {
        // Returns 0 for a class name that was never shared; the key matches the one written in
        // shareToTarget.
        return AppPrefs.getPrefs(this).getLong(src, 0L);
    }

    private void loadShareTargets() {
        if (allShareTargets == null) return;
        // Both lists are cleared so a repeat call does not duplicate entries; limitShareTargets
        // must run after this, since it only appends.
        allShareTargets.clear();
        shareTargets.clear();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);
        int size = resolveInfoList.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Skips resolved activities whose package equals a fixed decoded package name.
            if (StringDecoder.decode("", "").equals(packageName)) continue;
            String name = resolveInfo.activityInfo.name;
            String label = resolveInfo.loadLabel(pm).toString();
            Drawable icon = null;
            try {
                // A failed icon load leaves the icon null; the target is still added.
                icon = resolveInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ShareTarget target = new ShareTarget(packageName, name);
            target.setLabel(label);
            target.setIcon(icon);
            target.setLastShareTime(getLastShareTime(name));
            allShareTargets.add(target);
        }
        //按照最近分享的时间排序
        Collections.sort(allShareTargets);
    }

    private void limitShareTargets() {
        if (allShareTargets == null) return;
        //如果大于7，只显示前7个并追加一个more按钮，否则全部显示
        if (allShareTargets.size() > 7) {
            for (int i = 0; i < 7; i++) {
                shareTargets.add(allShareTargets.get(i));
            }
            // The more entry has an empty package and class and is told apart only by
            // setMore(true).
            ShareTarget moreTarget = new ShareTarget("", "");
            String label = getString(R.string.mi);
            Drawable drawable = getDrawable(R.drawable.qy);
            moreTarget.setLabel(label);
            moreTarget.setIcon(drawable);
            moreTarget.setMore(true);
            shareTargets.add(moreTarget);
        } else {
            shareTargets.addAll(allShareTargets);
        }
    }

    private void removeTipView() {
        if (!isFinishing()) {
            if (containerLayout != null) {
                containerLayout.removeView(tipView);
            }
        }
    }

    private void shareToTarget(ShareTarget target) {
        String packageName = target.getPackageName();
        String className = target.getClassName();
        String label = target.getLabel();
        // The target is started by explicit component, so no chooser appears.
        ComponentName componentName = new ComponentName(packageName, className);
        String fpath = shareInfo.getFilePath();
        // One URI goes in for a single path, otherwise a URI list is built from every entry in
        // filePaths.
        if (!TextUtils.isEmpty(fpath)) {
            shareIntent.putExtra(StringDecoder.decode("", ""), UriUtils.fromFile(new File(fpath)));
        } else {
            if (filePaths != null && !filePaths.isEmpty()) {
                ArrayList<Uri> uris = new ArrayList<>(filePaths.size());
                for (String curpath : filePaths) {
                    uris.add(UriUtils.fromFile(new File(curpath)));
                }
                shareIntent.putParcelableArrayListExtra(StringDecoder.decode("", ""), uris);
            }
        }

        // setFlags replaces any earlier flags with NEW_TASK before the other two are added.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setComponent(componentName);
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed start a toast names the target; the share time below is still recorded
            // and the activity finishes either way.
            AppToast.showText(this, getString(R.string.aw, label));
        }
        //save last share time
        AppPrefs.getPrefs(this).edit().putLong(className, System.currentTimeMillis()).apply();
        finish();
    }

    public void checkShowMoreDialog() {
        if (isFinishing()) return;
        // Size 8 or more can only occur when the more entry was appended, so this fires only when
        // some targets are hidden.
        if (!isMoreShown && shareDialog != null && shareDialog.isShowing() && shareTargets.size() >= 8) {
            isMoreShown = true;
            onShareItemClick(0, false, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = null;
    }

    /**
     * Does nothing if the fragment is already visible; otherwise adds it with the ShareInfo as
     * arguments, using the class name as both tag and back-stack name.
     */
    public static void showShareFragment(int containerViewId, FragmentActivity activity, String fpath, String mimetype) {
        if (FragmentChecks.hasVisibleFragment(activity, ShareBottomSheetFragment.class)) return;
        try {
            ShareInfo info = new ShareInfo(fpath);
            info.setMimeType(mimetype);
            Bundle b = BundleBuilder.create()
                    .putParcelable(EXTRA_SHARE_INFO, info)
                    .getBundle();
            activity.getSupportFragmentManager().beginTransaction().add(containerViewId, Fragment.instantiate(activity.getApplicationContext(),
                    ShareBottomSheetFragment.class.getName(), b), ShareBottomSheetFragment.class.getName())
                    .addToBackStack(ShareBottomSheetFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Same as showShareFragment, but the ShareInfo carries no single path and holds the list of
     * file paths instead.
     */
    public static void showShareFragmentWithPaths(int containerViewId, FragmentActivity activity, String mimetype, List<String> filePaths) {
        if (FragmentChecks.hasVisibleFragment(activity, ShareBottomSheetFragment.class)) return;
        try {
            ShareInfo info = new ShareInfo(null);
            info.setMimeType(mimetype);
            info.setFilePaths(filePaths);
            Bundle b = BundleBuilder.create()
                    .putParcelable(EXTRA_SHARE_INFO, info)
                    .getBundle();
            activity.getSupportFragmentManager().beginTransaction().add(containerViewId, Fragment.instantiate(activity.getApplicationContext(),
                    ShareBottomSheetFragment.class.getName(), b), ShareBottomSheetFragment.class.getName())
                    .addToBackStack(ShareBottomSheetFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), e);
        }
    }
}
