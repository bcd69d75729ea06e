/*
 * Inflates or wraps the activity_binding_device_search layout, whose LinearLayout root holds a
 * RecyclerView, a FrameLayout, three TextViews and a BasicNavigationPageTop, all kept in final
 * fields. Both inflate overloads pass the inflated root to bind, which resolves the six child ids
 * in a fixed order and either returns a complete holder or throws naming the first missing one.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceSearchBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns; it must be a LinearLayout for the cast in
   * bind to succeed.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView deviceNotFound;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final TextView title;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Fields are written only here and are final, so a holder always refers to the same views.
   */
  public ActivityBindingDeviceSearchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceNotFound, @NonNull RecyclerView list,
      @NonNull FrameLayout loadingLayout, @NonNull TextView searchText, @NonNull TextView title,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.deviceNotFound = deviceNotFound;
    this.list = list;
    this.loadingLayout = loadingLayout;
    this.searchText = searchText;
    this.title = title;
    this.top = top;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false returns the inflated root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets inflate compute layout params, while false keeps it from attaching; the
    // explicit addView then attaches only on request and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_binding_device_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // Because id is overwritten before each search, a missing device_not_found breaks out with
      // id already holding its value, and no other child is looked up.
      id = R.id.device_not_found;
      TextView deviceNotFound = ViewBindings.findChildViewById(rootView, id);
      if (deviceNotFound == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityBindingDeviceSearchBinding((LinearLayout) rootView, deviceNotFound, list,
          loadingLayout, searchText, title, top);
    }
    // getResourceName throws Resources.NotFoundException instead if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
