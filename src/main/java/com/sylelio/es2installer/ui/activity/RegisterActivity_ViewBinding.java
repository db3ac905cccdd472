/*
 * Connects six fields of RegisterActivity to views in its layout: the loading view, the back
 * button, two text fields and two layouts. unbind clears them again so the activity no longer
 * holds references to those views.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.LoadingView;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Each view is looked up by id in source and checked against the given class; a missing or
   * mismatched view fails with a message naming the field.
   */
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.vehicle_name, "field 'vehicleName'", EditText.class);
    target.dealerCode = Utils.findRequiredViewAsType(source, R.id.dealer_code, "field 'dealerCode'", EditText.class);
    // The field names differ from the layout ids: aux1Layout reads constraintLayout5 and
    // aux2Layout reads constraintLayout6, so a change to those ids in the layout has to be matched
    // here.
    target.aux1Layout = Utils.findRequiredViewAsType(source, R.id.constraintLayout5, "field 'aux1Layout'", ConstraintLayout.class);
    target.aux2Layout = Utils.findRequiredViewAsType(source, R.id.constraintLayout6, "field 'aux2Layout'", ConstraintLayout.class);
  }

  @Override public void unbind() {
    RegisterActivity target = this.target;
    // Clearing target before the fields makes any later unbind call fail with this exception
    // rather than clear fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.buttonBack = null;
    target.vehicleName = null;
    target.dealerCode = null;
    target.aux1Layout = null;
    target.aux2Layout = null;
  }
}
