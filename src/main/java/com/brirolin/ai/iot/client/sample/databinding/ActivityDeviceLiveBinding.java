/*
 * Binds the views of the activity_device_live layout to typed, final fields, so callers reach each
 * child without their own findViewById calls and casts. An instance comes either from inflate,
 * which inflates the layout and hands its root to bind, or from bind directly on a view tree that
 * is already inflated. bind looks up all forty child ids in a fixed order and builds the object
 * only once every one is found. The first absent id stops it with a NullPointerException naming
 * that resource. Fields are set once in the constructor and never reassigned.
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

/**
 * Holds one reference per id in the layout plus the root, and adds no behaviour beyond the
 * ViewBinding root accessor and the two factories.
 */
public final class ActivityDeviceLiveBinding implements ViewBinding {
  /**
   * The layout's top view: the same object given to bind, narrowed to FrameLayout. getRoot hands
   * it back.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * The child fields follow the alphabetical order of their resource ids. bind looks them up and
   * the constructor takes them in that same order, so this order decides which missing id gets
   * reported first.
   */
  @NonNull
  public final TextView assistTool;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView bitrateLabel;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView cloudPlayback;

  @NonNull
  public final TextView connect;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView debuggingAssistantBtn;

  @NonNull
  public final TextView frameRateLabel;

  @NonNull
  public final ImageView fullScreen;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final ImageView localPlayback;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final TextView pingDevice;

  @NonNull
  public final TextView playTimestamp;

  @NonNull
  public final RelativeLayout playTimestampLayout;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final RelativeLayout recordingLayout;

  @NonNull
  public final TextView requireKeyFrame;

  @NonNull
  public final ImageView resolutions;

  @NonNull
  public final TextView screenAbility;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final TextView screenRecordingTimeTv;

  @NonNull
  public final ImageView screenShot;

  @NonNull
  public final ImageView talkBack;

  @NonNull
  public final LinearLayout talkBackBtn;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final ImageView videoChat;

  @NonNull
  public final LinearLayout videoChatBtn;

  @NonNull
  public final ImageView videoChatCamera;

  @NonNull
  public final LinearLayout videoChatCameraBtn;

  @NonNull
  public final LinearLayout videoChatControl;

  /**
   * Declared as plain View rather than a widget subclass, so bind accepts any view class under
   * this id and callers get only View methods without casting.
   */
  @NonNull
  public final View videoChatCover;

  @NonNull
  public final FrameLayout videoChatPreviewContainer;

  @NonNull
  public final TextView videoDelayLabel;

  public ActivityDeviceLiveBinding(@NonNull FrameLayout rootView, @NonNull TextView assistTool,
      @NonNull ImageView audio, @NonNull ImageView back, @NonNull TextView bitrateLabel,
      @NonNull RelativeLayout bottomLayout, @NonNull ImageView cloudPlayback,
      @NonNull TextView connect, @NonNull FrameLayout container, @NonNull ImageView cover,
      @NonNull ImageView debuggingAssistantBtn, @NonNull TextView frameRateLabel,
      @NonNull ImageView fullScreen, @NonNull FrameLayout loading, @NonNull ImageView localPlayback,
      @NonNull TextView name, @NonNull LinearLayout opButtons, @NonNull TextView pingDevice,
      @NonNull TextView playTimestamp, @NonNull RelativeLayout playTimestampLayout,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout playerContainerParent,
      @NonNull RelativeLayout recordingLayout, @NonNull TextView requireKeyFrame,
      @NonNull ImageView resolutions, @NonNull TextView screenAbility,
      @NonNull ImageView screenRecord, @NonNull TextView screenRecordingTimeTv,
      @NonNull ImageView screenShot, @NonNull ImageView talkBack,
      @NonNull LinearLayout talkBackBtn, @NonNull TextView tips, @NonNull RelativeLayout topBar,
      @NonNull ImageView videoChat, @NonNull LinearLayout videoChatBtn,
      @NonNull ImageView videoChatCamera, @NonNull LinearLayout videoChatCameraBtn,
      @NonNull LinearLayout videoChatControl, @NonNull View videoChatCover,
      @NonNull FrameLayout videoChatPreviewContainer, @NonNull TextView videoDelayLabel) {
    // Many parameters share a type (eleven TextViews, twelve ImageViews), so the compiler cannot
    // catch two of them swapped at the call in bind. That argument list must keep exactly this
    // parameter order.
    this.rootView = rootView;
    this.assistTool = assistTool;
    this.audio = audio;
    this.back = back;
    this.bitrateLabel = bitrateLabel;
    this.bottomLayout = bottomLayout;
    this.cloudPlayback = cloudPlayback;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.debuggingAssistantBtn = debuggingAssistantBtn;
    this.frameRateLabel = frameRateLabel;
    this.fullScreen = fullScreen;
    this.loading = loading;
    this.localPlayback = localPlayback;
    this.name = name;
    this.opButtons = opButtons;
    this.pingDevice = pingDevice;
    this.playTimestamp = playTimestamp;
    this.playTimestampLayout = playTimestampLayout;
    this.playerContainer = playerContainer;
    this.playerContainerParent = playerContainerParent;
    this.recordingLayout = recordingLayout;
    this.requireKeyFrame = requireKeyFrame;
    this.resolutions = resolutions;
    this.screenAbility = screenAbility;
    this.screenRecord = screenRecord;
    this.screenRecordingTimeTv = screenRecordingTimeTv;
    this.screenShot = screenShot;
    this.talkBack = talkBack;
    this.talkBackBtn = talkBackBtn;
    this.tips = tips;
    this.topBar = topBar;
    this.videoChat = videoChat;
    this.videoChatBtn = videoChatBtn;
    this.videoChatCamera = videoChatCamera;
    this.videoChatCameraBtn = videoChatCameraBtn;
    this.videoChatControl = videoChatControl;
    this.videoChatCover = videoChatCover;
    this.videoChatPreviewContainer = videoChatPreviewContainer;
    this.videoDelayLabel = videoDelayLabel;
  }

