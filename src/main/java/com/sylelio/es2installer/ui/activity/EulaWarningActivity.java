/*
 * Shows the privacy policy in a web view inside a scroll view and keeps the OK button disabled
 * until the user scrolls to the end of the text. The policy page loads on each resume when a
 * network is available; otherwise a toast is shown and nothing loads. Pressing OK records that the
 * warning was accepted. It then opens the connection screen for a logged-out user or the main
 * screen for a logged-in one, and closes this screen.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;

public class EulaWarningActivity extends EvoStartBaseActivity {

    @BindView(R.id.buttonOk)
    Button buttonOk;
    @BindView(R.id.legalWebView)
    WebView legalWebView;
    @BindView(R.id.legalScrollView)
    ScrollView legalScrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula_warning);
        ButterKnife.bind(this);
        WebSettings webSettings = legalWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        legalWebView.setVerticalScrollBarEnabled(true);
        legalWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-lays out the web view once the page is in, so the scroll view's child takes
                // the height of the loaded content and the bottom check in the scroll listener
                // measures the whole text.
                legalWebView.requestLayout();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                // Returning false lets the web view follow links itself instead of passing them to
                // another app.
                return false;
            }
        });
        legalScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            // Enables the OK button once the user has scrolled to the bottom of the text.
            @Override
            public void onScrollChanged() {
                // The end counts as reached when the child's bottom lies within the visible
                // window: for a child bottom of 2000, a height of 800 and a scrollY of 1200, 2000
                // <= 2000 enables the button. The listener only ever enables, so the button stays
                // on after that.
                if (legalScrollView.getChildAt(0).getBottom() <= (legalScrollView.getHeight() + legalScrollView.getScrollY())) {
                    setOkButtonState(true);
                }
            }
        });
       // This runs last in onCreate, so the button starts disabled for each new instance of the
       // screen.
       setOkButtonState(false);
    }

    /**
     * Besides the enabled flag, it sets clickability and an alpha of 1.0 or 0.2 so the disabled
     * state can be seen.
     */
    private void setOkButtonState(boolean enabled){
        if(enabled){
            buttonOk.setEnabled(true);
            buttonOk.setClickable(true);
            buttonOk.setAlpha(1.0F);
        }else{
            buttonOk.setEnabled(false);
            buttonOk.setClickable(false);
            buttonOk.setAlpha(0.2F);
        }


    }

    public void onEulaWarningOkButtonClicked(View view) {
        AppPreferences.getInstance().setEulaWarningStatus(true);

        Intent intent = null;

        EvoStartApplication application = (EvoStartApplication) getApplication();
        if (!application.isLoggedIn()) {
            intent = new Intent(EulaWarningActivity.this, ConnectionActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(EulaWarningActivity.this, MainActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Finishing takes this screen off the back stack, so pressing back on the next screen does
        // not return to the warning.
        finish();

    }

    /**
     * Runs from onResume, so the page reloads each time the screen comes back to the front.
     */
    private void loadPrivacyPolicy() {
     String url;
        if (AppUtils.isNetworkConnected(this)) {
            url = getString(R.string.otodataPrivacyPolicyURL1);
              legalWebView.loadUrl(url);
        }else{
            Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPrivacyPolicy();

    }

}
