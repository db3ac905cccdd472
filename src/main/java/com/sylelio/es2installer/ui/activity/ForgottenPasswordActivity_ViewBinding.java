/*
 * Binds the five views of ForgottenPasswordActivity from its layout into the activity's fields,
 * and unbind sets those fields back to null.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class ForgottenPasswordActivity_ViewBinding implements Unbinder {
  private ForgottenPasswordActivity target;

  public ForgottenPasswordActivity_ViewBinding(ForgottenPasswordActivity target, View source) {
    this.target = target;

    // Each lookup throws with the field name in its message if the id is absent from the layout or
    // the view has another type, so a layout change shows up as soon as the activity binds.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.forgot_password_email_edittext, "field 'email'", EditText.class);
    target.warning = Utils.findRequiredViewAsType(source, R.id.textViewWarning, "field 'warning'", TextView.class);
    target.submitEmail = Utils.findRequiredViewAsType(source, R.id.submit_email, "field 'submitEmail'", TextView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ForgottenPasswordActivity target = this.target;
    // Clearing target first makes any second unbind throw rather than null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.email = null;
    target.warning = null;
    target.submitEmail = null;
    target.buttonBack = null;
  }
}
