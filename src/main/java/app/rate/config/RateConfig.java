package app.rate.config;

import app.rate.dialog.Strings;

/**
 * Settings of one rate dialog: layout direction, theming, the store to open and the texts.
 */
public class RateConfig {
    /** The language is written right to left. */
    public boolean rtl;
    /** The app declares RTL support, so the normal layout is mirrored by the system. */
    public boolean rtlSupported;
    public boolean featureFlag;
    /** Uses the rate dialog's own background and text colour. */
    public boolean themed;
    public boolean hideInIndonesia;
    public String storeUrl;
    public String storePackage;
    public String titleRes;
    /** Text of the submit button before a rating is chosen. */
    public int submitRes = Strings.submitButtonText;
    /** Text of the submit button for a five-star rating. */
    public int finalButtonRes = Strings.finalButtonText;
}
