/*
 * Binds the item_share_list row layout. The row has an icon, name and time text, three action text
 * views (agree, reject, remove) and a buttons LinearLayout, and its RelativeLayout root is also
 * exposed as container. inflate hands the new root to bind, which looks up the seven children in a
 * fixed order. bind stops at the first child that is absent and throws with its resource name, so
 * callers can read every field of a returned binding without null checks.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ItemShareListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView reject;

  @NonNull
  public final TextView remove;

  @NonNull
  public final TextView time;

  public ItemShareListBinding(@NonNull RelativeLayout rootView, @NonNull TextView agree,
      @NonNull LinearLayout buttons, @NonNull ImageView categoryIcon,
      @NonNull RelativeLayout container, @NonNull TextView name, @NonNull TextView reject,
      @NonNull TextView remove, @NonNull TextView time) {
    this.rootView = rootView;
    this.agree = agree;
    this.buttons = buttons;
    this.categoryIcon = categoryIcon;
    this.container = container;
    this.name = name;
    this.reject = reject;
    this.remove = remove;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShareListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so parent only supplies layout params. It is added to
    // parent only when attachToParent is true, which also requires a non-null parent.
    View root = inflater.inflate(R.layout.item_share_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareListBinding bind(@NonNull View rootView) {
    int id;
    // The search order is agree, buttons, category_icon, name, reject, remove, time. With several
    // views missing, only the earliest one in this order appears in the exception.
    missingId: {
      id = R.id.agree;
      TextView agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.buttons;
      // The LinearLayout type comes from the assignment target, so a view with this id but of
      // another type fails with ClassCastException here instead of being reported as missing.
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.category_icon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      // container is the root itself, so container and rootView refer to the same object.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.reject;
      TextView reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      id = R.id.remove;
      TextView remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new ItemShareListBinding((RelativeLayout) rootView, agree, buttons, categoryIcon,
          container, name, reject, remove, time);
    }
    // This is reached only after a break, and id names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
