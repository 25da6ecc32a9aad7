/*
 * Fills eleven view fields of the request info screen from the view tree and clears all eleven on
 * unbind: five layouts and six text fields. Each lookup throws an exception naming the field if
 * the id is missing from the layout or the view has another class, so the layout and the field
 * types must agree.
 */
package com.sydalor.repairs.main.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class Activity1Info_ViewBinding implements Unbinder {
  private Activity1Info target;

  public Activity1Info_ViewBinding(Activity1Info target) {
    // The decor view holds the whole window content, so this must be called after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public Activity1Info_ViewBinding(Activity1Info target, View source) {
    this.target = target;

    // Lookups run in field order, so the first missing view stops the binding and leaves the later
    // fields null.
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llEt1 = Utils.findRequiredViewAsType(source, R.id.llEt1, "field 'llEt1'", LinearLayout.class);
    target.llAddEventId = Utils.findRequiredViewAsType(source, R.id.llAddEventId, "field 'llAddEventId'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.etCreateTime = Utils.findRequiredViewAsType(source, R.id.etCreateTime, "field 'etCreateTime'", EditText.class);
    target.etCreateDate = Utils.findRequiredViewAsType(source, R.id.etCreateDate, "field 'etCreateDate'", EditText.class);
    target.etEventId = Utils.findRequiredViewAsType(source, R.id.etEventId, "field 'etEventId'", EditText.class);
    target.etMilleage = Utils.findRequiredViewAsType(source, R.id.etMilleage, "field 'etMilleage'", EditText.class);
    target.etCarVin = Utils.findRequiredViewAsType(source, R.id.etCarVin, "field 'etCarVin'", EditText.class);
    target.etDopInfo = Utils.findRequiredViewAsType(source, R.id.etDopInfo, "field 'etDopInfo'", EditText.class);
  }

  @Override
  public void unbind() {
    Activity1Info target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of clearing the fields again.
    this.target = null;

    target.llData = null;
    target.llProgress = null;
    target.llEt1 = null;
    target.llAddEventId = null;
    target.llBtnNext = null;
    target.etCreateTime = null;
    target.etCreateDate = null;
    target.etEventId = null;
    target.etMilleage = null;
    target.etCarVin = null;
    target.etDopInfo = null;
  }
}
