/*
 * Binds the activity_internal_account_forgot layout's views to typed final fields. The inflate
 * overloads create the layout, attach it to a parent only if asked, and pass the root to bind.
 * bind looks up each required child by id in a fixed order. It either builds the binding or throws
 * an exception naming the first id it cannot find. The root is also used as the container field,
 * so rootView and container hold the same ConstraintLayout.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;

public final class ActivityInternalAccountForgotBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final EditText code;

  /**
   * Filled by bind with the root cast to ConstraintLayout rather than by a lookup, so it is the
   * same object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final EditText password;

  @NonNull
  public final BasicFilledButtonFlatShadow submit;

  @NonNull
  public final EditText username;

  public ActivityInternalAccountForgotBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText code, @NonNull ConstraintLayout container, @NonNull ProgressBar loading,
      @NonNull EditText password, @NonNull BasicFilledButtonFlatShadow submit,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.code = code;
    this.container = container;
    this.loading = loading;
    this.password = password;
    this.submit = submit;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalAccountForgotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalAccountForgotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params from it. Attaching
    // is forced off here and done by hand below, so the root is added to the parent once at most.
    View root = inflater.inflate(R.layout.activity_internal_account_forgot, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException before any
      // child is looked up.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalAccountForgotBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.code;
      // findChildViewById is generic, so the declared type sets the cast. A view with this id but
      // of another class throws ClassCastException here instead of returning null.
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, but only after
      // the code lookup has succeeded.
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

      id = R.id.submit;
      BasicFilledButtonFlatShadow submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new ActivityInternalAccountForgotBinding((ConstraintLayout) rootView, code, container,
          loading, password, submit, username);
    }
    // Only the first missing view in lookup order is reported, and later ids are never checked.
    // getResourceName turns the int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
