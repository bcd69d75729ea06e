/*
 * Holds typed references to the views of the activity_device_live_multi_channel layout, so
 * activity code reads fields instead of searching for views by id. The inflate overloads inflate
 * the layout and then call bind, which can also be used alone on a root that is already inflated.
 * bind resolves each required view in a fixed order and passes them to the constructor, which only
 * stores them. This layout has player containers 1 and 2 under playerContainerParent, and
 * instruction, switchCameraIndex and switchDisplayMode controls. A layout missing a required id,
 * or whose root is not a LinearLayout, makes bind throw, so problems show up when the binding is
 * created.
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

public final class ActivityDeviceLiveThreeChannelBinding implements ViewBinding {
  /**
   * The inflated root; getRoot returns it, and container points at this same object.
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
  public final ImageView card;

  @NonNull
  public final ImageView cloud;

  @NonNull
  public final TextView connect;

  /**
   * Filled by bind with the root view rather than by an id lookup, so changes made through
   * container also change rootView.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout opButtons;

  @NonNull
  public final TextView pingDevice;

  @NonNull
  public final FrameLayout playerContainer0;

  @NonNull
  public final FrameLayout playerContainer1;

  @NonNull
  public final FrameLayout playerContainer2;

  @NonNull
  public final FrameLayout playerContainer3;

  @NonNull
  public final FrameLayout playerContainerParent;

  @NonNull
  public final TextView requireKeyFrame;

  @NonNull
  public final ImageView resolutions;

  @NonNull
  public final ImageView screenRecord;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Assigns the arguments exactly as given and validates none of them; only instances made by bind
   * are known to hold no null view.
   */
  public ActivityDeviceLiveThreeChannelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assistTool, @NonNull ImageView audio, @NonNull ImageView back,
      @NonNull ImageView card, @NonNull ImageView cloud, @NonNull TextView connect,
      @NonNull LinearLayout container, @NonNull ImageView cover, @NonNull FrameLayout loading,
      @NonNull TextView name, @NonNull LinearLayout opButtons, @NonNull TextView pingDevice,
      @NonNull FrameLayout playerContainer0, @NonNull FrameLayout playerContainer1,
      @NonNull FrameLayout playerContainer2, @NonNull FrameLayout playerContainer3,
      @NonNull FrameLayout playerContainerParent, @NonNull TextView requireKeyFrame,
      @NonNull ImageView resolutions, @NonNull ImageView screenRecord, @NonNull ImageView setting,
      @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.assistTool = assistTool;
    this.audio = audio;
    this.back = back;
    this.card = card;
    this.cloud = cloud;
    this.connect = connect;
    this.container = container;
    this.cover = cover;
    this.loading = loading;
    this.name = name;
    this.opButtons = opButtons;
    this.pingDevice = pingDevice;
    this.playerContainer0 = playerContainer0;
    this.playerContainer1 = playerContainer1;
    this.playerContainer2 = playerContainer2;
    this.playerContainer3 = playerContainer3;
    this.playerContainerParent = playerContainerParent;
    this.requireKeyFrame = requireKeyFrame;
    this.resolutions = resolutions;
    this.screenRecord = screenRecord;
    this.setting = setting;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * Return type narrowed to LinearLayout, so callers can use LinearLayout methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout_ attributes are not applied against any container, which
   * suits a view passed directly to setContentView.
   */
  @NonNull
  public static ActivityDeviceLiveThreeChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceLiveThreeChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Gives parent to the inflater only so the root gets matching layout params. attachToParent is
    // always passed as false, because attaching here would return the parent instead of the root
    // that bind needs.
    View root = inflater.inflate(R.layout.activity_device_live_three_channel, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceLiveThreeChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup that finds nothing breaks out of this block past the return statement, while id
    // keeps the value that failed. When all lookups succeed, the method returns from inside the
    // block and skips the throw.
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

      id = R.id.card;
      ImageView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.cloud;
      ImageView cloud = ViewBindings.findChildViewById(rootView, id);
      if (cloud == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      // No search here: the root itself becomes container, and the cast throws ClassCastException
      // if the layout's root is not a LinearLayout.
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

      // The four player container lookups run in index order 0 to 3 before playerContainerParent,
      // so a layout missing several containers reports the lowest-numbered one.
      id = R.id.player_container_0;
      FrameLayout playerContainer0 = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer0 == null) {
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

      id = R.id.screen_record;
      ImageView screenRecord = ViewBindings.findChildViewById(rootView, id);
      if (screenRecord == null) {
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

      // Reached only when every lookup above returned a view, so none of these arguments is null.
      return new ActivityDeviceLiveThreeChannelBinding((LinearLayout) rootView, assistTool, audio,
          back, card, cloud, connect, container, cover, loading, name, opButtons, pingDevice,
          playerContainer0, playerContainer1, playerContainer2, playerContainer3,
          playerContainerParent, requireKeyFrame, resolutions, screenRecord, setting, tips, topBar);
    }
    // Maps the failed integer id to its full resource name, for example package:id/setting when
    // only the setting lookup failed, so the message shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Names only the first absent view in the lookup order, even when several required ids are
    // missing from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
