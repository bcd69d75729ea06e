/*
 * Binds the views of the activity_pip_device_live layout to one object of typed, non-null fields,
 * so callers skip repeated id lookups. Either inflate overload builds the view tree from that
 * layout and hands its root to bind. bind looks up twenty-one child views by id in a fixed order
 * and builds the instance only when all of them are found; the first absent id ends the lookup
 * with a NullPointerException naming that id. The root must be a LinearLayout, since bind casts
 * it, and that same object fills both rootView and container.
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
import com.brirolin.base.ui.design.BasicMenuTextArrow;

public final class ActivityPipDeviceLiveBinding implements ViewBinding {
  /**
   * Top of the bound tree and what getRoot returns; bind fills it with the view it was given, cast
   * to LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * cloudPlayback and localPlayback use BasicMenuTextArrow from the shared design package. Each is
   * found by its own id and must be present, like every other child.
   */
  @NonNull
  public final BasicMenuTextArrow cloudPlayback;

  @NonNull
  public final TextView connect;

  /**
   * Not found by id: bind sets it to the root view itself, so it is the same object as rootView
   * and a change made through one shows on the other.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final ImageView fullScreen;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final BasicMenuTextArrow localPlayback;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  /**
   * playerContainer, playerContainerOut and playerContainerPip are three distinct ids, each looked
   * up separately, so the layout must keep all three.
   */
  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final LinearLayout playerContainerOut;

  @NonNull
  public final FrameLayout playerContainerPip;

  @NonNull
  public final ImageView resolutions;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final ImageView screenShot;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final ImageView talkBack;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  public ActivityPipDeviceLiveBinding(@NonNull LinearLayout rootView, @NonNull ImageView audio,
      @NonNull ImageView back, @NonNull LinearLayout bottomLayout,
      @NonNull BasicMenuTextArrow cloudPlayback, @NonNull TextView connect,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull ImageView fullScreen,
      @NonNull FrameLayout loading, @NonNull BasicMenuTextArrow localPlayback,
      @NonNull TextView name, @NonNull LinearLayout opButtons,
      @NonNull FrameLayout playerContainer, @NonNull LinearLayout playerContainerOut,
      @NonNull FrameLayout playerContainerPip, @NonNull ImageView resolutions,
      @NonNull ImageView screenRecord, @NonNull ImageView screenShot, @NonNull ImageView setting,
      @NonNull ImageView talkBack, @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.audio = audio;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.cloudPlayback = cloudPlayback;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.fullScreen = fullScreen;
    this.loading = loading;
    this.localPlayback = localPlayback;
    this.name = name;
    this.opButtons = opButtons;
    this.playerContainer = playerContainer;
    this.playerContainerOut = playerContainerOut;
    this.playerContainerPip = playerContainerPip;
    this.resolutions = resolutions;
    this.screenRecord = screenRecord;
    this.screenShot = screenShot;
    this.setting = setting;
    this.talkBack = talkBack;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * Returns the same LinearLayout that was passed as rootView, which is also the object held in
   * container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and stays detached until the
   * caller attaches it.
   */
  @NonNull
  public static ActivityPipDeviceLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPipDeviceLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent lets the root take layout params from it. Passing false makes the
    // inflater return the layout's own root instead of parent, and that root is what bind needs.
    View root = inflater.inflate(R.layout.activity_pip_device_live, parent, false);
    // Attaches by hand afterwards; when attachToParent is true the parent must not be null, or
    // this call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree inflated from this layout, not only one built through inflate; the result
   * refers to the views it found in that tree.
   */
  @NonNull
  public static ActivityPipDeviceLiveBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // Each step stores its id before searching, so an absent view leaves that id for the error.
    // Lookups run in field order, so when several views are gone only the first missing id is
    // reported.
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

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cloud_playback;
      BasicMenuTextArrow cloudPlayback = ViewBindings.findChildViewById(rootView, id);
      if (cloudPlayback == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      // The root is used as container without a lookup. A root that is not a LinearLayout fails
      // here with a ClassCastException rather than the missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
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
      BasicMenuTextArrow localPlayback = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.player_container_out;
      LinearLayout playerContainerOut = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerOut == null) {
        break missingId;
      }

      id = R.id.player_container_pip;
      FrameLayout playerContainerPip = ViewBindings.findChildViewById(rootView, id);
      if (playerContainerPip == null) {
        break missingId;
      }

      id = R.id.resolutions;
      ImageView resolutions = ViewBindings.findChildViewById(rootView, id);
      if (resolutions == null) {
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

      id = R.id.setting;
      ImageView setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.talk_back;
      ImageView talkBack = ViewBindings.findChildViewById(rootView, id);
      if (talkBack == null) {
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

      // Reached only after all twenty-one lookups succeed. The root cast repeats the one used for
      // container, so both fields get the same object.
      return new ActivityPipDeviceLiveBinding((LinearLayout) rootView, audio, back, bottomLayout,
          cloudPlayback, connect, container, cover, fullScreen, loading, localPlayback, name,
          opButtons, playerContainer, playerContainerOut, playerContainerPip, resolutions,
          screenRecord, screenShot, setting, talkBack, tips, topBar);
    }
    // getResourceName turns the numeric id into its full name, of the form package:id/audio for
    // the audio view, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
