/*
 * Wires four views of a ServiceOrbitActivity to its fields and clears them again. The constructor
 * looks each view up by id in the given root and casts it to the field's type, and unbind nulls
 * the same fields; each binding can be unbound only once.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class ServiceOrbitActivity_ViewBinding implements Unbinder {
  private ServiceOrbitActivity target;

  @UiThread
  public ServiceOrbitActivity_ViewBinding(ServiceOrbitActivity target, View source) {
    this.target = target;

    // The quoted field name is what the lookup reports if the id is absent or the view has another
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.phoneButton = Utils.findRequiredViewAsType(source, R.id.button_phone, "field 'phoneButton'", Button.class);
    target.glassBreakageText1 = Utils.findRequiredViewAsType(source, R.id.glass_breakage_text1, "field 'glassBreakageText1'", TextView.class);
    target.glassBreakageText2 = Utils.findRequiredViewAsType(source, R.id.glass_breakage_text2, "field 'glassBreakageText2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceOrbitActivity target = this.target;
    // A second unbind finds target already null and throws, so clearing the fields happens at most
    // once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.phoneButton = null;
    target.glassBreakageText1 = null;
    target.glassBreakageText2 = null;
  }
}
