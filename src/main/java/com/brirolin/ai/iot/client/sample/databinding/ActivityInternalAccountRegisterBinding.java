/*
 * Binds the activity_internal_account_register layout, a ConstraintLayout root plus seven children
 * looked up by id, to public final fields. inflate creates the root without attaching it,
 * optionally adds it to a parent, and calls bind. bind finds code, casts the root for container,
 * then finds the remaining views in the order written. Any missing child ends the search with a
 * NullPointerException naming that id. Only a complete set builds the binding, and its rootView
 * and container are one object.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;

public final class ActivityInternalAccountRegisterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText code;

  /**
   * Not looked up: bind fills it with the root cast to ConstraintLayout, so it is the same object
   * as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final EditText password;

  @NonNull
  public final CheckBox protocolCheckbox;

  @NonNull
  public final BasicFilledButtonFlatShadow submit;

  @NonNull
  public final TextView textView;

  @NonNull
  public final EditText username;

  public ActivityInternalAccountRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText code, @NonNull ConstraintLayout container, @NonNull ProgressBar loading,
      @NonNull EditText password, @NonNull CheckBox protocolCheckbox,
      @NonNull BasicFilledButtonFlatShadow submit, @NonNull TextView textView,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.code = code;
    this.container = container;
    this.loading = loading;
    this.password = password;
    this.protocolCheckbox = protocolCheckbox;
    this.submit = submit;
    this.textView = textView;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalAccountRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root stays detached and gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalAccountRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false in this call, whatever the caller passes. The parent only
    // supplies layout params, and addView below attaches the root when requested, so it is added
    // once.
    View root = inflater.inflate(R.layout.activity_internal_account_register, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalAccountRegisterBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.code;
      // The generic lookup is cast to the declared type here. A view with this id of another class
      // throws ClassCastException, not the missing-view exception.
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after code has been
      // found and before the other lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.protocol_checkbox;
      CheckBox protocolCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (protocolCheckbox == null) {
        break missingId;
      }

      id = R.id.submit;
      BasicFilledButtonFlatShadow submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The same root is cast again for rootView.
      return new ActivityInternalAccountRegisterBinding((ConstraintLayout) rootView, code,
          container, loading, password, protocolCheckbox, submit, textView, username);
    }
    // The id holds the value set just before the failed lookup. getResourceName expands it to its
    // full resource name, and views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
