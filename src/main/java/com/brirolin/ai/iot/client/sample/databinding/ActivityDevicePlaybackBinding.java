/*
 * Wraps the playback screen's inflated layout in an object that holds a typed reference to each
 * named view, so callers reach views through fields instead of repeated id lookups. Callers either
 * let inflate build the view tree from the layout resource or hand an existing tree to bind. Both
 * paths end in bind, which finds each view in a fixed order and builds the binding only when every
 * one is present. If any lookup fails, the first missing id in that order is reported in a
 * NullPointerException. The object holds only final view references and changes no view state.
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
 * Each instance is immutable after construction and is tied to one inflated tree. A new tree, such
 * as after the activity is recreated, needs a new call to inflate or bind.
 */
public final class ActivityDevicePlaybackBinding implements ViewBinding {
  /**
   * The top of the bound tree, handed out by getRoot; bind casts the root to LinearLayout, so any
   * other root type fails there with a ClassCastException.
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
   * Set by bind from the root itself rather than from a lookup, so this is the same object as
   * rootView.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView currentProgress;

  @NonNull
  public final TextView datePicker;

  @NonNull
  public final LinearLayout dateSelectorContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageView fullScreen;

  /**
   * A RecyclerView found by id; bind leaves its adapter and layout manager unset.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final ImageView pauseResume;

  @NonNull
  public final TextView playTimestamp;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final FrameLayout playerContainerPip;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final ImageView screenShot;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final ImageView speedPlay;

  @NonNull
  public final TextView timelineEnd;

  /**
   * Held as a FrameLayout, not a SeekBar like seekbar; bind's typed assignment fails with a
   * ClassCastException if the view under that id has another class.
   */
  @NonNull
  public final FrameLayout timelineSeekbar;

  @NonNull
  public final TextView timelineStart;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Stores the references as given and checks none of them. The non-null guarantee comes from
   * bind, which only calls this after every lookup succeeds.
   */
  public ActivityDevicePlaybackBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assistTool, @NonNull ImageView audio, @NonNull ImageView back,
      @NonNull RelativeLayout bottomLayout, @NonNull TextView connect,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull TextView currentProgress,
      @NonNull TextView datePicker, @NonNull LinearLayout dateSelectorContainer,
      @NonNull TextView emptyView, @NonNull ImageView fullScreen, @NonNull RecyclerView list,
      @NonNull FrameLayout loading, @NonNull TextView name, @NonNull LinearLayout opButtons,
      @NonNull ImageView pauseResume, @NonNull TextView playTimestamp,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout playerContainerParent,
      @NonNull FrameLayout playerContainerPip, @NonNull ImageView screenRecord,
      @NonNull ImageView screenShot, @NonNull SeekBar seekbar, @NonNull ImageView speedPlay,
      @NonNull TextView timelineEnd, @NonNull FrameLayout timelineSeekbar,
      @NonNull TextView timelineStart, @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.assistTool = assistTool;
    this.audio = audio;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.currentProgress = currentProgress;
    this.datePicker = datePicker;
    this.dateSelectorContainer = dateSelectorContainer;
    this.emptyView = emptyView;
    this.fullScreen = fullScreen;
    this.list = list;
    this.loading = loading;
    this.name = name;
    this.opButtons = opButtons;
    this.pauseResume = pauseResume;
    this.playTimestamp = playTimestamp;
    this.playerContainer = playerContainer;
    this.playerContainerParent = playerContainerParent;
    this.playerContainerPip = playerContainerPip;
    this.screenRecord = screenRecord;
    this.screenShot = screenShot;
    this.seekbar = seekbar;
    this.speedPlay = speedPlay;
    this.timelineEnd = timelineEnd;
    this.timelineSeekbar = timelineSeekbar;
    this.timelineStart = timelineStart;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * Returns the same LinearLayout on every call, which callers pass to setContentView or attach to
   * a parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached.
   */
  @NonNull
  public static ActivityDevicePlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The caller must pass a non-null parent whenever attachToParent is true, because parent.addView
   * is then called on it.
   */
  @NonNull
  public static ActivityDevicePlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attach is
    // false so the root is not yet a child. That lets the views be bound before the tree joins the
    // parent.
    View root = inflater.inflate(R.layout.activity_device_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so a missing view throws only once the root has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, for example one already inflated by a fragment
   * or an include. Throws instead of returning a partial binding.
   */
  @NonNull
  public static ActivityDevicePlaybackBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id set, for the error below.
    int id;
    // A break from any check leaves this labeled block and falls through to the error code below.
    // Reaching the end of the block means every lookup succeeded and the method returns.
    missingId: {
      id = R.id.assist_tool;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when the id is absent. The assignment also casts to the local's declared
      // type.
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

      // No lookup here: the container field is the root itself. findChildViewById skips the root,
      // so a search for the root's own id would not find it.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.current_progress;
      TextView currentProgress = ViewBindings.findChildViewById(rootView, id);
      if (currentProgress == null) {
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

      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);
      if (fullScreen == null) {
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

      id = R.id.pause_resume;
      ImageView pauseResume = ViewBindings.findChildViewById(rootView, id);
      if (pauseResume == null) {
        break missingId;
      }

      id = R.id.play_timestamp;
      TextView playTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (playTimestamp == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.player_container_parent;
      FrameLayout playerContainerParent = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerParent == null) {
        break missingId;
      }

      id = R.id.player_container_pip;
      FrameLayout playerContainerPip = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerPip == null) {
        break missingId;
      }

      id = R.id.screen_record;
      ImageView screenRecord = ViewBindings.findChildViewById(rootView, id);
      if (screenRecord == null) {
        break missingId;
      }

      id = R.id.screen_shot;
      ImageView screenShot = ViewBindings.findChildViewById(rootView, id);
      if (screenShot == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.speed_play;
      ImageView speedPlay = ViewBindings.findChildViewById(rootView, id);
      if (speedPlay == null) {
        break missingId;
      }

      id = R.id.timeline_end;
      TextView timelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (timelineEnd == null) {
        break missingId;
      }

      id = R.id.timeline_seekbar;
      FrameLayout timelineSeekbar = ViewBindings.findChildViewById(rootView, id);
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

      // Every required view was found. The root is cast a second time for the rootView field, so
      // both fields point to the same LinearLayout.
      return new ActivityDevicePlaybackBinding((LinearLayout) rootView, assistTool, audio, back,
          bottomLayout, connect, container, cover, currentProgress, datePicker,
          dateSelectorContainer, emptyView, fullScreen, list, loading, name, opButtons, pauseResume,
          playTimestamp, playerContainer, playerContainerParent, playerContainerPip, screenRecord,
          screenShot, seekbar, speedPlay, timelineEnd, timelineSeekbar, timelineStart, tips,
          topBar);
    }
    // Only reached through a break, so id is the first missing one in lookup order. For example,
    // if cover and tips are both absent, cover is checked first and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
