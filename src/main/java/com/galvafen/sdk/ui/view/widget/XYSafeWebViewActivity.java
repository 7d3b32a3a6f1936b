/*
 * Displays a web page passed in the intent under URL_KEY, with JavaScript enabled and a progress
 * dialog shown until a page finishes loading. HTTP links stay inside the WebView, while any other
 * scheme is handed to the system as a view intent and this activity then closes. onDestroy
 * detaches and destroys the WebView and dismisses the dialog.
 */
package com.galvafen.sdk.ui.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenProgressDialog;

public class XYSafeWebViewActivity extends Activity {
    public static final String URL_KEY = "KEY_WEB_VIEW_URL";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_webview_activity"));

        // The dialog is cancelable and is hidden when the page finishes loading, or in onDestroy.
        showLoading();

        webView = (WebView) findViewById(GalvaFenResourceUtils.getId(this, "xy_web_view"));

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("XYSafeWebViewActivity", url);
                // The http prefix also matches https. Because this method returns true, the
                // WebView never loads a URL by itself, so http links are loaded explicitly here.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                } else {
                    // Other schemes, such as tel:, go to whichever app handles them. If no app
                    // does, startActivity throws, and a toast is posted to the SDK's activity on
                    // its UI thread.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                    } catch (final Exception e) {
                        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        GalvaFenGameSDK.getInstance().getContext(),
                                        "未知页面，打开失败",
                                        Toast.LENGTH_LONG
                                ).show();
                                e.printStackTrace();
                            }
                        });
                    }

                    // The activity finishes whether the external open succeeded or failed.
                    finish();
                }


                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every finished page, and hideLoading does nothing when the dialog
                // is already gone.
                hideLoading();
            }
        });

        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
    }

    private WebView webView;

    private void showLoading() {
        // Does nothing once the activity is finishing. The dialog is built once, made cancelable,
        // and reused.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = GalvaFenProgressDialog.createProgressDialog(this);
                loadingDialog.setCancelable(true);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private GalvaFenProgressDialog loadingDialog;


    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // The WebView is removed from its parent before destroy. Any error here is only
                // printed, so the finally block still dismisses the dialog and calls super.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoading();
            super.onDestroy();
        }
    }

}
