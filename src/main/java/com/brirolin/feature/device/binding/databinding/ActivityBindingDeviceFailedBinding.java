/*
 * Holds the views of the binding-failed screen. inflate turns the layout into views without
 * attaching, adds the root to a parent if asked, then passes it to bind; bind can also wrap a view
 * that already holds the layout. The six children are looked up by id in a fixed order (top,
 * title, image, desc, next, home), and the first one absent ends the lookup with an exception, so
 * a holder exists only when all six are found.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

/**
 * Binding for activity_binding_device_failed: the failure title, picture and text, retry and home.
 */
public final class ActivityBindingDeviceFailedBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns; it must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView desc;

  @NonNull
  public final Button next;

  @NonNull
  public final Button home;

  public ActivityBindingDeviceFailedBinding(@NonNull LinearLayout rootView,
      @NonNull BasicNavigationPageTop top, @NonNull TextView title, @NonNull ImageView image,
      @NonNull TextView desc, @NonNull Button next, @NonNull Button home) {
    this.rootView = rootView;
    this.top = top;
    this.title = title;
    this.image = image;
    this.desc = desc;
    this.next = next;
    this.home = home;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceFailedBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so attaching happens only through addView; the
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_binding_device_failed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceFailedBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id set to that child's id, which
    // skips the constructor call.
    missingId: {
      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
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

      id = R.id.home;
      Button home = ViewBindings.findChildViewById(rootView, id);
      if (home == null) {
        break missingId;
      }

      return new ActivityBindingDeviceFailedBinding((LinearLayout) rootView, top, title, image,
          desc, next, home);
    }
    // Example: with title present but image missing, id is R.id.image and the message ends in that
    // resource's full name, of the form package:id/image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
