/*
 * Fills the annotated view fields of CommandsHistoryActivity from a view tree and clears them on
 * unbind, so the activity stops holding the views.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class CommandsHistoryActivity_ViewBinding implements Unbinder {
  private CommandsHistoryActivity target;

  public CommandsHistoryActivity_ViewBinding(CommandsHistoryActivity target, View source) {
    this.target = target;

    // Each view is required and must have the declared type, or the lookup fails with the field's
    // name in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.vehicle_name, "field 'vehicleName'", TextView.class);
    target.historyRecyclerview = Utils.findRequiredViewAsType(source, R.id.history_recyclerview, "field 'historyRecyclerview'", RecyclerView.class);
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.imageButtonBack, "field 'buttonBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CommandsHistoryActivity target = this.target;
    // Unbinding twice throws. The target reference is dropped before its four fields are set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.vehicleName = null;
    target.historyRecyclerview = null;
    target.buttonBack = null;
  }
}
