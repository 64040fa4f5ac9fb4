/*
 * Loads the page URL from the params into a WebView with JavaScript enabled.
 */
package com.valvivia.xinhu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlenix.AR;

public class XinhuBase_webview extends XinhuBase {
    public XinhuBase_webview(Context context, View view) {
        super(context, view);
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void initBase() {
        WebView webView = (WebView)mView.findViewById(AR.getID("webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mObj.getParams("url"));
    }
}
