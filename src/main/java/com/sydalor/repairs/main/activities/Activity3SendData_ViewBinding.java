/*
 * Binds eight views of the sending screen into the activity and clears them again on unbind. These
 * are two checkbox and progress-bar pairs, a text, the next button and the data and progress
 * layouts.
 */
package com.sydalor.repairs.main.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class Activity3SendData_ViewBinding implements Unbinder {
  private Activity3SendData target;

  public Activity3SendData_ViewBinding(Activity3SendData target) {
    // Searches from the decor view, so it must be called after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public Activity3SendData_ViewBinding(Activity3SendData target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class throws and leaves the
    // later fields unset.
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.chBox1 = Utils.findRequiredViewAsType(source, R.id.chBox1, "field 'chBox1'", CheckBox.class);
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    target.tvSend2 = Utils.findRequiredViewAsType(source, R.id.tvSend2, "field 'tvSend2'", TextView.class);
    target.chBox2 = Utils.findRequiredViewAsType(source, R.id.chBox2, "field 'chBox2'", CheckBox.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Activity3SendData target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind finds target null and throws.
    this.target = null;

    target.llData = null;
    target.chBox1 = null;
    target.progressBar1 = null;
    target.tvSend2 = null;
    target.chBox2 = null;
    target.progressBar2 = null;
    target.llBtnNext = null;
    target.llProgress = null;
  }
}
