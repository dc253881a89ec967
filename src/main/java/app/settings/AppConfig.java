/*
 * Groups app-wide settings as static fields: fixed key and URL lists, device model lists, a color
 * palette, language display names, export choices, an ad endpoint chosen by Android version and
 * theme colors. It also holds a few mutable values, such as the ad id, language, an ad switch and
 * counters.
 */
package app.settings;

import android.graphics.Color;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * App 相关配置
 */
public class AppConfig {

    /** The advertising id, when an ad service has provided one. */
    public static String googleAdId;

    /**
     * Lists from Arrays.asList have a fixed size, so set works but add and remove throw. The same
     * holds for filterUrls, effectSplitKeys, filterKeys and newFeatureKeys, while pageKeys is a
     * singletonList and cannot be changed at all.
     */
    public static final List<String> smoothHelpKeys = Arrays.asList("help_smooth_title");
    public static final List<String> filterUrls = Arrays.asList(
            "http://cdn.example/Resources/Filter/moody/table_moody01"
    );
    public static final List<String> effectSplitKeys = Arrays.asList("effect_split");
    public static final List<String> pageKeys = Collections.singletonList("page");
    /**
     * These lists start empty and can grow. They are static and unsynchronized, so writers on more
     * than one thread need their own locking.
     */
    public static final List<String> hiddenSpecialKeys = new ArrayList<>();
    public static final List<String> hiddenKeys = new ArrayList<>();
    public static final List<String> pendingKeys = new ArrayList<>();
    public static final List<String> newKeys = new ArrayList<>();
    public static final List<String> filterKeys = Arrays.asList(
            "basic", "beats", "fade_new", "film"
    );
    public static final List<String> newFeatureKeys = Arrays.asList(
            "New_Feature_122"
    );
    /**
     * This list can grow like the ArrayLists above, but it is a LinkedList.
     */
    public static final List<String> recentKeys = new LinkedList<>();

    public static String language;

    /**
     * 24 hours is 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24);

    public static final String[] lowMemoryModels = {"LG-E405", "LG-E405f", "LG-E400", "LG-E400f", "LG-L38C", "LGL35G"};
    public static final String[] noFeatureModels = {"ASUS_Z00", "Redmi Note 3", "Redmi Note 2", "HTC_E9pw", "E5653", "E5603", "Mi-4c"};
    /**
     * Fifty "#rrggbb" strings in ten groups of five, each in a form Color.parseColor accepts.
     */
    public static final String[] COLOR_PALETTE = {
            "#ffffff", "#bbbbbb", "#4e4e4e", "#212121", "#000000",
            "#ffd7cd", "#f9ab9d", "#ec5c60", "#cb3243", "#cd181f",
            "#fff2ca", "#fde472", "#f3af59", "#fc7f3d", "#ed3f0f",
            "#fff1f1", "#ffe1e4", "#ffa4b9", "#ff679f", "#fb2c78",
            "#e7d5e7", "#d3a6d8", "#ba66af", "#a53b8e", "#65218c",
            "#99d2f9", "#81adea", "#2961a9", "#0e2e89", "#171982",
            "#a5e7f6", "#7ce3ff", "#00b0d0", "#058bc0", "#08447e",
            "#deeee9", "#b3d0c5", "#4daf9d", "#21887c", "#0f664e",
            "#d3e5a6", "#aace87", "#a3af38", "#6d822b", "#366131",
            "#e4d9c0", "#d6c392", "#a3815a", "#72462f", "#3e3129",
    };

    /**
     * Thirty-one display names; non-ASCII characters are written as Unicode escapes.
     */
    public static final String[] LANGUAGE_NAMES = {
            "English", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "\u010ce\u0161tina", "Dansk", "Deutsch",
            "\u0388\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "Espa\u00f1ol", "\u0641\u0627\u0631\u0633\u06cc", "Fran\u00e7ais", "\u0939\u093f\u0928\u094d\u0926\u0940",
            "Magyar", "Bahasa Indonesia", "Italiano", "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea", "\u65e5\u672c\u8a9e",
            "\ud55c\uad6d\uc5b4", "Bahasa Melayu", "Nederlands", "Polski", "Portugu\u00eas (Brasil)",
            "Rom\u00e2n\u0103", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "Sloven\u010dina", "Svenska", "\u0e44\u0e17\u0e22",
            "T\u00fcrk\u00e7e", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "\u0627\u0631\u062f\u0648", "Ti\u1ebfng Vi\u1ec7t", "\u4e2d\u6587 (\u7b80\u4f53)",
            "\u4e2d\u6587 (\u7e41\u9ad4)",
    };

    /**
     * These are boxed Integer arrays, unlike the int[] frame-rate arrays, so the two kinds cannot
     * stand in for each other where an Object[] or a generic type is needed.
     */
    public static final Integer[] RESOLUTIONS = {720, 1080, 2160};
    public static final int[] VIDEO_FRAME_RATES = {24, 25, 30, 50, 60};
    public static final Integer[] BITRATES = {240, 320, 480};
    public static final int[] GIF_FRAME_RATES = {10, 15};

    /**
     * Each of the two suffixes keeps its leading dot.
     */
    public static final String[] EXPORT_SUFFIXES = {
            ".mp4", ".gif",
    };

    /**
     * This is a blank final, assigned exactly once in the static block below.
     */
    public static final String AD_URL;

    static {
        // Android 9 (API 28) and newer get the https URL on port 8080, and older releases get the
        // plain http URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AD_URL = "https://ads.example:8080/app";
        } else {
            AD_URL = "http://ads.example/app";
        }
    }

    /**
     * These are plain mutable statics with defaults true, 0 and 0. A write on one thread may not
     * be seen on another without synchronization.
     */
    public static boolean enableAds = true;

    public static int adShowCount = 0;

    public static int launchCount = 0;

    /**
     * Each color is parsed once at class load, so a malformed string would make class
     * initialization fail.
     */
    public static final int PRIMARY_COLOR = Color.parseColor("#9c72b9");
    public static final int SECONDARY_COLOR = Color.parseColor("#D46466");
    public static final int ACCENT_COLOR = Color.parseColor("#BD6295");

}
