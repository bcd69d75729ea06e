/*
 * Wraps one row of a name-choice list, with a selection checkbox, a name label and a dividing
 * line, all held under a RelativeLayout root. inflate inflates the row layout and passes it to
 * bind, which finds each child by ID and then constructs the binding. A missing child stops bind
 * with an exception that names the missing ID, so every field of a constructed binding is
 * non-null.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicCheckboxSelectS;
import com.brirolin.feature.device.binding.R;

public final class ItemDeviceBindingNameBuiltinBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BasicCheckboxSelectS checked;

  @NonNull
  public final TextView name;

  @NonNull
  public final View splitLine;

  public ItemDeviceBindingNameBuiltinBinding(@NonNull RelativeLayout rootView,
      @NonNull BasicCheckboxSelectS checked, @NonNull TextView name, @NonNull View splitLine) {
    this.rootView = rootView;
    this.checked = checked;
    this.name = name;
    this.splitLine = splitLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBindingNameBuiltinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBindingNameBuiltinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and the view is added by hand only when
    // attachToParent is true. In that case a non-null parent is required.
    View root = inflater.inflate(R.layout.item_device_binding_name_builtin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBindingNameBuiltinBinding bind(@NonNull View rootView) {
    int id;
    // Runs the lookups in the order checked, name, split_line. The first one that returns null
    // breaks out with its ID still in id.
    missingId: {
      id = R.id.checked;
      BasicCheckboxSelectS checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.split_line;
      View splitLine = ViewBindings.findChildViewById(rootView, id);
      if (splitLine == null) {
        break missingId;
      }

      // The cast requires the row's root to be a RelativeLayout.
      return new ItemDeviceBindingNameBuiltinBinding((RelativeLayout) rootView, checked, name,
          splitLine);
    }
    // The resource name, not the raw integer, goes into the message, which makes a layout mismatch
    // readable in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
