/*
 * Holds one RateConfig built from the context at construction, shows rating dialogs with it, and
 * opens the app's store page. The constructor fills in the RTL flags, the store link from the
 * package name, the store package and the resolved title text. setHideInIndonesia changes that
 * same config later, and each show creates a new RateDialog over it.
 */
package app.rate.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.callback.TaskCallback;
import app.rate.config.RateConfig;

/**
 * 评分对话框管理器
 * 展示评分对话框，以及打开应用商店。
 */
public class RateManager {
    /** 内部持有的评分配置 */
    RateConfig config = null;

    /** 商店包名 */
    public static String storePackage = "com.android.vending";

    /**
     * 打开应用商店，失败时不限定包名重试
     * @param context 上下文
     * @param config 配置
     */
    public static void openStore(final Context context, RateConfig config) {
        // The first attempt limits the intent to config.storePackage when that is set; any
        // failure, such as no activity in that package, falls through to a second attempt without
        // the package.
        try {
            Intent intent1 = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(config.storeUrl)
            );
            if (!TextUtils.isEmpty(config.storePackage)) {
                intent1.setPackage(config.storePackage);
            }
            context.startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(config.storeUrl)
                );
                // The retry adds FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context start
                // it; if that also fails, the error is only printed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 构造评分管理器
     * @param context 上下文
     * @param featureFlag 功能标志
     * @param themed 是否主题化
     */
    public RateManager(Context context, boolean featureFlag, boolean themed) {
        // Flags are computed once here, so later locale changes do not reach this config.
        config = new RateConfig();
        config.rtl = isRtlLanguage(context);
        config.rtlSupported = appSupportsRtl(context);
        config.featureFlag = featureFlag;
        config.themed = themed;
        // Store details link built from this app's package name.
        String storeUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

        config.storeUrl = storeUrl;
        // The static storePackage is copied at construction, so changing it later affects only
        // managers built afterwards.
        config.storePackage = storePackage;

        // The title is resolved to a string now, in the context's current locale.
        config.titleRes = context.getResources().getString(Strings.dialogTitle);
    }

    /**
     * 判断是否为 RTL
     * @param context 上下文
     * @return 是否为 RTL
     */
    private boolean isRtlLanguage(Context context) {
        try {
            // Only the primary configuration locale is tested, against a fixed list of
            // right-to-left language codes; any failure counts as not RTL.
            String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            return
                    language.equals("ar") ||
                            language.equals("iw") || language.equals("fa") || language.equals("ur");
        } catch(Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * 是否支持RTL
     * @param context 上下文
     * @return 是否支持RTL
     */
    private boolean appSupportsRtl(Context context) {
        int flags = context.getApplicationInfo().flags;
        // True only when the application declares RTL support in its manifest.
        return (flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
    }

    /**
     * 是否在印尼隐藏对话框
     * @param flag 是否隐藏（true 隐藏, false 不隐藏）
     */
    public void setHideInIndonesia(boolean flag) {
        config.hideInIndonesia = flag;
    }

    /**
     * 展示评分对话框
     * @param context 上下文
     * @param callback 任务回调
     */
    public void show(Context context, TaskCallback callback, boolean isEditable) {
        (new  RateDialog()).show(context, config, callback);
    }
}
