/*
 * Binds the activity_device_instruct_cutomize layout, whose root is a LinearLayout, to fifteen
 * typed fields. inflate builds the tree and passes it to bind. bind finds each child by id in a
 * fixed order and throws NullPointerException naming the first id it cannot find. The container
 * field is the root itself rather than a separate child, so when bind builds the instance,
 * rootView and container refer to the same object.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityDeviceInstructCutomizeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView connect;

  /**
   * Same object as rootView when built by bind, which assigns it from the root without any id
   * lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final EditText instructData;

  @NonNull
  public final EditText instructId;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout realLayout;

  @NonNull
  public final TextView result;

  /**
   * The view at result_mode must be a SwitchCompat or a subclass. Otherwise the assignment in bind
   * throws ClassCastException, and the missing-view error is not used.
   */
  @NonNull
  public final SwitchCompat resultMode;

  @NonNull
  public final TextView send;

  @NonNull
  public final SwitchCompat textMode;

  @NonNull
  public final TextView tips;

  @NonNull
  public final RelativeLayout topBar;

  /**
   * Stores the arguments as given. bind passes the same root as both rootView and container, and
   * that is what keeps those two fields identical.
   */
  public ActivityDeviceInstructCutomizeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView back, @NonNull TextView connect, @NonNull LinearLayout container,
      @NonNull TextView deviceName, @NonNull EditText instructData, @NonNull EditText instructId,
      @NonNull FrameLayout loading, @NonNull TextView name, @NonNull LinearLayout realLayout,
      @NonNull TextView result, @NonNull SwitchCompat resultMode, @NonNull TextView send,
      @NonNull SwitchCompat textMode, @NonNull TextView tips, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.back = back;
    this.connect = connect;
    this.container = container;
    this.deviceName = deviceName;
    this.instructData = instructData;
    this.instructId = instructId;
    this.loading = loading;
    this.name = name;
    this.realLayout = realLayout;
    this.result = result;
    this.resultMode = resultMode;
    this.send = send;
    this.textMode = textMode;
    this.tips = tips;
    this.topBar = topBar;
  }

  /**
   * Returns the LinearLayout root, which is also the container field when the binding comes from
   * bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceInstructCutomizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceInstructCutomizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the layout root, not the parent, is returned. The
    // parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.activity_device_instruct_cutomize, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceInstructCutomizeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so after a break it names the first missing view in the order
    // back, connect, device_name, and so on.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.connect;
      TextView connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      // Taken from the root with a cast rather than searched for, so it needs no id check and can
      // never cause the missing-view error. A root that is not a LinearLayout throws
      // ClassCastException here, once back and connect have been found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.instruct_data;
      EditText instructData = ViewBindings.findChildViewById(rootView, id);
      if (instructData == null) {
        break missingId;
      }

      id = R.id.instruct_id;
      EditText instructId = ViewBindings.findChildViewById(rootView, id);
      if (instructId == null) {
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

      id = R.id.real_layout;
      LinearLayout realLayout = ViewBindings.findChildViewById(rootView, id);
      if (realLayout == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.result_mode;
      SwitchCompat resultMode = ViewBindings.findChildViewById(rootView, id);
      if (resultMode == null) {
        break missingId;
      }

      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.text_mode;
      SwitchCompat textMode = ViewBindings.findChildViewById(rootView, id);
      if (textMode == null) {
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

      // Reached only when every lookup succeeds. rootView is cast again here to fill the rootView
      // field.
      return new ActivityDeviceInstructCutomizeBinding((LinearLayout) rootView, back, connect,
          container, deviceName, instructData, instructId, loading, name, realLayout, result,
          resultMode, send, textMode, tips, topBar);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
