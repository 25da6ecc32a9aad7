/*
 * Binds the progress and data layouts, the code field and the next button of the personal code
 * screen into the activity, and nulls them on unbind.
 */
package com.sydalor.repairs.main.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class ActivityAuthorization1Code_ViewBinding implements Unbinder {
  private ActivityAuthorization1Code target;

  public ActivityAuthorization1Code_ViewBinding(ActivityAuthorization1Code target) {
    // Searches from the decor view, so it must be called after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization1Code_ViewBinding(ActivityAuthorization1Code target, View source) {
    this.target = target;

    // A missing id or a view of another class throws an exception naming the quoted field.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization1Code target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a second unbind throws instead of clearing again.
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etCode = null;
    target.llBtnNext = null;
  }
}
