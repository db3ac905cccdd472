/*
 * Binds the three views of EulaWarningActivity from its layout into the activity's fields and sets
 * them back to null on unbind.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class EulaWarningActivity_ViewBinding implements Unbinder {
  private EulaWarningActivity target;

  public EulaWarningActivity_ViewBinding(EulaWarningActivity target, View source) {
    this.target = target;

    // Each lookup throws with the field name in its message if the id is missing from the layout
    // or the view has another type.
    target.buttonOk = Utils.findRequiredViewAsType(source, R.id.buttonOk, "field 'buttonOk'", Button.class);
    target.legalWebView = Utils.findRequiredViewAsType(source, R.id.legalWebView, "field 'legalWebView'", WebView.class);
    target.legalScrollView = Utils.findRequiredViewAsType(source, R.id.legalScrollView, "field 'legalScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    EulaWarningActivity target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonOk = null;
    target.legalWebView = null;
    target.legalScrollView = null;
  }
}
