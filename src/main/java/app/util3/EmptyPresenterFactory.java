/*
 * Supplies a Presenter whose start, resume and destroy callbacks do nothing; the context and host
 * are not used. isBrandRestricted returns false on every device.
 */
package app.util3;

import android.content.Context;
import android.os.Build;

import presenter.Presenter;
import presenter.PresenterFactory;

public class EmptyPresenterFactory implements PresenterFactory {

    @Override
    public Presenter createPresenter(Context context, Presenter.PresenterHost presenterHost) {
        return new Presenter() {
            @Override
            public void onStart() {}

            @Override
            public void onResume() {}

            @Override
            public void onDestroy() {}
        };
    }


    public static boolean isBrandRestricted() {
        isHuaweiOrHonor();
        return false;
    }
    /**
     * Lowercases Build.BRAND before substring matching, so "HUAWEI" and "Honor" both match.
     */
    static boolean isHuaweiOrHonor() {
        String brand = Build.BRAND.toLowerCase();
        return brand.contains("huawei") || brand.contains("honor");
    }
}
