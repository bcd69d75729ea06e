/*
 * Binds the activity_order_list layout to typed view references. inflate builds the tree from that
 * resource and passes the root to bind. bind resolves five required children by ID and constructs
 * the binding around the RelativeLayout root. Every field is final and set once. A child missing
 * from the tree stops bind with an exception naming the first absent ID.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityOrderListBinding implements ViewBinding {
  /**
   * Root given to bind and returned by getRoot; the other fields were all found beneath it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Keeps each view exactly as passed, without checks; bind supplies only views it has found.
   */
  public ActivityOrderListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull LinearLayout loading,
      @NonNull RecyclerView serviceList, @NonNull TextView tips,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.loading = loading;
    this.serviceList = serviceList;
    this.tips = tips;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach is false, so the returned view is the
    // inflated root and not parent; a true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A null lookup breaks here, skipping construction; id keeps the failed ID for the message
    // built below.
    missingId: {
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.service_list;
      RecyclerView serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The cast assumes the root is a RelativeLayout; any other root class throws
      // ClassCastException after all five lookups have succeeded.
      return new ActivityOrderListBinding((RelativeLayout) rootView, emptyView, loading,
          serviceList, tips, top);
    }
    // If only tips is missing, empty_view, loading and service_list resolve, id is R.id.tips, and
    // the message ends in package:id/tips; top is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
