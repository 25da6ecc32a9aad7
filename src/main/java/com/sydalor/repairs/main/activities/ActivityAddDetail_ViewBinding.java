/*
 * Binds the seven views of the question screen into ActivityAddDetail and clears them on unbind.
 * listView and etValue are both bound whatever the question's type, so the layout must contain
 * both even though the activity shows only one of them.
 */
package com.sydalor.repairs.main.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

/**
 * Assigns the activity's bound fields by view id. ButterKnife.bind looks up this class by name.
 */
public class ActivityAddDetail_ViewBinding implements Unbinder {
  private ActivityAddDetail target;

  public ActivityAddDetail_ViewBinding(ActivityAddDetail target) {
    // Searches from the decor view, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAddDetail_ViewBinding(ActivityAddDetail target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class throws an exception naming
    // the quoted field.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tvDetail, "field 'tvDetail'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.etValue = Utils.findRequiredViewAsType(source, R.id.etValue, "field 'etValue'", EditText.class);
    target.llBtnPhoto = Utils.findRequiredViewAsType(source, R.id.llBtnPhoto, "field 'llBtnPhoto'", LinearLayout.class);
    target.tvPhotoCount = Utils.findRequiredViewAsType(source, R.id.tvPhotoCount, "field 'tvPhotoCount'", TextView.class);
    target.llBtnSave = Utils.findRequiredViewAsType(source, R.id.llBtnSave, "field 'llBtnSave'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAddDetail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw.
    this.target = null;

    target.tvCount = null;
    target.tvDetail = null;
    target.listView = null;
    target.etValue = null;
    target.llBtnPhoto = null;
    target.tvPhotoCount = null;
    target.llBtnSave = null;
  }
}
