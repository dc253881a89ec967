/*
 * WebView that is built on a context derived from the caller's with a new, empty Configuration.
 */
package com.torsavia.slideshow.edit.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {


    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createConfigContext(context), attrs);
    }

    /**
     * Returns a new context from createConfigurationContext with an empty Configuration; the
     * context passed in is left unchanged.
     */
    public static Context createConfigContext(Context context) {
        Configuration configuration = new Configuration();

            return context.createConfigurationContext(configuration);

    }

}
