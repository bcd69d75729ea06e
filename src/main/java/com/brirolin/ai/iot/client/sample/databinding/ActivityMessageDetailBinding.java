/*
 * Wraps the view tree inflated from R.layout.activity_message_detail so that callers reach its
 * views through typed final fields instead of repeated id lookups. Both inflate overloads hand off
 * to bind. bind resolves every required child in a fixed order and either returns a fully
 * populated binding or throws, naming the first id it could not find. The root must be a
 * LinearLayout, and it fills both rootView and container. Once built, the instance holds only view
 * references and keeps no other state.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

/**
 * Implements ViewBinding so that code written against that interface can get the root through
 * getRoot(); every field is non-null once bind has returned.
 */
public final class ActivityMessageDetailBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, and getRoot returns it unchanged.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final Button btnDownload;

  /**
   * Not looked up by id: bind casts the root itself into this field, so container and rootView
   * hold the same object.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView devTools;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView msgCategoryLabel;

  @NonNull
  public final TextView msgCategoryName;

  @NonNull
  public final TextView msgDetail;

  @NonNull
  public final TextView msgDeviceId;

  @NonNull
  public final TextView msgTime;

  @NonNull
  public final ImageView pauseResume;

  @NonNull
  public final TextView play;

  @NonNull
  public final RelativeLayout playStatus;

  @NonNull
  public final TextView playTimestamp;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final ImageView speed;

  @NonNull
  public final Spinner spinnerTime;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Stores the given views as they are, with no checks. Only bind guarantees that each argument
   * was actually found, so a caller of this constructor has to keep the non-null contract itself.
   */
  public ActivityMessageDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView audio,
      @NonNull LinearLayout bottomLayout, @NonNull Button btnDownload,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull ImageView devTools,
      @NonNull FrameLayout loading, @NonNull TextView msgCategoryLabel,
      @NonNull TextView msgCategoryName, @NonNull TextView msgDetail,
      @NonNull TextView msgDeviceId, @NonNull TextView msgTime, @NonNull ImageView pauseResume,
      @NonNull TextView play, @NonNull RelativeLayout playStatus,
      @NonNull TextView playTimestamp, @NonNull FrameLayout playerContainer,
      @NonNull ImageView speed, @NonNull Spinner spinnerTime, @NonNull TextView tips,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.audio = audio;
    this.bottomLayout = bottomLayout;
    this.btnDownload = btnDownload;
    this.container = container;
    this.cover = cover;
    this.devTools = devTools;
    this.loading = loading;
    this.msgCategoryLabel = msgCategoryLabel;
    this.msgCategoryName = msgCategoryName;
    this.msgDetail = msgDetail;
    this.msgDeviceId = msgDeviceId;
    this.msgTime = msgTime;
    this.pauseResume = pauseResume;
    this.play = play;
    this.playStatus = playStatus;
    this.playTimestamp = playTimestamp;
    this.playerContainer = playerContainer;
    this.speed = speed;
    this.spinnerTime = spinnerTime;
    this.tips = tips;
    this.top = top;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use the root without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach. The root therefore gets no layout params from a
   * parent, and the caller must place getRoot() into a hierarchy itself.
   */
  @NonNull
  public static ActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from the parent without adding the view, which leaves attaching to the next step.
    View root = inflater.inflate(R.layout.activity_message_detail, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced here. The
    // view is added before bind runs, so the binding covers the already attached tree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already inflated view. It throws NullPointerException for a missing child, and
   * ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static ActivityMessageDetailBinding bind(@NonNull View rootView) {
    // Any required view that is absent breaks out with its id for the error message.
    int id;
    // The 20 lookups run in this order, so when several views are missing only the first is
    // reported. For example, with cover and tips both absent, the break at cover leaves id equal
    // to R.id.cover, and the message names cover.
    missingId: {
      // id is assigned before each lookup so that, after any break, it still holds the id of the
      // view that was not found.
      id = R.id.audio;
      ImageView audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      // The root is cast rather than searched. Because this comes after the audio, bottom_layout
      // and btn_download checks, a wrong root type shows up as ClassCastException only if those
      // three were found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.dev_tools;
      ImageView devTools = ViewBindings.findChildViewById(rootView, id);
      if (devTools == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.msg_category_label;
      TextView msgCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (msgCategoryLabel == null) {
        break missingId;
      }

      id = R.id.msg_category_name;
      TextView msgCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (msgCategoryName == null) {
        break missingId;
      }

      id = R.id.msg_detail;
      TextView msgDetail = ViewBindings.findChildViewById(rootView, id);
      if (msgDetail == null) {
        break missingId;
      }

      id = R.id.msg_device_id;
      TextView msgDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (msgDeviceId == null) {
        break missingId;
      }

      id = R.id.msg_time;
      TextView msgTime = ViewBindings.findChildViewById(rootView, id);
      if (msgTime == null) {
        break missingId;
      }

      id = R.id.pause_resume;
      ImageView pauseResume = ViewBindings.findChildViewById(rootView, id);
      if (pauseResume == null) {
        break missingId;
      }

      id = R.id.play;
      TextView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.play_status;
      RelativeLayout playStatus = ViewBindings.findChildViewById(rootView, id);
      if (playStatus == null) {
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

      id = R.id.speed;
      ImageView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.spinner_time;
      Spinner spinnerTime = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTime == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Reached only when all 20 lookups succeeded. The root is cast again for rootView, giving
      // the same object that container already holds.
      return new ActivityMessageDetailBinding((LinearLayout) rootView, audio, bottomLayout,
          btnDownload, container, cover, devTools, loading, msgCategoryLabel, msgCategoryName,
          msgDetail, msgDeviceId, msgTime, pauseResume, play, playStatus, playTimestamp,
          playerContainer, speed, spinnerTime, tips, top);
    }
    // Turns the numeric id into its full resource name, in package:id/entry form, so the message
    // shows which view is missing instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
