/*
 * Binds the activity's seven LinearLayout fields to views by id and clears them again.
 * Utils.findRequiredViewAsType fails if a view is missing or has another type, and it names the
 * field in its message.
 */
package com.sydalor.repairs.main.authorization;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

public class ActivityAuthorization0Start_ViewBinding implements Unbinder {
  private ActivityAuthorization0Start target;

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target) {
    // Without an explicit root, the views are searched in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llFirm = Utils.findRequiredViewAsType(source, R.id.llFirm, "field 'llFirm'", LinearLayout.class);
    target.llPolitica = Utils.findRequiredViewAsType(source, R.id.llPolitica, "field 'llPolitica'", LinearLayout.class);
    target.llCallNext = Utils.findRequiredViewAsType(source, R.id.llCallNext, "field 'llCallNext'", LinearLayout.class);
    target.llVersion = Utils.findRequiredViewAsType(source, R.id.llVersion, "field 'llVersion'", LinearLayout.class);
    target.llBtnStart = Utils.findRequiredViewAsType(source, R.id.llBtnStart, "field 'llBtnStart'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization0Start target = this.target;
    // unbind may run only once, because the first call sets target to null and a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llFirm = null;
    target.llPolitica = null;
    target.llCallNext = null;
    target.llVersion = null;
    target.llBtnStart = null;
  }
}
