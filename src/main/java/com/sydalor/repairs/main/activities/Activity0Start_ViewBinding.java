/*
 * Copies three views of the start screen from the inflated layout into the activity's fields and
 * drops them again on unbind. The fields are written directly, so they must stay non-private and
 * the activity must stay in this package.
 */
package com.sydalor.repairs.main.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class Activity0Start_ViewBinding implements Unbinder {
  private Activity0Start target;

  public Activity0Start_ViewBinding(Activity0Start target) {
    // Searches from the window's decor view, so it finds the views only once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  public Activity0Start_ViewBinding(Activity0Start target, View source) {
    this.target = target;

    target.llBtnCreate = Utils.findRequiredViewAsType(source, R.id.llBtnCreate, "field 'llBtnCreate'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.llSendAll = Utils.findRequiredViewAsType(source, R.id.llSendAll, "field 'llSendAll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Activity0Start target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBtnCreate = null;
    target.listView = null;
    target.llSendAll = null;
  }
}
