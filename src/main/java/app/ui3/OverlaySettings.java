package app.ui3;

import android.content.Context;

/**
 * The overlay that a template applies to the slideshow: its id and the intensity it is drawn with.
 */
public class OverlaySettings {
    private static volatile OverlaySettings instance;

    private int overlayId;
    private float intensity = 1.0F;

    private OverlaySettings() {
    }

    public static OverlaySettings getInstance(Context context) {
        if (instance == null) {
            synchronized (OverlaySettings.class) {
                if (instance == null) {
                    instance = new OverlaySettings();
                }
            }
        }
        return instance;
    }

    public void setOverlayId(int overlayId) {
        this.overlayId = overlayId;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
