/*
 * Holds typed references to the views of the activity_device_call layout, so callers can avoid
 * repeated id lookups. A caller gets an instance from inflate, which builds the layout and hands
 * it to bind, or by calling bind directly on a tree that is already inflated. bind finds
 * thirty-one child views by id in a fixed order and passes them to the constructor, with the root
 * cast to FrameLayout. Every field is final and is set once there. If any required id is absent,
 * the whole binding fails with a NullPointerException naming that id, so bind never returns a
 * partly filled instance.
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
 * Implements ViewBinding so that generic code can reach the layout root through getRoot; the
 * instance only keeps the references it was given and does nothing else with them.
 */
public final class ActivityDeviceCallBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind requires it to be a FrameLayout, and getRoot returns this
   * same object.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView answered;

  @NonNull
  public final TextView assistTool;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final TextView connect;

  /**
   * A FrameLayout found by id inside the root. It is a separate view from rootView, unlike the
   * container field of the two instruct bindings, which is the root itself.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView debuggingAssistantBtn;

  @NonNull
  public final TextView hangup;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final TextView pingDevice;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final RelativeLayout recordingLayout;

  @NonNull
  public final TextView rejected;

  @NonNull
  public final TextView requireKeyFrame;

  @NonNull
  public final TextView screenAbility;

  @NonNull
  public final TextView screenRecordingTimeTv;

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
   * Typed only as View, so callers get no methods specific to a widget class unless they cast it.
   */
  @NonNull
  public final View videoChatCover;

  @NonNull
  public final FrameLayout videoChatPreviewContainer;

  public ActivityDeviceCallBinding(@NonNull FrameLayout rootView, @NonNull TextView answered,
      @NonNull TextView assistTool, @NonNull ImageView back, @NonNull RelativeLayout bottomLayout,
      @NonNull TextView connect, @NonNull FrameLayout container, @NonNull ImageView cover,
      @NonNull ImageView debuggingAssistantBtn, @NonNull TextView hangup,
      @NonNull FrameLayout loading, @NonNull TextView name, @NonNull LinearLayout opButtons,
      @NonNull TextView pingDevice, @NonNull FrameLayout playerContainer,
      @NonNull FrameLayout playerContainerParent, @NonNull RelativeLayout recordingLayout,
      @NonNull TextView rejected, @NonNull TextView requireKeyFrame, @NonNull TextView screenAbility,
      @NonNull TextView screenRecordingTimeTv, @NonNull ImageView talkBack,
      @NonNull LinearLayout talkBackBtn, @NonNull TextView tips, @NonNull RelativeLayout topBar,
      @NonNull ImageView videoChat, @NonNull LinearLayout videoChatBtn,
      @NonNull ImageView videoChatCamera, @NonNull LinearLayout videoChatCameraBtn,
      @NonNull LinearLayout videoChatControl, @NonNull View videoChatCover,
      @NonNull FrameLayout videoChatPreviewContainer) {
    this.rootView = rootView;
    this.answered = answered;
    this.assistTool = assistTool;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.debuggingAssistantBtn = debuggingAssistantBtn;
    this.hangup = hangup;
    this.loading = loading;
    this.name = name;
    this.opButtons = opButtons;
    this.pingDevice = pingDevice;
    this.playerContainer = playerContainer;
    this.playerContainerParent = playerContainerParent;
    this.recordingLayout = recordingLayout;
    this.rejected = rejected;
    this.requireKeyFrame = requireKeyFrame;
    this.screenAbility = screenAbility;
    this.screenRecordingTimeTv = screenRecordingTimeTv;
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
  }

  /**
   * Returns the same FrameLayout passed in as rootView. The narrowed return type lets callers use
   * it without a cast, for example when passing it to setContentView.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent. The root then gets no layout params from a container
   * and is left unattached.
   */
  @NonNull
  public static ActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout root and not the
    // parent. A non-null parent still supplies layout params, and attachment is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_device_call, parent, false);
    // When attachToParent is true, parent must be non-null; otherwise the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment. If a view is missing, the exception is thrown only after the
    // root has already been added to the parent.
    return bind(root);
  }

  /**
   * Works on any tree built from this layout, including one inflated elsewhere. It throws
   * ClassCastException when it builds the binding if rootView is not a FrameLayout.
   */
  @NonNull
  public static ActivityDeviceCallBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id in id before searching, so breaking out of this block leaves id
    // holding the first id that was not found. The checks run in field order: if both talk_back
    // and tips were absent, the message would name talk_back.
    missingId: {
      id = R.id.answered;
      // findChildViewById returns null rather than throwing when no view with that id is found,
      // and each null check below relies on that.
      TextView answered = ViewBindings.findChildViewById(rootView, id);
      if (answered == null) {
        break missingId;
      }

      id = R.id.assist_tool;
      TextView assistTool = ViewBindings.findChildViewById(rootView, id);
      if (assistTool == null) {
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

      id = R.id.hangup;
      TextView hangup = ViewBindings.findChildViewById(rootView, id);
      if (hangup == null) {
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

      id = R.id.ping_device;
      TextView pingDevice = ViewBindings.findChildViewById(rootView, id);
      if (pingDevice == null) {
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

      id = R.id.recording_layout;
      RelativeLayout recordingLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingLayout == null) {
        break missingId;
      }

      id = R.id.rejected;
      TextView rejected = ViewBindings.findChildViewById(rootView, id);
      if (rejected == null) {
        break missingId;
      }

      id = R.id.require_key_frame;
      TextView requireKeyFrame = ViewBindings.findChildViewById(rootView, id);
      if (requireKeyFrame == null) {
        break missingId;
      }

      id = R.id.screen_ability;
      TextView screenAbility = ViewBindings.findChildViewById(rootView, id);
      if (screenAbility == null) {
        break missingId;
      }

      id = R.id.screen_recording_time_tv;
      TextView screenRecordingTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (screenRecordingTimeTv == null) {
        break missingId;
      }

      id = R.id.talk_back;
      ImageView talkBack = ViewBindings.findChildViewById(rootView, id);
      if (talkBack == null) {
        break missingId;
      }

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

      id = R.id.video_chat_cover;
      // Looked up as a plain View to match the field type, so any widget class placed at
      // video_chat_cover is accepted.
      View videoChatCover = ViewBindings.findChildViewById(rootView, id);
      if (videoChatCover == null) {
        break missingId;
      }

      id = R.id.video_chat_preview_container;
      FrameLayout videoChatPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoChatPreviewContainer == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeed. The cast of rootView happens here, after
      // the lookups, so a wrong root type shows up as ClassCastException only for a tree that is
      // otherwise complete.
      return new ActivityDeviceCallBinding((FrameLayout) rootView, answered, assistTool, back,
          bottomLayout, connect, container, cover, debuggingAssistantBtn, hangup, loading, name,
          opButtons, pingDevice, playerContainer, playerContainerParent, recordingLayout, rejected,
          requireKeyFrame, screenAbility, screenRecordingTimeTv, talkBack, talkBackBtn, tips,
          topBar, videoChat, videoChatBtn, videoChatCamera, videoChatCameraBtn, videoChatControl,
          videoChatCover, videoChatPreviewContainer);
    }
    // Turns the numeric id left by the failed lookup into its resource name, in package:type/entry
    // form, so the exception text names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers of bind and inflate never receive a binding
    // with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
