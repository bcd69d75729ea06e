/*
 * Wraps the item_instruct_group layout, a LinearLayout root that holds an arrow ImageView and a
 * group_name TextView. inflate builds the tree and calls bind. bind resolves both children by ID
 * and returns the binding, or throws naming the missing one.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * @noinspection ALL
 */
public final class ItemInstructGroupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView groupName;

  /**
   * Stores the root and both children as given, with no checks of its own.
   */
  public ItemInstructGroupBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView groupName) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.groupName = groupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstructGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstructGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false applies its layout params but hands the inflated root to
    // bind. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_instruct_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInstructGroupBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // arrow is checked first, so if both views are missing, only arrow is named.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemInstructGroupBinding((LinearLayout) rootView, arrow, groupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
