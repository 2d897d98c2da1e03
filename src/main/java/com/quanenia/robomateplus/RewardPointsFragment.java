/*
 * Shows a reward-points web page inside a fragment. onCreateView inflates the layout, and
 * setupWebView configures the WebView in it and loads a portal URL built from the current user
 * code and product code; the other lifecycle overrides only call through to their super methods.
 */
package com.quanenia.robomateplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;

public class RewardPointsFragment extends Fragment {

    /**
     * Holds the layout inflated by the most recent onCreateView call.
     */
    View rootView=null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_user_badges,container,false);
        setupWebView(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The given view must contain a WebView with id webview, since its settings are read straight
     * away; the page load starts here during onCreateView.
     */
    private void setupWebView(View view) {
        WebView webView;
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps links that the page follows inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());

        // The query carries the user code as uc and the product code as pd, both read through
        // getActivity, which is available here because onCreateView runs while the fragment is
        // attached; type is always m.
        String loadUrl = "https://portal.example/Student/RewardPoint?uc="+CommonUtils.getUserCode(getActivity())+"&pd="+CommonUtils.getProductCode(getActivity())+"&type=m";

        Log.d("san", loadUrl);
        // If loadUrl throws, the stack trace is printed and the fragment still returns its view,
        // showing an empty WebView.
        try {
            webView.loadUrl(loadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
