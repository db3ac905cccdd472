/*
 * Connects and clears the view binding of Password2Activity's fingerprint button: the constructor
 * finds imageButtonFinger in the given view and assigns it to buttonFingerprint. unbind nulls that
 * field and the target, so a second unbind throws IllegalStateException.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class Password2Activity_ViewBinding implements Unbinder {
  private Password2Activity target;

  public Password2Activity_ViewBinding(Password2Activity target, View source) {
    this.target = target;

    target.buttonFingerprint = Utils.findRequiredViewAsType(source, R.id.imageButtonFinger, "field 'buttonFingerprint'", ImageButton.class);
  }

  @Override
  public void unbind() {
    Password2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonFingerprint = null;
  }
}
