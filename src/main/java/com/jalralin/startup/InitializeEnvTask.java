/*
 * Background startup task (isAsync true) that sets up logging, codec capability data, the
 * split-install check, install-source reporting and the image cache, with tracking events at the
 * start and end. The split check stores its result in AppGlobals.isInitialized. If the check
 * throws, the install source is reported as an InstallSourceException and the stored value is
 * false.
 */
package com.jalralin.startup;

import android.content.Context;

import androidx.annotation.Keep;

import app.analytics2.ToastUtils2;

import app.settings.AppGlobals;

import app.splits.SplitChecker;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util.SignatureUtils;

import app.util3.AppUtils;
import app.util3.CodecCapabilitiesUtil;
import app.util3.EventTracker;
import app.util3.ImageCacheHelper;
import app.util3.InstallChecker;

import com.jalralin.exception.InstallSourceException;
import com.jalralin.exception.ReverseInstallApkSourceException;

import java.util.Arrays;

@Keep
public class InitializeEnvTask extends StartupTask {

    private final String TAG = "InitializeEnvTask";

    public InitializeEnvTask(Context context) {
        super(context, InitializeEnvTask.class.getName(), true);
    }

    @Override
    protected void run(String name) {
        EventTracker.trackScreen(TAG);

        initializeLog();

        CodecCapabilitiesUtil.init(mContext);

        // Holds the value of isMissingRequiredSplits, which is true only when SplitChecker reports
        // missing splits.
        AppGlobals.isInitialized = isMissingRequiredSplits();

        InstallChecker.reportInstallSource(mContext);

        ImageCacheHelper.init(mContext);

        EventTracker.logEvent(TAG, TAG);
    }

    private void initializeLog() {
        // Passes the app log directory and the tag instashot to Logger.logNoop, then logs the
        // device info string.
        Logger.logNoop(AppUtils.getLogDir(mContext), "instashot");
        Logger.error(TAG, AppUtils.buildDeviceInfo(mContext));
    }

    private boolean isMissingRequiredSplits() {
        try {
            return SplitChecker.getInstance(mContext).hasMissingSplits();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            debugLogAfterSetupMissingSplits();
        }
        return false;
    }

    /**
     * Builds a ReverseInstallApkSourceException from the installer package, the SHA1 signature
     * hash and SignatureUtils.getDefault(). It reports the exception only when the device carries
     * either of the two listed native libraries. Any failure is swallowed, and the completion
     * event is logged either way.
     */
    private void logReverseInstallApkSource() {
        EventTracker.trackScreen("logReverseInstallApkSource");
        try {
            String installerPackageName = AppUtils.getInstallerPackage(mContext);
            String googlePlayInfo = SignatureUtils.getDefault();
            String signature = SignatureUtils.getSignatureHash(mContext, "SHA1");

            ReverseInstallApkSourceException sourceException =
                new ReverseInstallApkSourceException("installer=" + installerPackageName + ", signature=" + signature + ", googlePlayInfo=" + googlePlayInfo);
            if (DeviceUtils.hasAnyNativeLibrary(mContext, Arrays.asList(new String[] { "libEpic.so", "libArmEpic.so" }))) {
                ToastUtils2.logException(sourceException);
            }

        } catch (Throwable throwable) {}
        EventTracker.logEvent("logReverseInstallApkSource", "logReverseInstallApkSource");
    }

    private void debugLogAfterSetupMissingSplits() {
        // Reports whenever it is called, unlike logReverseInstallApkSource. A failure while
        // gathering the values drops the report silently.
        try {
            String installerPackageName = AppUtils.getInstallerPackage(mContext);
            String googlePlayInfo = SignatureUtils.getDefault();
            String signature = SignatureUtils.getSignatureHash(mContext, "SHA1");

            InstallSourceException sourceException =
                    new InstallSourceException("installer=" + installerPackageName + ", signature=" + signature + ", googlePlayInfo=" + googlePlayInfo);
            ToastUtils2.logException(sourceException);
        } catch (Throwable throwable) {}
    }
}
