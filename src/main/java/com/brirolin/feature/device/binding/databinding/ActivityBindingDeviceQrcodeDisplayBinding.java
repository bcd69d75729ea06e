/*
 * Inflates or wraps the activity_binding_device_qrcode_display layout and holds its RelativeLayout
 * root plus six child views in final fields. Both inflate overloads end in bind, which looks up
 * each child by id in a fixed order and builds the holder only when all six are found; otherwise
 * it throws with the resource name of the first absent id.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicCheckboxSelectS_Light;
import com.brirolin.base.ui.design.BasicFilledButtonSub;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceQrcodeDisplayBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView animation;

  @NonNull
  public final BasicCheckboxSelectS_Light checked;

  @NonNull
  public final BasicFilledButtonSub next;

  @NonNull
  public final TextView otherBindingType;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityBindingDeviceQrcodeDisplayBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView animation, @NonNull BasicCheckboxSelectS_Light checked,
      @NonNull BasicFilledButtonSub next, @NonNull TextView otherBindingType,
      @NonNull ImageView qrcode, @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.animation = animation;
    this.checked = checked;
    this.next = next;
    this.otherBindingType = otherBindingType;
    this.qrcode = qrcode;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back detached and has no parent-supplied
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the result is the layout's own root; parent only
    // supplies layout params, and the attach is done by hand below, which throws
    // NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_binding_device_qrcode_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // id is set before every lookup, so a break leaves it at the missing view: if animation is
      // found and checked is not, the reported id is the checked one.
      id = R.id.animation;
      ImageView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.checked;
      BasicCheckboxSelectS_Light checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.next;
      BasicFilledButtonSub next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.other_binding_type;
      TextView otherBindingType = ViewBindings.findChildViewById(rootView, id);
      if (otherBindingType == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, even though all children
      // were found.
      return new ActivityBindingDeviceQrcodeDisplayBinding((RelativeLayout) rootView, animation,
          checked, next, otherBindingType, qrcode, top);
    }
    // Yields the id's full resource name, in package:type/entry form, so the failure message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
