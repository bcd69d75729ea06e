/*
 * Binds the activity_service_list layout, a RelativeLayout root holding eight required
 * descendants, into final typed fields. The inflate overloads create the tree from that layout and
 * pass it to bind. bind resolves the views one at a time in a fixed order and constructs the
 * binding only after all eight are found. Because every view is checked before the constructor
 * runs, an instance returned by bind has no null field.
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
import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityServiceListBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value of getRoot; the other fields are views found beneath
   * it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottom;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final BasicFilledButtonFlatShadow order;

  @NonNull
  public final BasicFilledButtonFlatShadow plan;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityServiceListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottom, @NonNull LinearLayout emptyView, @NonNull LinearLayout loading,
      @NonNull BasicFilledButtonFlatShadow order, @NonNull BasicFilledButtonFlatShadow plan,
      @NonNull RecyclerView serviceList, @NonNull TextView tips,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.emptyView = emptyView;
    this.loading = loading;
    this.order = order;
    this.plan = plan;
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
  public static ActivityServiceListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the returned root has no parent and no layout parameters taken
    // from one, so the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, the root is added with addView
    // instead, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_service_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServiceListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set
    // to the ID that failed. Checks run in the order below, so with both plan and tips absent,
    // only plan is reported.
    missingId: {
      id = R.id.bottom;
      LinearLayout bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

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

      id = R.id.order;
      BasicFilledButtonFlatShadow order = ViewBindings.findChildViewById(rootView, id);
      if (order == null) {
        break missingId;
      }

      id = R.id.plan;
      BasicFilledButtonFlatShadow plan = ViewBindings.findChildViewById(rootView, id);
      if (plan == null) {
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

      return new ActivityServiceListBinding((RelativeLayout) rootView, bottom, emptyView, loading,
          order, plan, serviceList, tips, top);
    }
    // getResourceName turns the numeric ID into a readable name of the form package:id/entry for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
