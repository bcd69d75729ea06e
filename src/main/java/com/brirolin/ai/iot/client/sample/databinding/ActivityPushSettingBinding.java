/*
 * Binds the activity_push_setting layout. inflate builds the tree, and bind looks up six child
 * views by id, two of them Switch views, and builds the object only when every one is found. The
 * root must be a LinearLayout; bind uses it directly as container, so container and rootView name
 * the same view. A missing child ends binding with a NullPointerException naming the first absent
 * id.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityPushSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same object as rootView, taken from the root without a lookup, so bind needs no separate id
   * for it.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView pushAliChannel;

  @NonNull
  public final TextView pushPhoneChannel;

  @NonNull
  public final RelativeLayout rlBkg;

  @NonNull
  public final TextView simInfo;

  /**
   * findChildViewById returns whatever type the assignment asks for. If the view under sw_aliyun
   * or sw_phone is not a Switch, the assignment in bind fails with a ClassCastException rather
   * than the missing-view error.
   */
  @NonNull
  public final Switch swAliyun;

  @NonNull
  public final Switch swPhone;

  public ActivityPushSettingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView pushAliChannel,
      @NonNull TextView pushPhoneChannel, @NonNull RelativeLayout rlBkg,
      @NonNull TextView simInfo, @NonNull Switch swAliyun, @NonNull Switch swPhone) {
    this.rootView = rootView;
    this.container = container;
    this.pushAliChannel = pushAliChannel;
    this.pushPhoneChannel = pushPhoneChannel;
    this.rlBkg = rlBkg;
    this.simInfo = simInfo;
    this.swAliyun = swAliyun;
    this.swPhone = swPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPushSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, not parent, so bind gets the tree it
    // expects. The manual addView then requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_push_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // Taking the root as container first means a root of the wrong type fails with a
      // ClassCastException before any child is looked up.
      LinearLayout container = (LinearLayout) rootView;

      // From here ids are checked in field order, and the break leaves the first missing one in
      // id.
      id = R.id.push_ali_channel;
      TextView pushAliChannel = ViewBindings.findChildViewById(rootView, id);
      if (pushAliChannel == null) {
        break missingId;
      }

      id = R.id.push_phone_channel;
      TextView pushPhoneChannel = ViewBindings.findChildViewById(rootView, id);
      if (pushPhoneChannel == null) {
        break missingId;
      }

      id = R.id.rl_bkg;
      RelativeLayout rlBkg = ViewBindings.findChildViewById(rootView, id);
      if (rlBkg == null) {
        break missingId;
      }

      id = R.id.sim_info;
      TextView simInfo = ViewBindings.findChildViewById(rootView, id);
      if (simInfo == null) {
        break missingId;
      }

      id = R.id.sw_aliyun;
      Switch swAliyun = ViewBindings.findChildViewById(rootView, id);
      if (swAliyun == null) {
        break missingId;
      }

      id = R.id.sw_phone;
      Switch swPhone = ViewBindings.findChildViewById(rootView, id);
      if (swPhone == null) {
        break missingId;
      }

      return new ActivityPushSettingBinding((LinearLayout) rootView, container, pushAliChannel,
          pushPhoneChannel, rlBkg, simInfo, swAliyun, swPhone);
    }
    // Turns that id into its resource name, such as one ending in id/sw_phone, so the exception
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
