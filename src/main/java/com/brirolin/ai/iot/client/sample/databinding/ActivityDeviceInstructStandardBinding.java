/*
 * Binds the activity_device_instruct_standard layout, a LinearLayout root with nine typed fields
 * including a RecyclerView. inflate builds the tree and calls bind. bind finds each child by id in
 * order and throws NullPointerException naming the first id it cannot find. As in the customize
 * binding, container is the root itself and not a child found by lookup.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityDeviceInstructStandardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView connect;

  /**
   * The same object as rootView when the binding is built by bind.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView customize;

  /**
   * AndroidX RecyclerView. bind only finds it; it sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  public ActivityDeviceInstructStandardBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView back, @NonNull TextView connect, @NonNull LinearLayout container,
      @NonNull TextView customize, @NonNull RecyclerView list, @NonNull FrameLayout loading,
      @NonNull TextView name, @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.back = back;
    this.connect = connect;
    this.container = container;
    this.customize = customize;
    this.list = list;
    this.loading = loading;
    this.name = name;
    this.tips = tips;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceInstructStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceInstructStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root is what gets bound. Attachment, if requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_instruct_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceInstructStandardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the current lookup, so a break leaves the missing id for the error message below.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      // Cast from the root without a lookup. A root that is not a LinearLayout fails here with
      // ClassCastException once back and connect have been found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.customize;
      TextView customize = ViewBindings.findChildViewById(rootView, id);
      if (customize == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Built only after all eight id lookups succeed, with the root passed as both rootView and
      // container.
      return new ActivityDeviceInstructStandardBinding((LinearLayout) rootView, back, connect,
          container, customize, list, loading, name, tips, topBar);
    }
    // Resolves the failed id to its resource name, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
