/*
 * Holds typed references to the views of the three-channel playback layout, so callers reach them
 * as fields instead of repeating id lookups. The inflate overloads build the tree from
 * R.layout.activity_device_playback_three_channel and pass its root to bind. bind looks up each
 * required child by id and either constructs the binding or throws, naming the first child it
 * could not find. Once constructed, the fields never change, and each one refers to a view in the
 * tree under rootView.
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

/**
 * inflate and bind check each view for null before calling the constructor; calling the
 * constructor directly skips that check.
 */
public final class ActivityDevicePlaybackThreeChannelBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts the view it is given to LinearLayout, so a root of
   * another type fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView assistTool;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView connect;

  /**
   * Same object as rootView: bind takes it by casting the root rather than by a child lookup, so
   * no missing-id check applies to it.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView datePicker;

  @NonNull
  public final LinearLayout dateSelectorContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final TextView playTimestamp;

  /**
   * playerContainer1 to playerContainer3 are each looked up by their own id, so bind fails if any
   * one of them is absent even when the other two are present.
   */
  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Stores each reference unchanged and checks none of them despite the NonNull annotations, which
   * is why bind performs the null checks first.
   */
  public ActivityDevicePlaybackThreeChannelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assistTool, @NonNull ImageView audio, @NonNull ImageView back,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView connect,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull TextView datePicker,
      @NonNull LinearLayout dateSelectorContainer, @NonNull TextView emptyView,
      @NonNull RecyclerView list, @NonNull FrameLayout loading, @NonNull TextView name,
      @NonNull LinearLayout opButtons, @NonNull TextView playTimestamp,
      @NonNull FrameLayout playerContainer1, @NonNull FrameLayout playerContainer2,
      @NonNull FrameLayout playerContainer3, @NonNull FrameLayout playerContainerParent,
      @NonNull ImageView screenRecord, @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.assistTool = assistTool;
    this.audio = audio;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.datePicker = datePicker;
    this.dateSelectorContainer = dateSelectorContainer;
    this.emptyView = emptyView;
    this.list = list;
    this.loading = loading;
    this.name = name;
    this.opButtons = opButtons;
    this.playTimestamp = playTimestamp;
    this.playerContainer1 = playerContainer1;
    this.playerContainer2 = playerContainer2;
    this.playerContainer3 = playerContainer3;
    this.playerContainerParent = playerContainerParent;
    this.screenRecord = screenRecord;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * Returns the same view that bind received, typed as LinearLayout rather than View so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must add it.
   */
  @NonNull
  public static ActivityDevicePlaybackThreeChannelBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent may only be true with a non-null parent, because parent.addView is then called
   * on it directly.
   */
  @NonNull
  public static ActivityDevicePlaybackThreeChannelBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true: parent is passed only so the
    // root's layout parameters are resolved against it, and attaching is done separately below so
    // the returned view is the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.activity_device_playback_three_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a child is missing, bind throws here, so inflate either returns a complete binding or
    // throws; when attachToParent was true, the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in a fixed order. Throws NullPointerException
   * naming the first missing id, or ClassCastException if the root or a found view has a different
   * type than its field.
   */
  @NonNull
  public static ActivityDevicePlaybackThreeChannelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so when a break leaves this block, id still holds the
    // id that came back null. For example, if both audio and tips are missing, the block breaks at
    // audio and the message names audio, never tips.
    missingId: {
      id = R.id.assist_tool;
      TextView assistTool = ViewBindings.findChildViewById(rootView, id);
      if (assistTool == null) {
        break missingId;
      }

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

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      // The root is cast rather than searched for, and this step does not change id; it sits
      // between connect and cover in the order but cannot trigger the missing-id break.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.date_picker;
      TextView datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.date_selector_container;
      LinearLayout dateSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateSelectorContainer == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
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

      id = R.id.op_buttons;
      LinearLayout opButtons = ViewBindings.findChildViewById(rootView, id);
      if (opButtons == null) {
        break missingId;
      }

      id = R.id.play_timestamp;
      TextView playTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (playTimestamp == null) {
        break missingId;
      }

      id = R.id.player_container_1;
      FrameLayout playerContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer1 == null) {
        break missingId;
      }

      id = R.id.player_container_2;
      FrameLayout playerContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer2 == null) {
        break missingId;
      }

      id = R.id.player_container_3;
      FrameLayout playerContainer3 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer3 == null) {
        break missingId;
      }

      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.screen_record;
      ImageView screenRecord = ViewBindings.findChildViewById(rootView, id);
      if (screenRecord == null) {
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

      // Reached only when every lookup returned a view; the root is cast again for the rootView
      // field, so rootView and container are the same object.
      return new ActivityDevicePlaybackThreeChannelBinding((LinearLayout) rootView, assistTool,
          audio, back, bottomLayout, connect, container, cover, datePicker, dateSelectorContainer,
          emptyView, list, loading, name, opButtons, playTimestamp, playerContainer1,
          playerContainer2, playerContainer3, playerContainerParent, screenRecord, tips, topBar);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers catching that type also catch a layout that lacks
    // one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
