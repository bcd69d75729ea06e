/*
 * Inflates or wraps the activity_binding_device_type_unsupported layout, holding its
 * RelativeLayout root, the back ImageView, the desc and title TextViews and the next Button in
 * final fields. Both inflate overloads end in bind, which resolves the four children in the order
 * back, desc, next, title and throws on the first one absent.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceTypeUnsupportedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView desc;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView title;

  /**
   * Stores the views without null checks; bind passes in only views it has found.
   */
  public ActivityBindingDeviceTypeUnsupportedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView back, @NonNull TextView desc, @NonNull Button next,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.desc = desc;
    this.next = next;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout root, which addView then attaches
    // only when attachToParent is true, requiring a non-null parent in that case.
    View root = inflater.inflate(R.layout.activity_binding_device_type_unsupported, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // The lookup order decides which id is reported: with back and desc present but next absent,
      // the exception names next even if title is absent too.
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ActivityBindingDeviceTypeUnsupportedBinding((RelativeLayout) rootView, back, desc,
          next, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
