/*
 * Binds the device-share layout to typed fields. inflate builds the tree from
 * R.layout.activity_device_share and passes its root to bind. bind collects five looked-up
 * children plus the root and either constructs the binding or throws, naming the first absent id.
 * The root must be a LinearLayout, since it serves both as rootView and as container.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityDeviceShareBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView; bind sets it by casting, not by a lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView createShareCode;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView shareByAccount;

  @NonNull
  public final EditText shareCodeEditText;

  @NonNull
  public final RecyclerView shareList;

  public ActivityDeviceShareBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView createShareCode,
      @NonNull TextView emptyView, @NonNull TextView shareByAccount,
      @NonNull EditText shareCodeEditText, @NonNull RecyclerView shareList) {
    this.rootView = rootView;
    this.container = container;
    this.createShareCode = createShareCode;
    this.emptyView = emptyView;
    this.shareByAccount = shareByAccount;
    this.shareCodeEditText = shareCodeEditText;
    this.shareList = shareList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may only be true when parent is non-null, since parent.addView runs on it
   * directly. Inflating with attach false and adding afterwards keeps the return value the
   * layout's own root.
   */
  @NonNull
  public static ActivityDeviceShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order create_share_code, empty_view, share_by_account,
   * share_code_edit_text, share_list. If empty_view and share_list are both missing, the break
   * happens at empty_view, so the message names empty_view.
   */
  @NonNull
  public static ActivityDeviceShareBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Done first and outside the id checks, so a root of the wrong type fails with
      // ClassCastException before any lookup runs.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.create_share_code;
      TextView createShareCode = ViewBindings.findChildViewById(rootView, id);
      if (createShareCode == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.share_by_account;
      TextView shareByAccount = ViewBindings.findChildViewById(rootView, id);
      if (shareByAccount == null) {
        break missingId;
      }

      id = R.id.share_code_edit_text;
      EditText shareCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeEditText == null) {
        break missingId;
      }

      id = R.id.share_list;
      RecyclerView shareList = ViewBindings.findChildViewById(rootView, id);
      if (shareList == null) {
        break missingId;
      }

      return new ActivityDeviceShareBinding((LinearLayout) rootView, container, createShareCode,
          emptyView, shareByAccount, shareCodeEditText, shareList);
    }
    // Reached only through a break; id then names the lookup that returned null, which
    // getResourceName turns into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
