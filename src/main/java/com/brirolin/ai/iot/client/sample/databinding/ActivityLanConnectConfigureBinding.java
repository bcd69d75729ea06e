/*
 * Holds typed references to the views of the activity_lan_connect_configure layout: three EditText
 * fields, two TextViews and the root ConstraintLayout. inflate builds the tree and passes it to
 * bind. bind looks up the five child views by ID in a fixed order and throws on the first one that
 * is absent. The container field is not looked up but is the root itself, so container and
 * rootView always point to the same ConstraintLayout.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityLanConnectConfigureBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView accountType;

  @NonNull
  public final TextView connect;

  @NonNull
  public final EditText connectToken;

  /**
   * This is the same object as rootView, because bind fills both from the one root view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final EditText deviceId;

  @NonNull
  public final EditText deviceIp;

  public ActivityLanConnectConfigureBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountType, @NonNull TextView connect, @NonNull EditText connectToken,
      @NonNull ConstraintLayout container, @NonNull EditText deviceId,
      @NonNull EditText deviceIp) {
    this.rootView = rootView;
    this.accountType = accountType;
    this.connect = connect;
    this.connectToken = connectToken;
    this.container = container;
    this.deviceId = deviceId;
    this.deviceIp = deviceIp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanConnectConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanConnectConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here, and attaching happens below, so a true flag
    // with a null parent throws from addView.
    View root = inflater.inflate(R.layout.activity_lan_connect_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanConnectConfigureBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.account_type;
      TextView accountType = ViewBindings.findChildViewById(rootView, id);
      if (accountType == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.connect_token;
      EditText connectToken = ViewBindings.findChildViewById(rootView, id);
      if (connectToken == null) {
        break missingId;
      }

      // This is taken from the root with a cast instead of a lookup, so it gets no missing-ID
      // check; a root of another type throws ClassCastException here, before deviceId is even
      // checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.device_id;
      EditText deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.device_ip;
      EditText deviceIp = ViewBindings.findChildViewById(rootView, id);
      if (deviceIp == null) {
        break missingId;
      }

      return new ActivityLanConnectConfigureBinding((ConstraintLayout) rootView, accountType,
          connect, connectToken, container, deviceId, deviceIp);
    }
    // Reached only through a break. For example, if device_id is absent, the block exits after
    // connect_token was found, id equals R.id.device_id, and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
