/*
 * Connects the two @BindView fields of PreRegisterActivity to their views when ButterKnife.bind
 * runs, and clears them again when unbind is called.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.LoadingView;

public class PreRegisterActivity_ViewBinding implements Unbinder {
  private PreRegisterActivity target;

  /**
   * Each id must exist in the source view with the given type; the quoted field name is used in
   * the error message when it does not.
   */
  public PreRegisterActivity_ViewBinding(PreRegisterActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
  }

  @Override public void unbind() {
    PreRegisterActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.buttonBack = null;
  }
}
