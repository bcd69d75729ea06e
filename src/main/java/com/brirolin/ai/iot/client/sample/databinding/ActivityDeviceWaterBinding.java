/*
 * Binds the activity_device_water layout to typed fields. inflate creates the tree and hands its
 * root to bind. bind finds three required children, takes the root itself as container, and either
 * builds the binding or throws NullPointerException naming the first absent id. The field names
 * match those of ActivityDeviceShareBinding, but this layout is looked up without empty_view or
 * share_code_edit_text.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityDeviceWaterBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, obtained by casting the root, so a non-LinearLayout root fails with
   * ClassCastException before any lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView createShareCode;

  @NonNull
  public final TextView shareByAccount;

  @NonNull
  public final RecyclerView shareList;

  public ActivityDeviceWaterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView createShareCode,
      @NonNull TextView shareByAccount, @NonNull RecyclerView shareList) {
    this.rootView = rootView;
    this.container = container;
    this.createShareCode = createShareCode;
    this.shareByAccount = shareByAccount;
    this.shareList = shareList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceWaterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets inflation resolve the root's layout parameters. The root is added only
   * when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static ActivityDeviceWaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_water, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first of create_share_code, share_by_account and
   * share_list that cannot be found under rootView, checked in that order. A view found under one
   * of those ids but of another type fails with ClassCastException instead.
   */
  @NonNull
  public static ActivityDeviceWaterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.create_share_code;
      TextView createShareCode = ViewBindings.findChildViewById(rootView, id);
      if (createShareCode == null) {
        break missingId;
      }

      id = R.id.share_by_account;
      TextView shareByAccount = ViewBindings.findChildViewById(rootView, id);
      if (shareByAccount == null) {
        break missingId;
      }

      id = R.id.share_list;
      RecyclerView shareList = ViewBindings.findChildViewById(rootView, id);
      if (shareList == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; rootView and container are then the same
      // object.
      return new ActivityDeviceWaterBinding((LinearLayout) rootView, container, createShareCode,
          shareByAccount, shareList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
