/*
 * Wraps the multi-channel playback layout in an object with a typed field for each named view,
 * including four separate player container frames. inflate builds the tree from the layout
 * resource, while bind wraps a tree that already exists, and inflate always finishes by calling
 * bind. bind finds each view in a fixed order and returns a binding only when all are present.
 * Otherwise it throws a NullPointerException naming the first missing id it reached. Nothing here
 * holds mutable state beyond the final view references.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * An instance belongs to exactly one inflated tree, and its fields never change after
 * construction.
 */
public final class ActivityDevicePlaybackMultiChannelBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to LinearLayout, so a different root type fails with
   * a ClassCastException.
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
   * The same object as rootView, because bind takes it from the root rather than searching by id.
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
   * The four channel frames are looked up one by one by their own ids. Nothing in this class ties
   * them to channel numbers beyond the ids.
   */
  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainer4;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView timelineEnd;

  /**
   * In this layout the view under timeline_seekbar is held as a LinearLayout. The typed assignment
   * in bind throws ClassCastException if the layout uses another class there.
   */
  @NonNull
  public final LinearLayout timelineSeekbar;

  @NonNull
  public final TextView timelineStart;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Copies each argument into its field without checks. Callers other than bind carry the burden
   * of passing non-null views from the same tree.
   */
  public ActivityDevicePlaybackMultiChannelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assistTool, @NonNull ImageView audio, @NonNull ImageView back,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView connect,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull TextView datePicker,
      @NonNull LinearLayout dateSelectorContainer, @NonNull TextView emptyView,
      @NonNull RecyclerView list, @NonNull FrameLayout loading, @NonNull TextView name,
      @NonNull LinearLayout opButtons, @NonNull TextView playTimestamp,
      @NonNull FrameLayout playerContainer1, @NonNull FrameLayout playerContainer2,
      @NonNull FrameLayout playerContainer3, @NonNull FrameLayout playerContainer4,
      @NonNull FrameLayout playerContainerParent, @NonNull ImageView screenRecord,
      @NonNull SeekBar seekbar, @NonNull TextView timelineEnd,
      @NonNull LinearLayout timelineSeekbar, @NonNull TextView timelineStart,
      @NonNull TextView tips, @NonNull RelativeLayout topBar) {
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
    this.playerContainer4 = playerContainer4;
    this.playerContainerParent = playerContainerParent;
    this.screenRecord = screenRecord;
    this.seekbar = seekbar;
    this.timelineEnd = timelineEnd;
    this.timelineSeekbar = timelineSeekbar;
    this.timelineStart = timelineStart;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * The same LinearLayout on every call, suitable for setContentView or for attaching to a
   * container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no container-derived layout params and stays
   * detached.
   */
  @NonNull
  public static ActivityDevicePlaybackMultiChannelBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityDevicePlaybackMultiChannelBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params suited to parent while keeping
    // it unattached until the check below.
    View root = inflater.inflate(R.layout.activity_device_playback_multi_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view throws here, after any attach has already happened.
    return bind(root);
  }

  /**
   * Binds an already built tree of this layout. It either returns a complete binding or throws,
   * and never returns one with null fields.
   */
  @NonNull
  public static ActivityDevicePlaybackMultiChannelBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id set, for the error below.
    int id;
    // Any failed check breaks out of this labeled block to the exception code. A normal exit is
    // impossible, because the block's last statement is a return.
    missingId: {
      id = R.id.assist_tool;
      // findChildViewById searches below the root, excluding the root, and yields null for an
      // absent id. The result is cast to the local's type on assignment.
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

      // The root itself serves as container. A lookup would miss it, because findChildViewById
      // does not match the root view.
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

      // The four frames are checked in order 1 to 4, so when several are absent the
      // lowest-numbered one is reported.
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

      id = R.id.player_container_4;
      FrameLayout playerContainer4 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer4 == null) {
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

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.timeline_end;
      TextView timelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (timelineEnd == null) {
        break missingId;
      }

      id = R.id.timeline_seekbar;
      LinearLayout timelineSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (timelineSeekbar == null) {
        break missingId;
      }

      id = R.id.timeline_start;
      TextView timelineStart = ViewBindings.findChildViewById(rootView, id);
      if (timelineStart == null) {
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

      // Reached only when all lookups succeeded. rootView and container receive the same
      // LinearLayout.
      return new ActivityDevicePlaybackMultiChannelBinding((LinearLayout) rootView, assistTool,
          audio, back, bottomLayout, connect, container, cover, datePicker, dateSelectorContainer,
          emptyView, list, loading, name, opButtons, playTimestamp, playerContainer1,
          playerContainer2, playerContainer3, playerContainer4, playerContainerParent, screenRecord,
          seekbar, timelineEnd, timelineSeekbar, timelineStart, tips, topBar);
    }
    // Reached only by break, with id holding the first missing view's id. getResourceName turns it
    // into the full resource name used in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