  /**
   * Returns the FrameLayout type instead of plain View, so a caller can pass it to setContentView
   * or add it to a container without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The returned root is detached, and its top-level
   * layout attributes get no parent to resolve LayoutParams against, so the caller must place it,
   * for example through setContentView.
   */
  @NonNull
  public static ActivityDeviceLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is non-null but attachToParent is false, parent only supplies the LayoutParams
   * type for the root. When attachToParent is true, parent must be non-null, or the addView call
   * throws a NullPointerException.
   */
  @NonNull
  public static ActivityDeviceLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, because LayoutInflater returns the parent rather than the
    // layout's own root when asked to attach. bind needs that own root for its lookups and the
    // FrameLayout cast.
    View root = inflater.inflate(R.layout.activity_device_live, parent, false);
    // Attaching by hand keeps the layout root as the value passed to bind. addView with no index
    // appends the root after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the top view of activity_device_live or an equivalent tree. Any missing id
   * ends in a NullPointerException, and a root that is not a FrameLayout fails with a
   * ClassCastException only after all forty lookups have succeeded. It never returns null.
   */
  @NonNull
  public static ActivityDeviceLiveBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    // The return inside this block is its only normal exit. Reaching the code after the block
    // therefore always means some break ran, and id still holds the resource id that was not
    // found.
    missingId: {
      id = R.id.assist_tool;
      // findChildViewById returns null only when no view carries the id. A view found with this id
      // but of another class fails the implicit cast in this assignment with a ClassCastException,
      // not a null.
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

      id = R.id.bitrate_label;
      TextView bitrateLabel = ViewBindings.findChildViewById(rootView, id);
      if (bitrateLabel == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cloud_playback;
      ImageView cloudPlayback = ViewBindings.findChildViewById(rootView, id);
      if (cloudPlayback == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.debugging_assistant_btn;
      ImageView debuggingAssistantBtn = ViewBindings.findChildViewById(rootView, id);
      if (debuggingAssistantBtn == null) {
        break missingId;
      }

      id = R.id.frame_rate_label;
      TextView frameRateLabel = ViewBindings.findChildViewById(rootView, id);
      if (frameRateLabel == null) {
        break missingId;
      }

      id = R.id.full_screen;
      ImageView fullScreen = ViewBindings.findChildViewById(rootView, id);
      if (fullScreen == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.local_playback;
      ImageView localPlayback = ViewBindings.findChildViewById(rootView, id);
      if (localPlayback == null) {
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

      id = R.id.ping_device;
      TextView pingDevice = ViewBindings.findChildViewById(rootView, id);
      if (pingDevice == null) {
        break missingId;
      }

      id = R.id.play_timestamp;
      TextView playTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (playTimestamp == null) {
        break missingId;
      }

      id = R.id.play_timestamp_layout;
      RelativeLayout playTimestampLayout = ViewBindings.findChildViewById(rootView, id);
      if (playTimestampLayout == null) {
        break missingId;
      }

      // The id here is a name-prefix of the next one, player_container_parent. Each is a separate
      // resource, so the two lookups find different views, and either one missing stops bind.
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

      id = R.id.recording_layout;
      RelativeLayout recordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingLayout == null) {
        break missingId;
      }

      id = R.id.require_key_frame;
      TextView requireKeyFrame = ViewBindings.findChildViewById(rootView, id);
      if (requireKeyFrame == null) {
        break missingId;
      }

      id = R.id.resolutions;
      ImageView resolutions = ViewBindings.findChildViewById(rootView, id);
      if (resolutions == null) {
        break missingId;
      }

      id = R.id.screen_ability;
      TextView screenAbility = ViewBindings.findChildViewById(rootView, id);
      if (screenAbility == null) {
        break missingId;
      }

      id = R.id.screen_record;
      ImageView screenRecord = ViewBindings.findChildViewById(rootView, id);
      if (screenRecord == null) {
        break missingId;
      }

      id = R.id.screen_recording_time_tv;
      TextView screenRecordingTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (screenRecordingTimeTv == null) {
        break missingId;
      }

      id = R.id.screen_shot;
      ImageView screenShot = ViewBindings.findChildViewById(rootView, id);
      if (screenShot == null) {
        break missingId;
      }

      id = R.id.talk_back;
      ImageView talkBack = ViewBindings.findChildViewById(rootView, id);
      if (talkBack == null) {
        break missingId;
      }

      // Mirrors the earlier talk_back lookup: the ImageView and this LinearLayout are distinct
      // ids, and both must be present in the layout.
      id = R.id.talk_back_btn;
      LinearLayout talkBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (talkBackBtn == null) {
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

      id = R.id.video_chat;
      ImageView videoChat = ViewBindings.findChildViewById(rootView, id);
      if (videoChat == null) {
        break missingId;
      }

      id = R.id.video_chat_btn;
      LinearLayout videoChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoChatBtn == null) {
        break missingId;
      }

      id = R.id.video_chat_camera;
      ImageView videoChatCamera = ViewBindings.findChildViewById(rootView, id);
      if (videoChatCamera == null) {
        break missingId;
      }

      id = R.id.video_chat_camera_btn;
      LinearLayout videoChatCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoChatCameraBtn == null) {
        break missingId;
      }

      id = R.id.video_chat_control;
      LinearLayout videoChatControl = ViewBindings.findChildViewById(rootView, id);
      if (videoChatControl == null) {
        break missingId;
      }

      // Because the target type is View, this check can only fail when the id is absent, never
      // because the view has an unexpected class.
      id = R.id.video_chat_cover;
      View videoChatCover = ViewBindings.findChildViewById(rootView, id);
      if (videoChatCover == null) {
        break missingId;
      }

      id = R.id.video_chat_preview_container;
      FrameLayout videoChatPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoChatPreviewContainer == null) {
        break missingId;
      }

      // The last lookup. Getting past it means all forty ids resolved, and every local below is
      // non-null.
      id = R.id.video_delay_label;
      TextView videoDelayLabel = ViewBindings.findChildViewById(rootView, id);
      if (videoDelayLabel == null) {
        break missingId;
      }

      // Narrows rootView to FrameLayout here, after the lookups, so a wrong root type surfaces as
      // a ClassCastException on this line rather than as a missing-view error.
      return new ActivityDeviceLiveBinding((FrameLayout) rootView, assistTool, audio, back,
          bitrateLabel, bottomLayout, cloudPlayback, connect, container, cover,
          debuggingAssistantBtn, frameRateLabel, fullScreen, loading, localPlayback, name,
          opButtons, pingDevice, playTimestamp, playTimestampLayout, playerContainer,
          playerContainerParent, recordingLayout, requireKeyFrame, resolutions, screenAbility,
          screenRecord, screenRecordingTimeTv, screenShot, talkBack, talkBackBtn, tips, topBar,
          videoChat, videoChatBtn, videoChatCamera, videoChatCameraBtn, videoChatControl,
          videoChatCover, videoChatPreviewContainer, videoDelayLabel);
    }
    // Turns the numeric id kept from the failed lookup into its full resource name, which takes
    // the form package:type/entry. A missing tips view, for example, yields a name ending in
    // ":id/tips".
    String missingId = rootView.getResources().getResourceName(id);
    // Fails by throwing instead of returning null, which keeps bind's @NonNull result true. The
    // message is the fixed prefix followed by the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
