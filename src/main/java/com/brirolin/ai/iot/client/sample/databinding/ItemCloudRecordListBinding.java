/*
 * Wraps the item_cloud_record_list layout: a RelativeLayout root that holds the download,
 * download_stop and start text views. inflate builds the tree and delegates to bind. bind casts
 * the root, resolves each child by ID in that order, and throws naming the first one it did not
 * find.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * @noinspection ALL
 */
public final class ItemCloudRecordListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * This is the same view as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView download;

  @NonNull
  public final TextView downloadStop;

  @NonNull
  public final TextView start;

  public ItemCloudRecordListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull TextView download,
      @NonNull TextView downloadStop, @NonNull TextView start) {
    this.rootView = rootView;
    this.container = container;
    this.download = download;
    this.downloadStop = downloadStop;
    this.start = start;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCloudRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCloudRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; with attach false the inflated root comes back
    // for bind. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_cloud_record_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCloudRecordListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      // container is the root cast before any lookup, so a root of the wrong type throws
      // ClassCastException even when children are missing.
      RelativeLayout container = (RelativeLayout) rootView;

      // The first null result breaks out with id naming that view. For example, a missing
      // download_stop is reported even if start is also absent, because start is never looked up.
      id = R.id.download;
      TextView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.download_stop;
      TextView downloadStop = ViewBindings.findChildViewById(rootView, id);
      if (downloadStop == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      return new ItemCloudRecordListBinding((RelativeLayout) rootView, container, download,
          downloadStop, start);
    }
    // This is reached only through a break, and id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
