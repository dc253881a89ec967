/*
 * Background startup task that records per-install state. It sets new-user defaults the first time
 * no UUID is stored, records the version a user started on, and counts app opens for the current
 * version. Every step sits inside one try block, so a failure is printed and skips the steps after
 * it; the UUID report has its own inner try.
 */
package com.jalralin.startup;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.analytics2.ToastUtils2;

import app.settings.AppPreferences;


import app.util3.AppUtils;
import app.util3.TextContrastCompat;

import app.util2.EmptyInitializer;

import java.util.UUID;

@Keep
public class InitializeStateTask extends StartupTask {

    public InitializeStateTask(Context context) {
        super(context, InitializeStateTask.class.getName(), true);
    }

    @Override
    protected void run(String name) {
        TextContrastCompat.hookTextContrast(mContext);

        try {
            if (AppUtils.isReleaseBuild(mContext)) {
                AppPreferences.setDebugMode(mContext, false);
            }
            // Record the version of a new user once
            if(AppPreferences.getNewUserVersion(mContext) == -1) {
                // Checked before the UUID is written below. A fresh install records its current
                // version code, while an install that already has a UUID but no recorded version
                // gets 1.
                int newUserVersion;
                if (TextUtils.isEmpty(AppPreferences.getUuid(mContext))) {
                    newUserVersion = AppUtils.getVersionCode(mContext);
                } else {
                    newUserVersion = 1;
                }
                AppPreferences.setNewUserVersion(mContext, newUserVersion);
            }
            // A new user has no UUID yet
            if (TextUtils.isEmpty(AppPreferences.getUuid(mContext))) {
                String defaultSavePath = AppUtils.getInslideDir(mContext);
                AppPreferences.setSaveRootPath(mContext, defaultSavePath);

                int versionCode = AppUtils.getVersionCode(mContext);
                // Writing the current version here makes setNewVersionOpenCount increment rather
                // than reset when that version is 1384 or above.
                AppPreferences.setWhatsNewShownVersion(mContext, versionCode);
                EmptyInitializer.init(mContext);
                // Write device identification
                UUID uuid = UUID.randomUUID();
                AppPreferences.setUuid(mContext, uuid.toString());
                // New users write Logo on
                AppPreferences.setAlwaysRenderLogo(mContext, true);
                // Write the default fill mode
                AppPreferences.setImagePositionMode(mContext, 7);
                AppPreferences.setVideoPositionMode(mContext, 7);

            } else if (AppPreferences.getLatestShowRateTime(mContext) <= 0 && AppPreferences.isRated(mContext)) {
                // Existing users who have rated but have no stored rate time get the current time.
                // A new install never takes this branch on its first run.
                AppPreferences.setLatestShowRateTime(mContext, System.currentTimeMillis());
            }
            // Record the opening of the new version
            setNewVersionOpenCount();
            // UUID Report
            try {
                ToastUtils2.logMessage(AppPreferences.getUuid(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void setNewVersionOpenCount() {
        int whatsNewVersion = AppPreferences.getWhatsNewShownVersion(mContext);
        // Below the threshold the count restarts at 1; otherwise it grows by one per run. For
        // example, a stored shown version of 1300 writes 1, while 1400 with a stored count of 3
        // writes 4.
        if (whatsNewVersion < 1384)  {
            AppPreferences.setNewVersionOpenCount(mContext, 1);
        } else {
            int newVersionOpenCount = AppPreferences.getNewVersionOpenCount(mContext);
            AppPreferences.setNewVersionOpenCount(mContext, newVersionOpenCount + 1);
        }
    }
}
