/*
 * Holds the views of the device-bound screen, built in one of two ways: inflate turns the layout
 * into views and hands the root to bind, or bind alone wraps a view that already holds the layout.
 * bind looks up the four required children by id in a fixed order and stops at the first one
 * absent, so a holder is created only when all four are present.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

/**
 * Binding for activity_binding_device_bound: the owner line and the two ways on, under a top bar.
 */
public final class ActivityBindingDeviceBoundBinding implements ViewBinding {
  /**
   * The layout's root; bind casts the view it is given to this type.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView owner;

  @NonNull
  public final Button requestShare;

  @NonNull
  public final Button bindAsNew;

  public ActivityBindingDeviceBoundBinding(@NonNull LinearLayout rootView,
      @NonNull BasicNavigationPageTop top, @NonNull TextView owner, @NonNull Button requestShare,
      @NonNull Button bindAsNew) {
    this.rootView = rootView;
    this.top = top;
    this.owner = owner;
    this.requestShare = requestShare;
    this.bindAsNew = bindAsNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's XML layout params are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent only supplies layout params. Attaching
    // happens through addView below, and a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_binding_device_bound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding bind(@NonNull View rootView) {
    // After a break, id still names the child whose lookup failed.
    int id;
    missingId: {
      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = ViewBindings.findChildViewById(rootView, id);
      if (owner == null) {
        break missingId;
      }

      id = R.id.request_share;
      Button requestShare = ViewBindings.findChildViewById(rootView, id);
      if (requestShare == null) {
        break missingId;
      }

      id = R.id.bind_as_new;
      Button bindAsNew = ViewBindings.findChildViewById(rootView, id);
      if (bindAsNew == null) {
        break missingId;
      }

      return new ActivityBindingDeviceBoundBinding((LinearLayout) rootView, top, owner,
          requestShare, bindAsNew);
    }
    // getResourceName gives the full name, of the form package:id/owner, so a layout without the
    // owner view fails with that name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
