/*
 * Shows the product's user guide in a web view through the Google Docs viewer URL, with a loading
 * view shown and the back button disabled while a page loads. Each page start posts a 15-second
 * timeout that hides the loading view and re-enables back. A page finish does the same at once and
 * cancels the timeout, and onDestroy removes any timeout still pending.
 */
package com.sylelio.es2installer.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.LoadingView;

import timber.log.Timber;

public class HelpCenterActivity extends EvoStartBaseActivity {
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.textViewTitle)
    TextView textViewTitle;
    @BindView(R.id.imageButtonBack)
    ImageButton buttonBack;


    // Hides the loading view if the page takes too long to load.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.hide();
            buttonBack.setEnabled(true);
        }
    };
    /**
     * Posts onto the main looper, so the timeout changes the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void onBackClicked(View v) {
        onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        ButterKnife.bind(this);
        // The font file name comes from a string resource, and the font is loaded from the app's
        // assets for the title.
        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_name));
        textViewTitle.setTypeface(face);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {

            }
        });

        // This client is replaced by PageLoadClient a few lines below, after the load has been
        // started.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(HelpCenterActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        Timber.d("Loading web page from url");
        String documentUrl = ProductVariant.getInstance().getUserGuideLink(this);
        // The guide's own URL is appended as the url parameter of the viewer, and embedded=true
        // asks for the embeddable view.
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=".concat(documentUrl));
        // PageLoadClient replaces the earlier client and from here on receives the page callbacks.
        webView.setWebViewClient(new PageLoadClient());
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps it from touching the views once the activity is gone.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    private class PageLoadClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.hide();
            // removeCallbacks drops every pending post of the timeout, including those left by
            // several page starts.
            handler.removeCallbacks(timeoutRunnable);
            buttonBack.setEnabled(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.show();
            buttonBack.setEnabled(false);
            // 15 * 1000 ms gives 15 seconds, and each page start posts its own timeout.
            handler.postDelayed(timeoutRunnable, 15 * 1000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load links itself.
            return false;
        }
    }
}
