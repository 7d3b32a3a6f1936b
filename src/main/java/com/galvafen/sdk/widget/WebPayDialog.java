/*
 * Builds a dialog without a title whose only content is a full-size WebView, and loads the
 * builder's url as soon as the dialog is constructed; the nested builder just carries the activity
 * and the url.
 */
package com.galvafen.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen dialog that shows the web pay page of the given url.
 */
public class WebPayDialog extends Dialog {
    public static WebPayDialogBuilder builder() {
        return new WebPayDialogBuilder();
    }

    public WebPayDialog(WebPayDialogBuilder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(builder.context);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links the page opens load inside this WebView rather
        // than in an outside browser; JavaScript is enabled for the page.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(builder.url);
    }

    public static class WebPayDialogBuilder {
        private Activity context;
        private String url;

        public WebPayDialogBuilder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public WebPayDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
