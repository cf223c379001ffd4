/*
 * Shows the Terms of Use or Privacy web page in a JavaScript-enabled WebView. The page is chosen
 * by the string passed under KEY, which is also used as the header title. While it is open the
 * sliding menu is disabled, and onDestroy enables it again. A progress indicator is shown after
 * the load is requested and hidden by the WebViewClient when the page finishes.
 */
package com.drarovo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;

@SuppressLint("SetJavaScriptEnabled")
public class LegalPrivacyFragment extends BaseFragment implements BaseFragment.OnBackPressed {
    /**
     * Argument key for the page name. Arguments must contain a non-null string here, because
     * onCreateView reads it without checks.
     */
    public static final String KEY = "content";

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.webview, container, false);

        final String content = getArguments().getString(KEY);
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText(content);
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(false);
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_LoaderAndDone, new View.OnClickListener() {
            // Done goes back through the navigator's back handling and then toggles the sliding
            // menu.
            @Override
            public void onClick(View v) {
                ((SlidingFragmentNavigator)fragmentNavigator).processBackPressed();
                ((SlidingFragmentNavigator)fragmentNavigator).toggleSlidingMenu();
            }
        });

        WebView webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with the show call at the end of onCreateView. loadUrl returns before
                // loading, so this callback runs after that show.
                MaterialProgressFactory.hide();
            }
        });

        fragmentNavigator.setFooterMenuVisibility(false);

        // Matching ignores case, so "privacy" also works. Any other value loads no page.
        if(content.equalsIgnoreCase("Terms of Use")){
            webView.loadUrl("https://www.vendor.example/terms-use/");
        } else if(content.equalsIgnoreCase("Privacy")){
            webView.loadUrl("https://www.vendor.example/privacy/");
        }

        MaterialProgressFactory.show(getActivity());

        return view;
    }

    /**
     * Re-enables the sliding menu that was disabled when the view was created.
     */
    @Override
    public void onDestroy() {
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(true);
        super.onDestroy();
    }
}
