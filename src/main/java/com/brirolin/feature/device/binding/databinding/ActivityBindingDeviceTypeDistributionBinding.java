/*
 * Inflates or wraps the activity_binding_device_type_distribution layout, keeping its LinearLayout
 * root, a RecyclerView list, a title TextView and a BasicNavigationPageTop in final fields. bind
 * checks the three children in that order and returns a holder only when all are present;
 * otherwise it throws with the missing id's resource name.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceTypeDistributionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView title;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityBindingDeviceTypeDistributionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView list, @NonNull TextView title, @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
    this.top = top;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent; the returned root is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here; addView below does so only when asked, and needs a non-null
    // parent then.
    View root = inflater.inflate(R.layout.activity_binding_device_type_distribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // If list is present but title is not, the break leaves id set to title and top is never
      // searched.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a LinearLayout.
      return new ActivityBindingDeviceTypeDistributionBinding((LinearLayout) rootView, list, title,
          top);
    }
    // The message carries the resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
