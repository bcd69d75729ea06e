/*
 * Binds the activity_message_setting layout to typed view references. inflate builds the view tree
 * from that resource and hands the root to bind. bind finds six required children under the root
 * and passes them, with the root, to the constructor. The result holds final references set once,
 * and getRoot returns the RelativeLayout root. If a required child is absent, binding stops with
 * an exception that names the ID it failed to find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityMessageSettingBinding implements ViewBinding {
  /**
   * Root passed to bind, cast to RelativeLayout; every other field was found among its
   * descendants.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout childSwitch;

  @NonNull
  public final RelativeLayout globalLayout;

  @NonNull
  public final ImageView globalSwitch;

  @NonNull
  public final RecyclerView msgList;

  @NonNull
  public final TextView name;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Stores its arguments without checking them; bind only calls it after each lookup has returned
   * a view.
   */
  public ActivityMessageSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout childSwitch, @NonNull RelativeLayout globalLayout,
      @NonNull ImageView globalSwitch, @NonNull RecyclerView msgList, @NonNull TextView name,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.childSwitch = childSwitch;
    this.globalLayout = globalLayout;
    this.globalSwitch = globalSwitch;
    this.msgList = msgList;
    this.name = name;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater apply parent's layout params yet still
    // return the inflated root, so bind searches that root and not the parent; attaching happens
    // just below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_message_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageSettingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, so control reaches
    // the throw with id still set to the ID that failed.
    missingId: {
      id = R.id.child_switch;
      LinearLayout childSwitch = ViewBindings.findChildViewById(rootView, id);
      if (childSwitch == null) {
        break missingId;
      }

      id = R.id.global_layout;
      RelativeLayout globalLayout = ViewBindings.findChildViewById(rootView, id);
      if (globalLayout == null) {
        break missingId;
      }

      id = R.id.global_switch;
      ImageView globalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (globalSwitch == null) {
        break missingId;
      }

      id = R.id.msg_list;
      RecyclerView msgList = ViewBindings.findChildViewById(rootView, id);
      if (msgList == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityMessageSettingBinding((RelativeLayout) rootView, childSwitch, globalLayout,
          globalSwitch, msgList, name, top);
    }
    // The IDs are tried in the order above, so if both name and top are missing only name is
    // reported, as package:id/name in getResourceName's package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
