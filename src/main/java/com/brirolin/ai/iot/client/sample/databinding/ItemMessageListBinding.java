/*
 * Wraps the item_message_list layout: a RelativeLayout root with category_icon, cover, name and
 * time children. inflate creates the tree and passes it to bind. bind resolves the four children
 * by ID, reuses the root as container, and returns a binding or throws naming the first missing
 * ID.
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

/**
 * @noinspection ALL
 */
public final class ItemMessageListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  /**
   * Refers to the same view as rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView time;

  public ItemMessageListBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView categoryIcon, @NonNull RelativeLayout container,
      @NonNull ImageView cover, @NonNull TextView name, @NonNull TextView time) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.container = container;
    this.cover = cover;
    this.name = name;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets its layout params apply and keeps the inflated root as
    // the return value for bind. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      // This cast comes after the category_icon lookup, so a missing category_icon is reported
      // before a root of the wrong type throws ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      // If name and time are both absent, id is R.id.name when the break happens, and that is the
      // ID reported.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new ItemMessageListBinding((RelativeLayout) rootView, categoryIcon, container, cover,
          name, time);
    }
    // This is reached only through a break; getResourceName converts the stored int ID into its
    // full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
