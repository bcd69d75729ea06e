/*
 * Wraps the activity_runtime_configure layout so callers get typed references to its root
 * RelativeLayout and its two required child views. Either inflate overload builds the view tree
 * and hands it to bind. bind looks each child up by ID and either returns a fully populated
 * instance or throws, naming the first absent view. bind can also be called directly on a tree
 * inflated elsewhere.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicCheckboxSwitch;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityRuntimeConfigureBinding implements ViewBinding {
  /**
   * Same object that getRoot returns; bind stores it only after casting the root view to
   * RelativeLayout, so a layout with a different root type fails with ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BasicCheckboxSwitch enableVideoDecodeSoft;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityRuntimeConfigureBinding(@NonNull RelativeLayout rootView,
      @NonNull BasicCheckboxSwitch enableVideoDecodeSoft,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.enableVideoDecodeSoft = enableVideoDecodeSoft;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRuntimeConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRuntimeConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a non-null parent supply layout parameters without the inflater adding
    // the view. The addView below does the attaching, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_runtime_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRuntimeConfigureBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.enable_video_decode_soft;
      BasicCheckboxSwitch enableVideoDecodeSoft = ViewBindings.findChildViewById(rootView, id);
      if (enableVideoDecodeSoft == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityRuntimeConfigureBinding((RelativeLayout) rootView, enableVideoDecodeSoft,
          top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
