/*
 * Shows either the privacy statement or the user terms in a WebView. onCreate reads the link type
 * and content tag from the launching intent, checks the network, initialises UrlConfig and then
 * passes the result of buildUrl to setupWebView. buildUrl picks a bundled asset page for the
 * privacy statement during OOBE, and otherwise takes a remote base URL and adds a language and tag
 * query. setupWebView configures the WebView, registers a DataPrivacyJs bridge and installs a
 * client that drives the progress bar and routes link taps. buildUrl therefore relies on
 * readIntentExtras and UrlConfig.init having run first.
 */
package com.huawei.accessibility.ailib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.huawei.accessibility.ailib.R;

import telrozo.util.CommonUtils;
import telrozo.util.DataPrivacyJs;
import telrozo.util.FontScaleUtils;
import telrozo.util.LangCountryUtils;
import telrozo.util.NetworkUtils;
import telrozo.util.PrivacyUtils;
import telrozo.util.SafeUtils;
import telrozo.util.UrlConfig;

import java.io.File;
import java.util.Locale;

public class AgreementActivity extends Activity {
    public static final String TAG = "AgreementActivity";
    public static final String OOBE_ASSET_URL = "file:///android_asset/oobe";
    /**
     * Used both as the loop count and as the step size in onPageStarted, so the last value set on
     * the bar is 90 (9 * 10).
     */
    public static final int PROGRESS_STEPS = 10;
    public static final int MAX_PROGRESS = 100;
    public WebView webView;
    /**
     * Value of the "link-type" extra: "key-privacy-statement" selects the privacy statement, and
     * any other non-null value selects the user terms.
     */
    public String linkType;
    /**
     * Value of the "privacy-tag" extra, sent as the contenttag query parameter.
     */
    public String privacyTag;
    /**
     * Exposed to page scripts under the name "checkMore". It is created in onCreate before
     * setupWebView registers it.
     */
    public DataPrivacyJs jsInterface;
    public Context context;
    public ProgressBar progressBar;

    /**
     * Returns an empty string when either extra is missing, and that empty URL is what gets
     * loaded. A privacy statement during OOBE gives a bundled asset URL with no query. Every other
     * case gives a remote base URL followed by the output of buildQuery.
     */
    public final String buildUrl() {
        if ((linkType == null) || (privacyTag == null)) {
            return "";
        }
        String baseUrl = "";
        if ("key-privacy-statement".equals(linkType)) {
            Log.i(TAG, "privacy statement");
            if (PrivacyUtils.isOobeState(context)) {
                // During OOBE the statement is loaded from the bundled assets, without query parameters
                return OOBE_ASSET_URL + File.separator + PrivacyUtils.getPrivacyStatementPath();
            } else {
                baseUrl = UrlConfig.getInstance().getPrivacyStatementUrl();
            }
        } else {
            Log.i(TAG, "user terms");
            baseUrl = UrlConfig.getInstance().getTermsUrl();
        }

        LangCountryUtils.LangCountry langCountry = LangCountryUtils.getLangCountry();
        String query = buildQuery(langCountry.getLang(), langCountry.getCountry());
        return baseUrl + query;
    }

    /**
     * Upper-cases the country with Locale.ENGLISH so the result does not depend on the device
     * locale. For example, lang "zh", country "cn" and tag "default" give
     * "?&code=CN&language=zh-CN&branchid=0&contenttag=default". The code value is always CN, and
     * country must be non-null.
     */
    public final String buildQuery(String lang, String country) {
        return new StringBuilder(100).append("?&code=CN&language=")
                .append(lang)
                .append("-")
                .append(country.toUpperCase(Locale.ENGLISH))
                .append("&branchid=0&contenttag=")
                .append(privacyTag)
                .toString();
    }

