/*
 * Gives typed access to the activity_lan_connect_type_choose layout: two ImageViews, two
 * RelativeLayouts and the root ConstraintLayout. inflate creates the view tree, and bind checks
 * four IDs in turn. bind stops at the first absent ID with a NullPointerException that names it.
 * The fields are final and set only by the constructor, so an instance stays tied to one view tree
 * for its whole life.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityLanConnectTypeChooseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView addByApScanIcon;

  @NonNull
  public final ImageView addByBtIcon;

  @NonNull
  public final RelativeLayout byApScan;

  @NonNull
  public final RelativeLayout bySpecify;

  /**
   * This is not a separate child, because bind assigns the root view here, so it always equals
   * rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  public ActivityLanConnectTypeChooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addByApScanIcon, @NonNull ImageView addByBtIcon,
      @NonNull RelativeLayout byApScan, @NonNull RelativeLayout bySpecify,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.addByApScanIcon = addByApScanIcon;
    this.addByBtIcon = addByBtIcon;
    this.byApScan = byApScan;
    this.bySpecify = bySpecify;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanConnectTypeChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does no attaching, so the returned root has no container, and the caller
    // decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanConnectTypeChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the parent is used only for layout params, and addView runs only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_lan_connect_type_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanConnectTypeChooseBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.add_by_ap_scan_icon;
      ImageView addByApScanIcon = ViewBindings.findChildViewById(rootView, id);
      if (addByApScanIcon == null) {
        break missingId;
      }

      id = R.id.add_by_bt_icon;
      ImageView addByBtIcon = ViewBindings.findChildViewById(rootView, id);
      if (addByBtIcon == null) {
        break missingId;
      }

      id = R.id.by_ap_scan;
      RelativeLayout byApScan = ViewBindings.findChildViewById(rootView, id);
      if (byApScan == null) {
        break missingId;
      }

      id = R.id.by_specify;
      RelativeLayout bySpecify = ViewBindings.findChildViewById(rootView, id);
      if (bySpecify == null) {
        break missingId;
      }

      // The cast happens only after all four lookups succeed, so a root of the wrong type shows up
      // as ClassCastException only once every ID has been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ActivityLanConnectTypeChooseBinding((ConstraintLayout) rootView, addByApScanIcon,
          addByBtIcon, byApScan, bySpecify, container);
    }
    // For example, when by_specify is absent but the three earlier IDs resolve, id is left at
    // R.id.by_specify, and its resource name becomes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
