/*
 * Binds the six annotated views of SettingsActivity by id from the given root, casting each to its
 * field type: the two language buttons, the start/stop sound pair and the two switches. unbind
 * nulls them again. A binding can be unbound once; a second call throws because its target is
 * already cleared.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.custom.MySwitch;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.languageButtonEn = Utils.findRequiredViewAsType(source, R.id.languageButtonEn, "field 'languageButtonEn'", Button.class);
    target.languageButtonFr = Utils.findRequiredViewAsType(source, R.id.languageButtonFr, "field 'languageButtonFr'", Button.class);
    target.buttonStartStopSoundOn = Utils.findRequiredViewAsType(source, R.id.buttonStartStopSoundOn, "field 'buttonStartStopSoundOn'", Button.class);
    target.buttonStartStopSoundOff = Utils.findRequiredViewAsType(source, R.id.buttonStartStopSoundOff, "field 'buttonStartStopSoundOff'", Button.class);
    // Both switches are MySwitch, so the layout entries for switch1 and switch2 must be of that
    // type, or the lookup fails naming the field.
    target.pinCodeSwitch = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'pinCodeSwitch'", MySwitch.class);
    target.fingerprintSwitch = Utils.findRequiredViewAsType(source, R.id.switch2, "field 'fingerprintSwitch'", MySwitch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.languageButtonEn = null;
    target.languageButtonFr = null;
    target.buttonStartStopSoundOn = null;
    target.buttonStartStopSoundOff = null;
    target.pinCodeSwitch = null;
    target.fingerprintSwitch = null;
  }
}
