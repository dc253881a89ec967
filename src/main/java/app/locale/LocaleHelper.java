/*
 * Connects Android configuration and resources to a LocaleProvider. The constructor registers a
 * resolver that looks up string resources by name, optionally under a locale parsed by toLocale.
 * matchLocale picks a supported locale from the device's ordered list, and onConfigurationChanged
 * forwards the new list to the provider.
 */
package app.locale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import app.localization.LocaleProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleHelper {
    private final android.content.Context context;
    private final LocaleProvider localeSource;
    /**
     * A null tag reads the app context as configured now; otherwise a copied configuration
     * carrying the parsed locale yields a temporary context, leaving the app's own configuration
     * unchanged.
     */
    @SuppressLint({"AppBundleLocaleChanges", "DiscouragedApi"})
    final LocaleProvider.ResourceResolver resourceResolver = new LocaleProvider.ResourceResolver() {
        @Override
        public String getString(String key, String tag) {
            android.content.Context localeContext;
            if (tag == null) {
                localeContext = LocaleHelper.this.context;
            } else {
                Locale locale = LocaleHelper.toLocale(tag);
                Configuration configuration = new Configuration(LocaleHelper.this.context.getResources().getConfiguration());
                configuration.setLocale(locale);

                localeContext = LocaleHelper.this.context.createConfigurationContext(configuration);
            }
            String packageName = LocaleHelper.this.context.getPackageName();
            // getIdentifier gives 0 when the package has no string of that name, reported here as
            // null.
            int id = localeContext.getResources().getIdentifier(key, "string", packageName);
            if (id != 0) {
                return localeContext.getResources().getString(id);
            }
            return null;
        }
    };
    public LocaleHelper(Context context, LocaleProvider localeSource) {
        this.context = context;
        this.localeSource = localeSource;
        localeSource.setResourceResolver(resourceResolver);
    }

    /**
     * Underscores become hyphens, a four-letter second part is the script, and a two- or
     * three-character part after it is the region: zh_Hant_TW gives zh, Hant, TW; en-US gives en,
     * US; later parts are ignored.
     */
    public static Locale toLocale(String tag) {
        String[] parts = tag.replace('_', '-').split("-", -1);
        String language = parts[0], script = "", country = "";
        int index = 1;
        if (parts.length > 1 && parts[1].length() == 4)
            script = parts[index++];
        if (parts.length > index && parts[index].length() >= 2 && parts[index].length() <= 3)
            country = parts[index];
        return new Locale.Builder().setLanguage(language).setScript(script).setRegion(country).build();
    }

    public Locale matchLocale(List<Locale> supportedLocales) {
        // Null or empty input returns null, as there is no first element to fall back to.
        if (supportedLocales == null || supportedLocales.isEmpty()) return null;
        List<Locale.LanguageRange> ranges = new ArrayList<>();
        LocaleList systemLocales = context.getResources().getConfiguration().getLocales();
        int n = systemLocales.size();
        for (int i = 0; i < n; i++) {
            Locale locale = systemLocales.get(i);
            // Each system locale, in device order, adds ranges from most to least specific, e.g.
            // sr-Latn-RS, then sr, then sr-*.
            String range = locale.getLanguage();
            if (!locale.getScript().isEmpty()) {
                range += "-" + locale.getScript();
            }
            if (!locale.getCountry().isEmpty()) {
                range += "-" + locale.getCountry();
            }
            ranges.add(new Locale.LanguageRange(range));
            ranges.add(new Locale.LanguageRange(locale.getLanguage()));
            ranges.add(new Locale.LanguageRange(locale.getLanguage() + "-*"));
        }
        Locale result = Locale.lookup(ranges, supportedLocales);
        // When lookup matches nothing, the first supported locale is the default.
        return result != null ? result : supportedLocales.get(0);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        List<Locale> locales = new ArrayList<>();
        LocaleList localeList = newConfig.getLocales();
        int n = localeList.size();
        for (int i = 0; i < n; i++) {
            locales.add(localeList.get(i));
        }
        localeSource.setLocales(locales);
    }
}
