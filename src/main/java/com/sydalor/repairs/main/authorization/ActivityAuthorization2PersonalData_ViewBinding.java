/*
 * Connects the activity's @BindView fields to views: the constructor looks up each id in a root
 * view and stores the match in the matching field of the target, and unbind clears them all.
 * ButterKnife.bind(this) in the activity's onCreate finds this class by name and calls the
 * one-argument constructor, so the layout must already be set.
 */
package com.sydalor.repairs.main.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.repairs.R;

public class ActivityAuthorization2PersonalData_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; it is set to null there, which marks the
   * bindings as released.
   */
  private ActivityAuthorization2PersonalData target;

  @UiThread
  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target) {
    // Uses the window's decor view as the root, so every id is searched in the activity's whole
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the given class; the text names the field
    // for the error message.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llCmeData = Utils.findRequiredViewAsType(source, R.id.llCmeData, "field 'llCmeData'", LinearLayout.class);
    target.chbCme = Utils.findRequiredViewAsType(source, R.id.chbCme, "field 'chbCme'", CheckBox.class);
    target.llListView = Utils.findRequiredViewAsType(source, R.id.llListView, "field 'llListView'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etCmeLogin = Utils.findRequiredViewAsType(source, R.id.etCmeLogin, "field 'etCmeLogin'", EditText.class);
    target.etCmePassword = Utils.findRequiredViewAsType(source, R.id.etCmePassword, "field 'etCmePassword'", EditText.class);
    target.llBtnNewUser = Utils.findRequiredViewAsType(source, R.id.llBtnNewUser, "field 'llBtnNewUser'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAuthorization2PersonalData target = this.target;
    // A second call finds target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer refers to these views after unbinding.
    target.llProgress = null;
    target.llData = null;
    target.llCmeData = null;
    target.chbCme = null;
    target.llListView = null;
    target.scrollView = null;
    target.etLastname = null;
    target.etName = null;
    target.etCode = null;
    target.etCmeLogin = null;
    target.etCmePassword = null;
    target.llBtnNewUser = null;
    target.llBtnNext = null;
    target.listView = null;
  }
}
