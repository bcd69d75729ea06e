/*
 * Binds the item_device_list layout, a RelativeLayout root, to seventeen typed fields holding
 * image, text and frame views, plus the root. inflate creates the tree unattached, adds it to a
 * parent only when asked, and then passes it to bind. bind looks up sixteen children by ID in a
 * fixed order and takes container from the root itself. It either returns a fully populated
 * binding or throws a NullPointerException naming the first ID it could not find.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
public final class ItemDeviceListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView batteryIcon;

  /**
   * This is found by its own ID like the other children. bind does not check whether batteryIcon
   * or batteryLevel sit inside this frame.
   */
  @NonNull
  public final FrameLayout batteryInfo;

  @NonNull
  public final TextView batteryLevel;

  @NonNull
  public final ImageView cloud;

  /**
   * This is the same object as rootView; bind assigns both from the root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView customData;

  @NonNull
  public final TextView deviceIdShown;

  @NonNull
  public final ImageView instruct;

  @NonNull
  public final ImageView message;

  @NonNull
  public final ImageView more;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView offlineTips;

  @NonNull
  public final ImageView service;

  @NonNull
  public final ImageView share;

  @NonNull
  public final TextView shareLabel;

  @NonNull
  public final ImageView upgrade;

  /**
   * Stores every reference as given, with no null checks; only the bind path ensures each one is
   * non-null.
   */
  public ItemDeviceListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView batteryIcon,
      @NonNull FrameLayout batteryInfo, @NonNull TextView batteryLevel, @NonNull ImageView cloud,
      @NonNull RelativeLayout container, @NonNull ImageView cover, @NonNull TextView customData,
      @NonNull TextView deviceIdShown, @NonNull ImageView instruct, @NonNull ImageView message,
      @NonNull ImageView more, @NonNull TextView name, @NonNull TextView offlineTips,
      @NonNull ImageView service, @NonNull ImageView share, @NonNull TextView shareLabel,
      @NonNull ImageView upgrade) {
    this.rootView = rootView;
    this.batteryIcon = batteryIcon;
    this.batteryInfo = batteryInfo;
    this.batteryLevel = batteryLevel;
    this.cloud = cloud;
    this.container = container;
    this.cover = cover;
    this.customData = customData;
    this.deviceIdShown = deviceIdShown;
    this.instruct = instruct;
    this.message = message;
    this.more = more;
    this.name = name;
    this.offlineTips = offlineTips;
    this.service = service;
    this.share = share;
    this.shareLabel = shareLabel;
    this.upgrade = upgrade;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false applies its layout params but returns the inflated root
    // rather than the parent, which bind needs. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.item_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each step sets id before its lookup, so when a lookup returns null the break leaves id on
    // that view. Across the sixteen checks, only the earliest missing view in this order is ever
    // reported, and later views are not examined.
    missingId: {
      id = R.id.battery_icon;
      // findChildViewById searches below the root, so these IDs may sit at any depth inside it,
      // not only as direct children.
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.battery_info;
      FrameLayout batteryInfo = ViewBindings.findChildViewById(rootView, id);
      if (batteryInfo == null) {
        break missingId;
      }

      id = R.id.battery_level;
      TextView batteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevel == null) {
        break missingId;
      }

      id = R.id.cloud;
      ImageView cloud = ViewBindings.findChildViewById(rootView, id);
      if (cloud == null) {
        break missingId;
      }

      // The root is cast here, between the cloud and cover lookups. A missing battery or cloud
      // view is therefore reported first, while a wrong root type throws ClassCastException before
      // cover is checked.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.customData;
      TextView customData = ViewBindings.findChildViewById(rootView, id);
      if (customData == null) {
        break missingId;
      }

      id = R.id.device_id_shown;
      TextView deviceIdShown = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdShown == null) {
        break missingId;
      }

      id = R.id.instruct;
      ImageView instruct = ViewBindings.findChildViewById(rootView, id);
      if (instruct == null) {
        break missingId;
      }

      id = R.id.message;
      ImageView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.offline_tips;
      TextView offlineTips = ViewBindings.findChildViewById(rootView, id);
      if (offlineTips == null) {
        break missingId;
      }

      id = R.id.service;
      ImageView service = ViewBindings.findChildViewById(rootView, id);
      if (service == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_label;
      TextView shareLabel = ViewBindings.findChildViewById(rootView, id);
      if (shareLabel == null) {
        break missingId;
      }

      id = R.id.upgrade;
      ImageView upgrade = ViewBindings.findChildViewById(rootView, id);
      if (upgrade == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so it and container are the same view.
      return new ItemDeviceListBinding((RelativeLayout) rootView, batteryIcon, batteryInfo,
          batteryLevel, cloud, container, cover, customData, deviceIdShown, instruct, message, more,
          name, offlineTips, service, share, shareLabel, upgrade);
    }
    // Turns the failing int ID into its resource name for the message. For example, a missing
    // share_label gives a message that ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
