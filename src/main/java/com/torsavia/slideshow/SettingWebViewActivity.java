/*
 * Shows a web page in a WebView, chosen by the pageKey intent extra. onCreate maps the key to a
 * base URL and toolbar title and inserts a locale tag before the file extension when a stored
 * locale list holds the user's language. It then resolves the result through ServerPathUtils and
 * loads it. Links matching a prefix and one of three markers load in place, and every other link
 * goes to openUrl, which opens feedback or hands the link to another app. Pause and resume are
 * forwarded to the WebView, and back and up both finish.
 */
package com.torsavia.slideshow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.export.AppPrefs;
import app.ui3.PrefsSettings;
import app.ui3.ServerPathUtils;
import app.util2.AppUtils;
import app.util2.DialogHelper;

import com.jalralin.instashot.BaseActivity;
import com.torsavia.slideshow.edit.view.LollipopFixedWebView;

import java.util.Locale;

import notch.NotchPadding;
import notch.NotchSupport;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import webviewhook.WebViewActivityHook;
import webviewlifecycle.WebViewLifecycleHook;

public class SettingWebViewActivity extends BaseActivity {

    /**
     * Static, so every instance shares it. When set, the next onCreate also opens the URL
     * externally and then clears the flag.
     */
    private static boolean pendingExternalOpen;

    private Toolbar toolbar;
    private LollipopFixedWebView webView;
    private String url;
    private String pageKey;
    private ProgressBar progressBar;

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        if (toolbar != null) {
            NotchPadding.addTopMargin(toolbar, notchInfo);
        }
    }

    /**
     * A URL starting with the decoded prefix opens feedback instead. Other URLs are sent as an
     * intent with NEW_TASK, and a failed start, such as when no app can handle it, is ignored.
     */
    public void openUrl(String url) {
        if (url != null && url.startsWith(StringDecoder.decode("", ""))) {
            DialogHelper.openFeedback(this);
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewActivityHook.attach(this);
        WebViewLifecycleHook.attach(this);
        try {
            // If inflation fails, the activity finishes but this method keeps running; the webView
            // null check below then returns early.
            setContentView(R.layout.l2);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }

        progressBar = findViewById(R.id.akk);
        webView = findViewById(R.id.akl);

        // A missing extra falls back to a decoded default key.
        pageKey = getIntent().getStringExtra(StringDecoder.decode("", ""));
        if (pageKey == null) {
            pageKey = StringDecoder.decode("", "");
        }

        toolbar = findViewById(R.id.af_);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.c4);
            // Each known key sets both the base URL and the toolbar title.
            if (pageKey.equals(StringDecoder.decode("", ""))) {
                url = StringDecoder.decode("", "");
                actionBar.setTitle(R.string.os);
            } else if (pageKey.equals(StringDecoder.decode("", ""))) {
                url = StringDecoder.decode("", "");
                actionBar.setTitle(R.string.ua);
            }

            // The preference key is a decoded prefix plus pageKey. Its value is a separator-split
            // list of the locale tags offered for this page.
            String locales = PrefsSettings.getInstance().getStringValue(StringDecoder.decode("", "") + pageKey, null);
            if (locales != null) {
                String[] localeArray = locales.split(StringDecoder.decode("", ""));
                Locale selectedLocale = AppUtils.getLocaleByIndex(this, AppPrefs.getSelectedIndex(this));
                if (localeArray.length > 0 && selectedLocale != null) {
                    String language = selectedLocale.getLanguage();
                    String languageWithCountry = language + StringDecoder.decode("", "") + selectedLocale.getCountry();
                    for (String locale : localeArray) {
                        // The match is case-insensitive, against either the bare language or the
                        // language plus separator plus country. Because of the break, the first
                        // matching entry wins.
                        if (language.equalsIgnoreCase(locale) || languageWithCountry.equalsIgnoreCase(locale)) {
                            // Insert the matching locale before the file extension
                            int dotPos = url.lastIndexOf('.');
                            // For example, a base of docs/terms.html with match fr becomes
                            // docs/terms plus the separator plus fr plus .html, because
                            // lastIndexOf finds the final dot. A URL with no dot is left
                            // unchanged.
                            if (dotPos >= 0) {
                                url = url.substring(0, dotPos) + StringDecoder.decode("", "") + locale + url.substring(dotPos);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Resolution runs after locale insertion, so the tagged file name is the one that gets
        // resolved.
        url = ServerPathUtils.resolve(url);

        // This covers a failed inflation above as well as a layout that has no akl view.
        if (webView == null) {
            finish();
            return;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100, and nothing shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix check lowercases with Locale.ENGLISH so the result does not depend on
                // the device locale. Both branches return true, so the WebView never follows a
                // link on its own.
                if (url != null && url.toLowerCase(Locale.ENGLISH).startsWith(StringDecoder.decode("", ""))
                        && (url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", ""))
                        || url.contains(StringDecoder.decode("", "")))) {
                    view.loadUrl(url);
                    return true;
                }
                openUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Password and form-data saving are off, while JavaScript and zoom are on.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);

        // This runs after loadUrl, so the page both loads in the WebView and opens externally.
        if (pendingExternalOpen) {
            openUrl(url);
            pendingExternalOpen = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always closes the activity rather than stepping back through the web
                // history.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are ignored while the activity is finishing.
        if (isFinishing()) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwards the lifecycle so the WebView pauses and resumes along with the activity.
            webView.onPause();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
