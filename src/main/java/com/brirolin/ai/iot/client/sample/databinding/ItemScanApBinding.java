/*
 * Binds the item_scan_ap layout, whose one required child is the ap_name text view and whose
 * ConstraintLayout root is also exposed as container. inflate always ends in bind. bind fails fast
 * with a message naming the missing id, so a returned binding never holds nulls.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ItemScanApBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView apName;

  @NonNull
  public final ConstraintLayout container;

  public ItemScanApBinding(@NonNull ConstraintLayout rootView, @NonNull TextView apName,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.apName = apName;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanApBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScanApBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached to parent only when attachToParent is true, so parent may be null only
    // if that flag is false.
    View root = inflater.inflate(R.layout.item_scan_ap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScanApBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that a break leaves it pointing at the view that was not
    // found.
    missingId: {
      id = R.id.ap_name;
      TextView apName = ViewBindings.findChildViewById(rootView, id);
      if (apName == null) {
        break missingId;
      }

      // This cast comes after the ap_name check, so a missing ap_name is reported even if the root
      // has the wrong type.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ItemScanApBinding((ConstraintLayout) rootView, apName, container);
    }
    // The numeric id becomes its resource name, for example package:id/ap_name, so the exception
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
