/*
 * Binds the activity_webrtc_lan layout, whose root is a LinearLayout, to typed fields. Both
 * inflate overloads funnel into bind. bind takes the root itself as container and looks up four
 * more views by ID, returning a binding only when all are present and otherwise throwing with the
 * first absent ID.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityWebrtcLanBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same object as rootView, since bind passes the root view for both constructor
   * arguments.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView jumpSystemWifiSettings;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final EditText shareCodeEditText;

  @NonNull
  public final TextView showDeviceLive;

  public ActivityWebrtcLanBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView jumpSystemWifiSettings,
      @NonNull FrameLayout playerContainer, @NonNull EditText shareCodeEditText,
      @NonNull TextView showDeviceLive) {
    this.rootView = rootView;
    this.container = container;
    this.jumpSystemWifiSettings = jumpSystemWifiSettings;
    this.playerContainer = playerContainer;
    this.shareCodeEditText = shareCodeEditText;
    this.showDeviceLive = showDeviceLive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebrtcLanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebrtcLanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; a true attachToParent is handled by the addView call
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_webrtc_lan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebrtcLanBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Cast first, before any lookup: a root that is not a LinearLayout fails here with
      // ClassCastException, and container itself needs no ID or null check.
      LinearLayout container = (LinearLayout) rootView;

      // The lookup order here fixes which ID is reported when several are absent; with both
      // player_container and show_device_live missing, id stops at R.id.player_container.
      id = R.id.jump_system_wifi_settings;
      TextView jumpSystemWifiSettings = ViewBindings.findChildViewById(rootView, id);
      if (jumpSystemWifiSettings == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.share_code_edit_text;
      EditText shareCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeEditText == null) {
        break missingId;
      }

      id = R.id.show_device_live;
      TextView showDeviceLive = ViewBindings.findChildViewById(rootView, id);
      if (showDeviceLive == null) {
        break missingId;
      }

      return new ActivityWebrtcLanBinding((LinearLayout) rootView, container,
          jumpSystemWifiSettings, playerContainer, shareCodeEditText, showDeviceLive);
    }
    // id is whatever the failing step last wrote; getResourceName renders it as package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
