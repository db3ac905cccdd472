/*
 * Fills the annotated view fields of ChangePasswordActivity from a view tree and can clear them
 * again. The constructor looks up each view by id as its required type. unbind sets the fields to
 * null so the activity no longer holds the views.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a wrong view type fails here, with the field name
    // in the message.
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password_edittext, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password_edittext, "field 'newPassword'", EditText.class);
    target.newPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.confirm_password_edittext, "field 'newPasswordConfirm'", EditText.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'backButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind throws rather than clearing twice. The target is dropped before its fields
    // are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassword = null;
    target.newPassword = null;
    target.newPasswordConfirm = null;
    target.saveButton = null;
    target.backButton = null;
  }
}
