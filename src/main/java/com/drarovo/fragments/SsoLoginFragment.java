/*
 * Runs single sign-on inside a WebView and reports the resulting session cookie over EventBus.
 * Depending on whether a stored "Cookie" preference exists and whether an SSO_URL argument was
 * given, it first clears cookies, caches and form data. It then loads either the given URL or the
 * stored SSO domain. On every page start it scans the cookies for either of two cookie names. Each
 * matching segment is cut to the name plus 32 characters, posted as an SsoResponse, and the back
 * stack is popped. If an explicit SSO URL was loaded but no cookie was recorded by onDestroy, an
 * SsoResponse with an empty cookie is posted instead.
 */
package com.drarovo.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.drarovo.R;
import com.drarovo.data.model.SsoResponse;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.PersistentUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetJavaScriptEnabled")
public class SsoLoginFragment extends BaseFragment {
    private static final String TAG = "SsoLoginFragment";

    public static final String SSO_URL = "SSO_URL";
    /**
     * Cookie-name prefixes, each including the '=', looked for inside each ';'-separated cookie
     * segment.
     */
    private static final String EXPECTED_COOKIE = "_asset_panda_refactoring_session=";
    private static final String EXPECTED_COOKIE_V2  = "_asset_panda_session_v2=";
    /**
     * Number of characters kept after the cookie name.
     */
    private static final int COOKIE_LENGTH = 32;

    private Bundle bundle = null;
    /**
     * Set only when an SSO_URL argument is loaded; onDestroy checks it to decide whether to post
     * an empty response.
     */
    private String sSOURL = "";
    /**
     * Non-empty once proceedWithSSoLogin has run; cleared again at each page start that finds
     * cookies.
     */
    private String processedCookieData = "";

    /**
     * Pops the back stack; any exception, such as a missing activity, is swallowed so the caller
     * carries on.
     */
    private void exitScreen() {
        try {
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            fm.popBackStack();
        } catch (Exception ex) {
        }
    }

