/*
 * Fills MapsActivity's four bound view fields from a root view and clears them again on unbind.
 * The call to ButterKnife.bind in MapsActivity.onCreate is what makes use of it.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class MapsActivity_ViewBinding implements Unbinder {
  private MapsActivity target;

  public MapsActivity_ViewBinding(MapsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted field name is used in that error message.
    target.imageMapIcon = Utils.findRequiredViewAsType(source, R.id.imageMapIcon, "field 'imageMapIcon'", ImageView.class);
    target.buttonSetLocation = Utils.findRequiredViewAsType(source, R.id.buttonSetLocation, "field 'buttonSetLocation'", Button.class);
    target.speedContainer = Utils.findRequiredViewAsType(source, R.id.speedContainer, "field 'speedContainer'", LinearLayout.class);
    target.speedTextView = Utils.findRequiredViewAsType(source, R.id.speedTextView, "field 'speedTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    MapsActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageMapIcon = null;
    target.buttonSetLocation = null;
    target.speedContainer = null;
    target.speedTextView = null;
  }
}
