/*
 * Binds DealerActivity's annotated view fields. The constructor looks up each view by id in
 * source, checks its type and assigns it to the matching field. The quoted field name feeds the
 * error raised when a view is missing or has another type. unbind sets those same fields back to
 * null and may run only once per binder.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class DealerActivity_ViewBinding implements Unbinder {
  private DealerActivity target;

  /**
   * Keeps target so unbind can reach the same activity later. Every lookup must succeed, or
   * construction fails before any later field is set.
   */
  public DealerActivity_ViewBinding(DealerActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
    target.dealerName = Utils.findRequiredViewAsType(source, R.id.dealer_name, "field 'dealerName'", TextView.class);
    target.dealerAddressButton = Utils.findRequiredViewAsType(source, R.id.dealer_address_button, "field 'dealerAddressButton'", Button.class);
    target.dealerPhoneButton = Utils.findRequiredViewAsType(source, R.id.dealer_phone_button, "field 'dealerPhoneButton'", Button.class);
    target.dealerEmailButton = Utils.findRequiredViewAsType(source, R.id.dealer_email_button, "field 'dealerEmailButton'", Button.class);
    target.dealerWebsiteButton = Utils.findRequiredViewAsType(source, R.id.dealer_website_button, "field 'dealerWebsiteButton'", Button.class);
    target.dealerInfoContainer = Utils.findRequiredViewAsType(source, R.id.dealer_info_container, "field 'dealerInfoContainer'", LinearLayout.class);
    target.dealerEmailTitle = Utils.findRequiredViewAsType(source, R.id.dealer_email_title, "field 'dealerEmailTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DealerActivity target = this.target;
    // A null target means unbind already ran, so a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so even a partly finished unbind
    // counts as done.
    this.target = null;

    target.toolbar = null;
    target.buttonBack = null;
    target.dealerName = null;
    target.dealerAddressButton = null;
    target.dealerPhoneButton = null;
    target.dealerEmailButton = null;
    target.dealerWebsiteButton = null;
    target.dealerInfoContainer = null;
    target.dealerEmailTitle = null;
  }
}
