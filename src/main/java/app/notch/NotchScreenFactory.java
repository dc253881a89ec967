/*
 * Picks the NotchScreen implementation per call from the SDK level and vendor checks in
 * RomDetector. Android P and above use the platform implementation, O and O_MR1 go to
 * vendor-specific choices, and anything older gets null.
 */
package app.notch;

import android.os.Build;

import app.screen.RomDetector;
import notchimpl.NotchApi28Screen;
import notchimpl.NotchEmuiScreen;
import notchimpl.NotchLegacyScreen;
import notchimpl.NotchVendorScreen;
import notchimpl.NotchVendorScreenB;

/**
 * Factory for creating notch screen instances based on Android version and brand
 */
public final class NotchScreenFactory {
    public static NotchScreen create() {
        NotchScreen scr = null;

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.P) {
            scr = new NotchApi28Screen();
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            scr = createOemScreen();
        }

        return scr;
    }

    public static NotchScreen createOemScreen() {
        NotchScreen scr = null;

        // Checks run in this order and the first match wins; a device flagged by isTypeThree or
        // passing no check gets null, which NotchManager treats as no notch.
        if (RomDetector.isTypeOne()) {
            scr = new NotchEmuiScreen();
        } else if (RomDetector.isTypeTwo()) {
            scr = new NotchVendorScreenB();
        } else if (!RomDetector.isTypeThree()) {
            // Vendors flagged as unsupported get no notch implementation
            if (RomDetector.isTypeFour()) {
                scr = new NotchVendorScreen();
            } else if (RomDetector.isTypeFive()) {
                scr = new NotchLegacyScreen();
            }
        }

        return scr;
    }
}
