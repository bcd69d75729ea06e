/*
 * Binds the home layout, a RelativeLayout root, to eleven typed child views. Among them are a
 * RecyclerView, a SwipeRefreshLayout and a BasicSmallButtonFlat from the shared design package.
 * The inflate overloads create the tree from R.layout.activity_home and send its root to bind.
 * bind checks each child in a fixed order and either builds the binding or throws
 * NullPointerException with the name of the first absent id. Fields are final and assigned once,
 * so a binding keeps referring to the same views for as long as it is held.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicSmallButtonFlat;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView add;

  @NonNull
  public final RecyclerView apList;

  @NonNull
  public final TextView deviceTitle;

  /**
   * In the share and playback bindings, emptyView is a TextView, but here it is looked up as a
   * LinearLayout. The view under empty_view must be a LinearLayout, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ImageView help;

  @NonNull
  public final ImageView logout;

  @NonNull
  public final LinearLayout opArea;

  /**
   * Typed as BasicSmallButtonFlat, so the view under the retry id must be that class or a subclass
   * of it.
   */
  @NonNull
  public final BasicSmallButtonFlat retry;

  @NonNull
  public final ImageView search;

  /**
   * swipeRefresh and apList are separate lookups, so both ids must exist under rootView however
   * the two views are nested.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Assigns references without checking them; bind is what guarantees that none is null.
   */
  public ActivityHomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView add,
      @NonNull RecyclerView apList, @NonNull TextView deviceTitle,
      @NonNull LinearLayout emptyView, @NonNull ImageView help, @NonNull ImageView logout,
      @NonNull LinearLayout opArea, @NonNull BasicSmallButtonFlat retry,
      @NonNull ImageView search, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.add = add;
    this.apList = apList;
    this.deviceTitle = deviceTitle;
    this.emptyView = emptyView;
    this.help = help;
    this.logout = logout;
    this.opArea = opArea;
    this.retry = retry;
    this.search = search;
    this.swipeRefresh = swipeRefresh;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent to resolve layout parameters and no
   * attachment.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so that inflate returns the layout's own root, which bind then
    // casts to RelativeLayout; passing true would return parent instead.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // When true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order add, ap_list, device_title, empty_view, help, logout, op_area, retry,
   * search, swipe_refresh, top_bar. If help and top_bar are both absent, id is R.id.help when the
   * block breaks, so only help is reported.
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.add;
      ImageView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.ap_list;
      RecyclerView apList = ViewBindings.findChildViewById(rootView, id);
      if (apList == null) {
        break missingId;
      }

      id = R.id.device_title;
      TextView deviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceTitle == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.help;
      ImageView help = ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.logout;
      ImageView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.op_area;
      LinearLayout opArea = ViewBindings.findChildViewById(rootView, id);
      if (opArea == null) {
        break missingId;
      }

      id = R.id.retry;
      BasicSmallButtonFlat retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.search;
      ImageView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views; the root is cast only here,
      // after the lookups.
      return new ActivityHomeBinding((RelativeLayout) rootView, add, apList, deviceTitle, emptyView,
          help, logout, opArea, retry, search, swipeRefresh, topBar);
    }
    // id is the last value assigned before the break, and getResourceName expands it into a full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
