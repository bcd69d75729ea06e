/*
 * Binds the activity_plan_list layout to typed fields. inflate builds the tree from that layout
 * and hands its root to bind, which looks up six child views by id in a fixed order and builds the
 * object only if all are present. The root must be a RelativeLayout because bind casts it, and an
 * absent view ends binding with a NullPointerException naming the first missing id.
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

public final class ActivityPlanListBinding implements ViewBinding {
  /**
   * Top of the bound tree and what getRoot returns; every other field is a separate child found by
   * id.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView importantTips;

  /**
   * Here loading is a LinearLayout, while the binding above declares a field of the same name as a
   * FrameLayout, so code written against one cannot use the other unchanged.
   */
  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityPlanListBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull TextView importantTips,
      @NonNull LinearLayout loading, @NonNull RecyclerView serviceList, @NonNull TextView tips,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.importantTips = importantTips;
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
  public static ActivityPlanListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlanListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false with parent still takes layout params from parent but returns the layout's own
    // root, which bind requires. The addView that follows needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_plan_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlanListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Ids are checked in the order empty_view, important_tips, loading, service_list, tips, top,
    // so when several are absent the message names the earliest one.
    missingId: {
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.important_tips;
      TextView importantTips = ViewBindings.findChildViewById(rootView, id);
      if (importantTips == null) {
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

      // The root is cast only here, after all lookups pass, so a missing child is reported before
      // a wrong root type.
      return new ActivityPlanListBinding((RelativeLayout) rootView, emptyView, importantTips,
          loading, serviceList, tips, top);
    }
    // The message carries the full resource name of the missing id, for example one ending in
    // id/service_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