    private void refreshHeaderConfig() {
        // The header is updated only when the navigator supports headers; otherwise nothing
        // changes.
        if(this.fragmentNavigator instanceof HeaderedFragmentNavigator) {
            ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
            ((HeaderedFragmentNavigator)this.fragmentNavigator).setHeaderText("SSO");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
    }

    private void clearWebviewCache() {
        // Removes all cookies and session cookies, then deletes the WebView databases; failures to
        // delete are ignored.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.removeSessionCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        CookieManager.getInstance().removeAllCookies(null);

        try {
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        }
        catch(Exception ex){

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);

        fragmentNavigator.setFooterMenuVisibility(false);

        WebView webView = (WebView)view.findViewById(R.id.webview);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearSslPreferences();
        webView.clearFormData();

        // When no stored "Cookie" preference exists, form data and caches are always cleared; when
        // one exists, they are cleared only if an SSO_URL argument was given.
        String cookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("Cookie", null);
        if(cookie != null) {
            if (bundle != null && bundle.containsKey(SSO_URL)) {
                WebViewDatabase.getInstance(getActivity()).clearFormData();
            }
        }
        else {
            WebViewDatabase.getInstance(getActivity()).clearFormData();
        }

        webView.clearFormData();
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);

            if(cookie != null) {
                if (bundle != null && bundle.containsKey(SSO_URL)) {
                    clearWebviewCache();
                }
            }
            else {
                clearWebviewCache();
            }

        if(bundle != null && bundle.containsKey(SSO_URL)) {
            // The assignment also records the URL in sSOURL, which onDestroy relies on.
            webView.loadUrl(sSOURL = bundle.getString(SSO_URL));
            LogService.err(TAG, "Cookies received are [ssoUrl]: " + sSOURL);
        }
        else {
            // Without an SSO_URL argument, the SSO domain stored in persistent settings is loaded
            // instead.
            String ssoUrl = PersistentUtil.getSsoDomain(getActivity());

            if (!ssoUrl.startsWith("http") && !ssoUrl.startsWith("https")) {
                ssoUrl = "https://" + ssoUrl;
            }

            webView.loadUrl(ssoUrl);
            LogService.err(TAG, "Cookies received are [ssoUrl]: " + ssoUrl);
        }


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogService.err(TAG, "Cookies received are [onLoadResource]");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogService.err(TAG, "Cookies received are [url]: "+url);
                // Cookie acceptance is turned on and the cookie store is flushed to persistent
                // storage after each page finishes.
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().acceptCookie();
                CookieManager.getInstance().flush();

                // The progress indicator shown at the end of onCreateView is hidden 2000 ms after
                // each page finishes loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialProgressFactory.hide();
                    }
                }, 2000);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogService.err(TAG, "onPageStarted cookie : ");

                // Reads the cookies for the URL being started; with none, the scan is skipped and
                // the cache is not cleared.
                String cookie = CookieManager.getInstance().getCookie(url);
                if(cookie == null) {
                    return;
                }
                String[] cd = cookie.split(";");
                // Reset before scanning, so onDestroy sees only a cookie found on the latest page
                // start.
                processedCookieData = "";
                for(String c : cd) {
                    if(c.contains(EXPECTED_COOKIE)) {
                        String cookieData;
                        try {
                            // That leading space is trimmed first. For the first name: 33 + 32 =
                            // 65 characters, counted from the start of the trimmed segment. A shorter
                            // segment throws, and the handler returns without logging in.
                            cookieData = c.trim().substring(0, EXPECTED_COOKIE.length() + COOKIE_LENGTH);
                        }
                        catch (Exception ex) {
                            // Returning here ends the whole handler, skipping any later segments
                            // and the cache clear.
                            return;
                        }


                        if (!TextUtils.isEmpty(cookieData)) {
                            LogService.err(TAG, "Received cookie");
                            // Each matching segment triggers a login post and a back-stack pop, so
                            // a cookie string with several matches posts several responses.
                            proceedWithSSoLogin(cookieData);
                        }

                    } else if (c.contains(EXPECTED_COOKIE_V2)) {
                        String cookieDataV2;
                        try {
                            // Same rule for the v2 name: 24 + 32 = 56 characters.
                            cookieDataV2 = c.trim().substring(0, EXPECTED_COOKIE_V2.length() + COOKIE_LENGTH);
                        }
                        catch (Exception ex) {
                            return;
                        }

                        if (!TextUtils.isEmpty(cookieDataV2)) {
                            LogService.err(TAG, "Received cookie v2");
                            proceedWithSSoLogin(cookieDataV2);
                        }
                    }
                }
                // The cache is cleared after every full scan.
                view.clearCache(true);
            }
        });


        MaterialProgressFactory.show(getActivity());
        return view;
    }

    /**
     * Records the cookie so onDestroy does not post an empty response, posts the result, then
     * closes the screen.
     */
    private void proceedWithSSoLogin(String cookie) {
        processedCookieData = cookie;
        SsoResponse result = new SsoResponse();
        result.setResponseCookie(cookie);
        EventBus.getDefault().post(result);
        exitScreen();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The header is refreshed 200 ms after resume rather than straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHeaderConfig();
            }
        },200);
    }

    public static String getBaseDomain(String rawURL) throws URISyntaxException {
        URI tmpURL;
        tmpURL = new URI(rawURL);
        String domain = tmpURL.getHost();

        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    @Override
    public void onDestroy() {
        // Only when an explicit SSO URL was loaded and no cookie was recorded does this post an
        // SsoResponse with an empty cookie, so subscribers still get a response.
        if(!sSOURL.isEmpty() && processedCookieData.isEmpty()) {
            SsoResponse result = new SsoResponse();
            result.setResponseCookie("");
            EventBus.getDefault().post(result);
        }

        super.onDestroy();
    }
}
