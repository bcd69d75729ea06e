/*
 * Binds the activity_internal_account_modify layout to final fields: a ConstraintLayout root, the
 * EditTexts new_pwd and old_pwd, and a BasicFilledButtonFlatShadow. inflate creates the root
 * without attaching it, adds it to the parent if asked, and passes it to bind. bind casts the root
 * first, then finds the three children in order. It throws with the resource name of the first
 * child that is missing.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;

public final class ActivityInternalAccountModifyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Holds the root itself, cast in bind, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText newPwd;

  @NonNull
  public final EditText oldPwd;

  @NonNull
  public final BasicFilledButtonFlatShadow submit;

  public ActivityInternalAccountModifyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull EditText newPwd, @NonNull EditText oldPwd,
      @NonNull BasicFilledButtonFlatShadow submit) {
    this.rootView = rootView;
    this.container = container;
    this.newPwd = newPwd;
    this.oldPwd = oldPwd;
    this.submit = submit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalAccountModifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalAccountModifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params. Attachment is done by hand below, and a null
    // parent with attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_internal_account_modify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalAccountModifyBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with id set to that view's id.
    int id;
    missingId: {
      // Unlike the other account bindings, this cast comes before every lookup. A root of the
      // wrong type therefore fails with ClassCastException even when every child exists.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.new_pwd;
      // A view with this id but not an EditText throws ClassCastException at this assignment.
      EditText newPwd = ViewBindings.findChildViewById(rootView, id);
      if (newPwd == null) {
        break missingId;
      }

      id = R.id.old_pwd;
      EditText oldPwd = ViewBindings.findChildViewById(rootView, id);
      if (oldPwd == null) {
        break missingId;
      }

      id = R.id.submit;
      BasicFilledButtonFlatShadow submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      return new ActivityInternalAccountModifyBinding((ConstraintLayout) rootView, container,
          newPwd, oldPwd, submit);
    }
    // Only the first missing id in lookup order reaches the message; later views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
