/*
 * Binds the activity_video_chat layout, whose root is a LinearLayout, to typed fields for its
 * fourteen other views. Calling either inflate overload creates the tree and runs bind. bind looks
 * up thirteen views by ID in a fixed order and reuses the root itself as container. A returned
 * instance therefore has every field set, while a layout lacking any of the thirteen looked-up IDs
 * produces a NullPointerException naming the first one found missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityVideoChatBinding implements ViewBinding {
  /**
   * Same object as container; both fields refer to the root LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final ImageView back;

  /**
   * Not found by ID: bind assigns the root view here, so container and rootView are identical and
   * container can never be the cause of a missing-view error.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final ImageView microphone;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final FrameLayout playerContainer0;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final FrameLayout videoChatPreviewContainer;

  public ActivityVideoChatBinding(@NonNull LinearLayout rootView, @NonNull ImageView audio,
      @NonNull ImageView back, @NonNull LinearLayout container, @NonNull ImageView cover,
      @NonNull FrameLayout loading, @NonNull ImageView microphone, @NonNull TextView name,
      @NonNull LinearLayout opButtons, @NonNull FrameLayout playerContainer0,
      @NonNull FrameLayout playerContainerParent, @NonNull ImageView setting,
      @NonNull TextView tips, @NonNull RelativeLayout topBar,
      @NonNull FrameLayout videoChatPreviewContainer) {
    this.rootView = rootView;
    this.audio = audio;
    this.back = back;
    this.container = container;
    this.cover = cover;
    this.loading = loading;
    this.microphone = microphone;
    this.name = name;
    this.opButtons = opButtons;
    this.playerContainer0 = playerContainer0;
    this.playerContainerParent = playerContainerParent;
    this.setting = setting;
    this.tips = tips;
    this.topBar = topBar;
    this.videoChatPreviewContainer = videoChatPreviewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attachToParent is honored by the addView call below, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoChatBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each step writes id before its lookup, so whichever check breaks out leaves id holding the
    // absent view's ID. For example, a layout with cover but no microphone exits with id equal to
    // R.id.microphone.
    missingId: {
      id = R.id.audio;
      ImageView audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so container needs no ID or null check. If the
      // layout root is not a LinearLayout, this cast throws ClassCastException before cover is
      // searched.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.microphone;
      ImageView microphone = ViewBindings.findChildViewById(rootView, id);
      if (microphone == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.op_buttons;
      LinearLayout opButtons = ViewBindings.findChildViewById(rootView, id);
      if (opButtons == null) {
        break missingId;
      }

      id = R.id.player_container_0;
      FrameLayout playerContainer0 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer0 == null) {
        break missingId;
      }

      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.setting;
      ImageView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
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

      id = R.id.video_chat_preview_container;
      FrameLayout videoChatPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoChatPreviewContainer == null) {
        break missingId;
      }

      // This cast repeats the one made for container on the same object, so it cannot fail once
      // that one has succeeded.
      return new ActivityVideoChatBinding((LinearLayout) rootView, audio, back, container, cover,
          loading, microphone, name, opButtons, playerContainer0, playerContainerParent, setting,
          tips, topBar, videoChatPreviewContainer);
    }
    // Only reached through a break, so id is the ID of a lookup that returned null;
    // getResourceName gives its name in package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
