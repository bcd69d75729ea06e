/*
 * Binds the item_service_list row layout: a category icon, three text views (start, name, end) and
 * the RelativeLayout root, which is also exposed as container. Callers get an instance from
 * inflate or bind. bind checks the four children in a fixed order and stops at the first one that
 * is absent. It then throws with that child's resource name, so a returned binding has all six
 * references set.
 */
package com.brirolin.ai.iot.client.sample.databinding;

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

import com.brirolin.ai.iot.client.sample.R;

public final class ItemServiceListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView end;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView start;

  public ItemServiceListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView categoryIcon, @NonNull RelativeLayout container, @NonNull TextView end,
      @NonNull TextView name, @NonNull TextView start) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.container = container;
    this.end = end;
    this.name = name;
    this.start = start;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServiceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's layout params. The explicit
    // addView then runs only on request, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_service_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServiceListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order category_icon, end, name, start. If both end and start are missing,
    // only end is reported, because the first null breaks out with id still set to R.id.end.
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      // container aliases the root. The cast runs after the icon lookup, so a missing icon is
      // reported before a root of the wrong type would throw ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.end;
      TextView end = ViewBindings.findChildViewById(rootView, id);
      if (end == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      return new ItemServiceListBinding((RelativeLayout) rootView, categoryIcon, container, end,
          name, start);
    }
    // The resource name of the id that failed becomes part of the message, which makes a missing
    // view in the XML easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
