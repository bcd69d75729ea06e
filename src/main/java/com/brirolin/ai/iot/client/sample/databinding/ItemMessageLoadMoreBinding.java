/*
 * Wraps the item_message_load_more layout, a RelativeLayout root with a category_icon image and a
 * name text. It follows the message list row binding but has no cover or time. inflate builds the
 * tree and calls bind, which resolves the two children, reuses the root as container, and throws
 * naming the first missing ID.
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
public final class ItemMessageLoadMoreBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  /**
   * This is the same view as rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView name;

  public ItemMessageLoadMoreBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView categoryIcon, @NonNull RelativeLayout container, @NonNull TextView name) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.container = container;
    this.name = name;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageLoadMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageLoadMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens below, and only when a non-null
    // parent is given with attachToParent true.
    View root = inflater.inflate(R.layout.item_message_load_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageLoadMoreBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // category_icon is looked up before name, so if both are missing, only category_icon is
    // reported.
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new ItemMessageLoadMoreBinding((RelativeLayout) rootView, categoryIcon, container,
          name);
    }
    // This is reached only through a break, and id still holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
