/*
 * Binds the four views of HelpCenterActivity, including its LoadingView, into the activity's
 * fields and sets them back to null on unbind.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.LoadingView;

public class HelpCenterActivity_ViewBinding implements Unbinder {
  private HelpCenterActivity target;

  public HelpCenterActivity_ViewBinding(HelpCenterActivity target, View source) {
    this.target = target;

    // Each lookup throws with the field name if the id is missing from the layout or the view has
    // another type, so a mismatch between layout and fields shows up at bind time.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    HelpCenterActivity target = this.target;
    // target is set to null before the fields are cleared, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.webView = null;
    target.textViewTitle = null;
    target.buttonBack = null;
  }
}