    /**
     * The hit-test result describes what the user last touched. A tap on a link or an image link
     * opens the URL in an external ACTION_VIEW activity. Any other navigation, such as a redirect,
     * loads inside this WebView.
     */
    public final void handleUrlOverride(WebView view, WebResourceRequest request) {
        WebView.HitTestResult hr = view.getHitTestResult();
        if (hr != null) {
            if ((hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                    || (hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(request.getUrl());
                SafeUtils.safeStartActivity(context, intent);
                return;
            }
        }
        // String.valueOf converts the Uri to its string form for loadUrl.
        view.loadUrl(String.valueOf(request.getUrl()));
    }

    /**
     * Must run after setContentView. If the layout has no WebView, the method returns early, so
     * webView stays null and no client is installed.
     */
    public final void setupWebView(String url) {
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        webView = (WebView) findViewById(R.id.webView_page);
        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();
        // Geolocation, content-provider access, saved passwords and file access are turned off.
        // JavaScript stays on because the page uses the bridge registered below.
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.addJavascriptInterface(jsInterface, "checkMore");
        webView.loadUrl(url);
        webView.setFocusable(false);

        if (PrivacyUtils.isOobeState(context)) {
            webView.getSettings().setAllowFileAccess(true);
            webView.setLongClickable(true);
            webView.setOnLongClickListener(view -> true);
        }

        setupWebViewClient();
    }

    /**
     * Outside OOBE, a lost connection shows an error toast and asks the activity to finish. During
     * OOBE only bundled pages are loaded, so the check is skipped. If the string resource is
     * missing, the error is only logged and no finish is requested.
     */
    public final void checkNetworkState() {
        if ((!NetworkUtils.isNetworkConnected(context) && !PrivacyUtils.isOobeState(context))) {
            try {
                NetworkUtils.showToast(
                        context, context.getResources().getString(R.string.error_net_connect), Toast.LENGTH_SHORT);
                SafeUtils.safeFinishActivity(AgreementActivity.this);
            } catch (Resources.NotFoundException notFoundException) {
                Log.e(
                        TAG,
                        "checkNetworkState: Resources"
                                + " notFoundException");
            }
        }
    }

    /**
     * A null intent leaves both fields null, which makes buildUrl return "". When extras exist,
     * their values are taken as they are and may still be null. With no extras at all, the privacy
     * statement with tag "default" is used.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            linkType = bundle.getString("link-type");
            privacyTag = bundle.getString("privacy-tag");
        } else {
            linkType = "key-privacy-statement";
            privacyTag = "default";
            Log.w(TAG, "The bundle is null, jump to default link type");
        }
    }

    /**
     * progressBar can be null if the layout lacks it, so each callback checks it before use.
     */
    public final void setupWebViewClient() {
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if ((view == null) || (progressBar == null)) {
                            Log.e(TAG, "onPageFinished -> get null params");
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        if (progressBar == null) {
                            return;
                        }

                        // Moves the bar through 0, 10 and so on up to 90 in one pass, then shows
                        // it. onPageFinished hides the bar again.
                        for (int i = 0; i < PROGRESS_STEPS; i++) {
                            progressBar.setProgress(i * PROGRESS_STEPS);
                        }
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Null arguments fall back to the default behaviour. Otherwise
                        // handleUrlOverride decides, and returning true stops the WebView from
                        // loading the URL itself.
                        if ((view == null) || (request == null)) {
                            Log.e(TAG, "setWebViewListener -> view == null || request == null");
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                        handleUrlOverride(view, request);
                        return true;
                    }
                });
    }

    /**
     * Order matters here: context and jsInterface must exist before the later steps use them, and
     * UrlConfig must be initialised before buildUrl reads its URLs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font size is adjusted before setContentView inflates the layout.
        FontScaleUtils.adjustFontSize(this, false);
        setContentView(R.layout.activity_web_text);
        context = this;
        jsInterface = new DataPrivacyJs(this);
        CommonUtils.initActionBar(this, R.id.hwtoolbar_web, "");
        readIntentExtras();
        checkNetworkState();
        UrlConfig.getInstance().init(context);
        setupWebView(buildUrl());
    }

    /**
     * The home (up) item finishes the activity, and the call still falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Log.e(TAG, "onOptionsItemSelected: item == null");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            SafeUtils.safeFinishActivity(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
