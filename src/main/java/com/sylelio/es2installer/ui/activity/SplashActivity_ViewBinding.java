/*
 * Binds the loading, car and logo image views of SplashActivity by id and type from the given
 * root, and nulls them in unbind. Unbinding twice throws, since the target is cleared on the first
 * call.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.imageViewLoading = Utils.findRequiredViewAsType(source, R.id.imageViewLoading, "field 'imageViewLoading'", ImageView.class);
    target.imageViewCar = Utils.findRequiredViewAsType(source, R.id.imageViewCar, "field 'imageViewCar'", ImageView.class);
    target.imageViewLogo = Utils.findRequiredViewAsType(source, R.id.imageViewLogo, "field 'imageViewLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // Clearing target before the fields makes any later unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewLoading = null;
    target.imageViewCar = null;
    target.imageViewLogo = null;
  }
}
