/*
 * Binds the fourteen views of the checklist list screen into the activity and nulls the same
 * fourteen on unbind. They include five help texts, a help image and several button layouts. The
 * binding keeps its target until unbind, so unbind must run once, before the activity is dropped,
 * for the activity's references to the views to be cleared.
 */
package com.sydalor.repairs.main.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class Activity2DetailsList_ViewBinding implements Unbinder {
  private Activity2DetailsList target;

  public Activity2DetailsList_ViewBinding(Activity2DetailsList target) {
    // Uses the decor view as the search root, so it has to run after setContentView or every
    // lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public Activity2DetailsList_ViewBinding(Activity2DetailsList target, View source) {
    this.target = target;

    // An id that the layout lacks stops the constructor with an exception naming the quoted field.
    // A field added here therefore needs the matching id in the layout the activity inflates.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.llData2 = Utils.findRequiredViewAsType(source, R.id.llData2, "field 'llData2'", LinearLayout.class);
    target.llBtnNextHelp = Utils.findRequiredViewAsType(source, R.id.llBtnNextHelp, "field 'llBtnNextHelp'", LinearLayout.class);
    target.llBtnGo = Utils.findRequiredViewAsType(source, R.id.llBtnGo, "field 'llBtnGo'", LinearLayout.class);
    target.tvHelp0 = Utils.findRequiredViewAsType(source, R.id.tvHelp0, "field 'tvHelp0'", TextView.class);
    target.tvHelp1 = Utils.findRequiredViewAsType(source, R.id.tvHelp1, "field 'tvHelp1'", TextView.class);
    target.tvHelp2 = Utils.findRequiredViewAsType(source, R.id.tvHelp2, "field 'tvHelp2'", TextView.class);
    target.tvHelp3 = Utils.findRequiredViewAsType(source, R.id.tvHelp3, "field 'tvHelp3'", TextView.class);
    target.tvHelp4 = Utils.findRequiredViewAsType(source, R.id.tvHelp4, "field 'tvHelp4'", TextView.class);
    target.ivHelp4 = Utils.findRequiredViewAsType(source, R.id.ivHelp4, "field 'ivHelp4'", ImageView.class);
    target.tvBtnNextHelp = Utils.findRequiredViewAsType(source, R.id.tvBtnNextHelp, "field 'tvBtnNextHelp'", TextView.class);
  }

  @Override
  public void unbind() {
    Activity2DetailsList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind throws. After unbind every bound field reads
    // null, so code running later must not touch them.
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.listView = null;
    target.llBtnNext = null;
    target.llData2 = null;
    target.llBtnNextHelp = null;
    target.llBtnGo = null;
    target.tvHelp0 = null;
    target.tvHelp1 = null;
    target.tvHelp2 = null;
    target.tvHelp3 = null;
    target.tvHelp4 = null;
    target.ivHelp4 = null;
    target.tvBtnNextHelp = null;
  }
}
