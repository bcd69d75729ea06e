/*
 * Binds the activity_wifi_configuration layout, a LinearLayout root with five required views below
 * it, to typed fields. The inflate overloads create the tree and pass it to bind. bind reuses the
 * root as container and looks up next, wifi_empty_view, wifi_list, wifi_name and wifi_pwd in that
 * order. It either builds the binding with all of them or throws, naming the first missing one.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityWifiConfigurationBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns the root view to both.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView wifiEmptyView;

  @NonNull
  public final RecyclerView wifiList;

  @NonNull
  public final EditText wifiName;

  @NonNull
  public final EditText wifiPwd;

  public ActivityWifiConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull Button next, @NonNull TextView wifiEmptyView,
      @NonNull RecyclerView wifiList, @NonNull EditText wifiName, @NonNull EditText wifiPwd) {
    this.rootView = rootView;
    this.container = container;
    this.next = next;
    this.wifiEmptyView = wifiEmptyView;
    this.wifiList = wifiList;
    this.wifiName = wifiName;
    this.wifiPwd = wifiPwd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root is neither attached nor given a parent's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater; the addView below performs it when requested
    // and requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.activity_wifi_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiConfigurationBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // The root is reused instead of searched for, so container has no ID to report; a root that
      // is not a LinearLayout throws ClassCastException here before any lookup.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.wifi_empty_view;
      TextView wifiEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (wifiEmptyView == null) {
        break missingId;
      }

      id = R.id.wifi_list;
      RecyclerView wifiList = ViewBindings.findChildViewById(rootView, id);
      if (wifiList == null) {
        break missingId;
      }

      id = R.id.wifi_name;
      EditText wifiName = ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      // wifi_pwd is checked last, so it is named in the exception only when the other four lookups
      // all succeeded.
      id = R.id.wifi_pwd;
      EditText wifiPwd = ViewBindings.findChildViewById(rootView, id);
      if (wifiPwd == null) {
        break missingId;
      }

      return new ActivityWifiConfigurationBinding((LinearLayout) rootView, container, next,
          wifiEmptyView, wifiList, wifiName, wifiPwd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
