/*
 * Binds the activity_internal_account_login layout, a ConstraintLayout root plus thirteen children
 * looked up by id, to public final fields. inflate creates the root without attaching it, adds it
 * to a parent when asked, and hands it to bind. bind checks the children in the order written and
 * stops at the first one that is absent. On success the binding's container field is the root
 * itself. On failure it throws with that id's resource name.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.view.MoreClickView;
import com.brirolin.base.ui.design.BasicFilledButtonSub;

public final class ActivityInternalAccountLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView accountType;

  @NonNull
  public final EditText areaCode;

  @NonNull
  public final CheckBox autoLogin;

  /**
   * Never looked up: bind fills it with the root cast to ConstraintLayout, so it is the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final BasicFilledButtonSub forgot;

  @NonNull
  public final LinearLayout ll3;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView login;

  @NonNull
  public final EditText password;

  @NonNull
  public final CheckBox protocolCheckbox;

  @NonNull
  public final BasicFilledButtonSub register;

  @NonNull
  public final TextView textView;

  /**
   * Declared as MoreClickView, so bind's assignment throws ClassCastException if the view with id
   * toolbar_dev_tools is of a different class.
   */
  @NonNull
  public final MoreClickView toolbarDevTools;

  @NonNull
  public final EditText username;

  public ActivityInternalAccountLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountType, @NonNull EditText areaCode, @NonNull CheckBox autoLogin,
      @NonNull ConstraintLayout container, @NonNull BasicFilledButtonSub forgot,
      @NonNull LinearLayout ll3, @NonNull ProgressBar loading, @NonNull TextView login,
      @NonNull EditText password, @NonNull CheckBox protocolCheckbox,
      @NonNull BasicFilledButtonSub register, @NonNull TextView textView,
      @NonNull MoreClickView toolbarDevTools, @NonNull EditText username) {
    this.rootView = rootView;
    this.accountType = accountType;
    this.areaCode = areaCode;
    this.autoLogin = autoLogin;
    this.container = container;
    this.forgot = forgot;
    this.ll3 = ll3;
    this.loading = loading;
    this.login = login;
    this.password = password;
    this.protocolCheckbox = protocolCheckbox;
    this.register = register;
    this.textView = textView;
    this.toolbarDevTools = toolbarDevTools;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalAccountLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is left unattached. The
    // caller must add it to a hierarchy, for example through setContentView with getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalAccountLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always off in this call, even when a parent is given. The parent only supplies
    // layout params, and the manual addView below does the attaching so that it happens at most
    // once.
    View root = inflater.inflate(R.layout.activity_internal_account_login, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalAccountLoginBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.account_type;
      // Each lookup's generic result is cast to the declared type on assignment. A mismatched view
      // class therefore throws ClassCastException rather than the missing-view exception below.
      TextView accountType = ViewBindings.findChildViewById(rootView, id);
      if (accountType == null) {
        break missingId;
      }

      id = R.id.area_code;
      EditText areaCode = ViewBindings.findChildViewById(rootView, id);
      if (areaCode == null) {
        break missingId;
      }

      id = R.id.auto_login;
      CheckBox autoLogin = ViewBindings.findChildViewById(rootView, id);
      if (autoLogin == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root of the wrong type is reported only after
      // account_type, area_code and auto_login have all been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.forgot;
      BasicFilledButtonSub forgot = ViewBindings.findChildViewById(rootView, id);
      if (forgot == null) {
        break missingId;
      }

      id = R.id.ll_3;
      LinearLayout ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.login;
      TextView login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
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

      id = R.id.register;
      BasicFilledButtonSub register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar_dev_tools;
      MoreClickView toolbarDevTools = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDevTools == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views. The root is cast again for the
      // rootView argument, which yields the same object already stored as container.
      return new ActivityInternalAccountLoginBinding((ConstraintLayout) rootView, accountType,
          areaCode, autoLogin, container, forgot, ll3, loading, login, password, protocolCheckbox,
          register, textView, toolbarDevTools, username);
    }
    // The id still holds the value assigned just before the failed lookup. Its resource name is
    // built into the message, and the views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
