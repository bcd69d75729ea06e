/*
 * Holds the two views of the network-configure screen, the top bar and searchText. inflate builds
 * them from the layout and passes the root to bind, which finds both children by id and throws
 * naming the first one missing.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

/**
 * Binding for activity_binding_device_network_configure: a top bar and the countdown text.
 */
public final class ActivityBindingDeviceNetworkConfigureBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView searchText;

  public ActivityBindingDeviceNetworkConfigureBinding(@NonNull LinearLayout rootView,
      @NonNull BasicNavigationPageTop top, @NonNull TextView searchText) {
    this.rootView = rootView;
    this.top = top;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, the root is added by addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_binding_device_network_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block with id still holding the missing child's id.
    missingId: {
      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // Reached only when both lookups found a view; the root must be a LinearLayout for the cast.
      return new ActivityBindingDeviceNetworkConfigureBinding((LinearLayout) rootView, top,
          searchText);
    }
    // The message carries the resource's full name, of the form package:id/search_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
