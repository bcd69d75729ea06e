/*
 * Holds the views of the permission screen: the top bar, the text and the settings button. inflate
 * creates the view tree from the layout and hands its root to bind. bind can also be called on a
 * view that already holds the layout; it looks up the three children by id in order and throws for
 * the first one missing.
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
 * Binding for activity_binding_device_permission: the permission text and the button to the system
 * settings.
 */
public final class ActivityBindingDevicePermissionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView desc;

  @NonNull
  public final Button setting;

  /**
   * Takes views that were already found; bind is the path that checks they exist.
   */
  public ActivityBindingDevicePermissionBinding(@NonNull LinearLayout rootView,
      @NonNull BasicNavigationPageTop top, @NonNull TextView desc, @NonNull Button setting) {
    this.rootView = rootView;
    this.top = top;
    this.desc = desc;
    this.setting = setting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Adding the root to parent is left to the addView call
    // below, which needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_binding_device_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding bind(@NonNull View rootView) {
    int id;
    // Each missing child breaks out here with id set to it, so setting is checked only after top
    // and desc are found.
    missingId: {
      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.setting;
      Button setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      return new ActivityBindingDevicePermissionBinding((LinearLayout) rootView, top, desc,
          setting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
