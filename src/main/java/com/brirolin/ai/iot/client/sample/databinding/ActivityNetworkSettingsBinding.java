/*
 * Binds the activity_network_settings layout to typed view references. The layout has twenty-two
 * required children: TextView labels, RelativeLayout rows, LinearLayout groups, one plain
 * EditText, IPEditText fields and two SettingItemView entries. inflate builds the tree from the
 * resource and calls bind. bind resolves every child by ID in a fixed order and hands them, with
 * the root, to the constructor. The fields are final and set once. No child is optional, so a
 * layout that drops any of these IDs fails at bind with an exception that names the first ID it
 * could not find.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.view.IPEditText;
import com.brirolin.ai.iot.client.sample.view.SettingItemView;

public final class ActivityNetworkSettingsBinding implements ViewBinding {
  /**
   * Root view handed to bind; getRoot returns it and the lookups below search only beneath it.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView ipAddress;

  /**
   * The seven RelativeLayout rows share one type, so only their IDs tell them apart during lookup
   * and construction.
   */
  @NonNull
  public final RelativeLayout rlConfirmSettings;

  @NonNull
  public final RelativeLayout rlSettingsAreaAlarm;

  @NonNull
  public final RelativeLayout rlSettingsAutoTracking;

  @NonNull
  public final RelativeLayout rlSettingsBuzzer;

  @NonNull
  public final RelativeLayout rlSettingsMotionDetection;

  @NonNull
  public final RelativeLayout rlSettingsNotificationSettings;

  @NonNull
  public final RelativeLayout rlVideoMode;

  /**
   * The five fields typed IPEditText are looked up under that exact type; settingsMacAddress alone
   * is a plain EditText.
   */
  @NonNull
  public final IPEditText settingsGateway;

  @NonNull
  public final IPEditText settingsIp;

  @NonNull
  public final LinearLayout settingsListMode;

  @NonNull
  public final EditText settingsMacAddress;

  @NonNull
  public final IPEditText settingsNds;

  @NonNull
  public final LinearLayout settingsNetworkInfo;

  @NonNull
  public final IPEditText settingsSpareNds;

  @NonNull
  public final IPEditText settingsSubnetMask;

  /**
   * tvAutoConfig and tvManuConfig are SettingItemView instances despite the tv prefix that the
   * TextView fields also use.
   */
  @NonNull
  public final SettingItemView tvAutoConfig;

  @NonNull
  public final TextView tvGateway;

  @NonNull
  public final SettingItemView tvManuConfig;

  @NonNull
  public final TextView tvSubnetMask;

  @NonNull
  public final TextView tvTxtNds;

  @NonNull
  public final TextView tvTxtSpareNds;

  /**
   * Stores every argument as given with no null or type checks; bind is what guarantees each one
   * was found.
   */
  public ActivityNetworkSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView ipAddress, @NonNull RelativeLayout rlConfirmSettings,
      @NonNull RelativeLayout rlSettingsAreaAlarm, @NonNull RelativeLayout rlSettingsAutoTracking,
      @NonNull RelativeLayout rlSettingsBuzzer, @NonNull RelativeLayout rlSettingsMotionDetection,
      @NonNull RelativeLayout rlSettingsNotificationSettings, @NonNull RelativeLayout rlVideoMode,
      @NonNull IPEditText settingsGateway, @NonNull IPEditText settingsIp,
      @NonNull LinearLayout settingsListMode, @NonNull EditText settingsMacAddress,
      @NonNull IPEditText settingsNds, @NonNull LinearLayout settingsNetworkInfo,
      @NonNull IPEditText settingsSpareNds, @NonNull IPEditText settingsSubnetMask,
      @NonNull SettingItemView tvAutoConfig, @NonNull TextView tvGateway,
      @NonNull SettingItemView tvManuConfig, @NonNull TextView tvSubnetMask,
      @NonNull TextView tvTxtNds, @NonNull TextView tvTxtSpareNds) {
    this.rootView = rootView;
    this.ipAddress = ipAddress;
    this.rlConfirmSettings = rlConfirmSettings;
    this.rlSettingsAreaAlarm = rlSettingsAreaAlarm;
    this.rlSettingsAutoTracking = rlSettingsAutoTracking;
    this.rlSettingsBuzzer = rlSettingsBuzzer;
    this.rlSettingsMotionDetection = rlSettingsMotionDetection;
    this.rlSettingsNotificationSettings = rlSettingsNotificationSettings;
    this.rlVideoMode = rlVideoMode;
    this.settingsGateway = settingsGateway;
    this.settingsIp = settingsIp;
    this.settingsListMode = settingsListMode;
    this.settingsMacAddress = settingsMacAddress;
    this.settingsNds = settingsNds;
    this.settingsNetworkInfo = settingsNetworkInfo;
    this.settingsSpareNds = settingsSpareNds;
    this.settingsSubnetMask = settingsSubnetMask;
    this.tvAutoConfig = tvAutoConfig;
    this.tvGateway = tvGateway;
    this.tvManuConfig = tvManuConfig;
    this.tvSubnetMask = tvSubnetMask;
    this.tvTxtNds = tvTxtNds;
    this.tvTxtSpareNds = tvTxtSpareNds;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the returned root has no container layout params until the caller
    // attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root itself; were it true it
    // would return parent, and bind would then search the wrong tree and cast parent to
    // RelativeLayout.
    View root = inflater.inflate(R.layout.activity_network_settings, parent, false);
    // Adding the view here rather than through the inflater keeps the return value the root; a
    // true flag with a null parent makes this call fail.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The block runs the lookups one by one; a break leaves id at the failed ID and jumps past the
    // return to the throw.
    missingId: {
      id = R.id.ip_address;
      // findChildViewById is generic, so the assignment casts to the declared type; a view that
      // exists under this ID but has another class throws ClassCastException here, not the
      // missing-view exception.
      TextView ipAddress = ViewBindings.findChildViewById(rootView, id);
      if (ipAddress == null) {
        break missingId;
      }

      id = R.id.rl_confirm_settings;
      RelativeLayout rlConfirmSettings = ViewBindings.findChildViewById(rootView, id);
      if (rlConfirmSettings == null) {
        break missingId;
      }

      id = R.id.rl_settings_area_alarm;
      RelativeLayout rlSettingsAreaAlarm = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsAreaAlarm == null) {
        break missingId;
      }

      id = R.id.rl_settings_auto_tracking;
      RelativeLayout rlSettingsAutoTracking = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsAutoTracking == null) {
        break missingId;
      }

      id = R.id.rl_settings_buzzer;
      RelativeLayout rlSettingsBuzzer = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsBuzzer == null) {
        break missingId;
      }

      id = R.id.rl_settings_motion_detection;
      RelativeLayout rlSettingsMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsMotionDetection == null) {
        break missingId;
      }

      id = R.id.rl_settings_notification_settings;
      RelativeLayout rlSettingsNotificationSettings = ViewBindings.findChildViewById(rootView, id);
      if (rlSettingsNotificationSettings == null) {
        break missingId;
      }

      id = R.id.rl_video_mode;
      RelativeLayout rlVideoMode = ViewBindings.findChildViewById(rootView, id);
      if (rlVideoMode == null) {
        break missingId;
      }

      id = R.id.settings_gateway;
      IPEditText settingsGateway = ViewBindings.findChildViewById(rootView, id);
      if (settingsGateway == null) {
        break missingId;
      }

      id = R.id.settings_ip;
      IPEditText settingsIp = ViewBindings.findChildViewById(rootView, id);
      if (settingsIp == null) {
        break missingId;
      }

      id = R.id.settings_list_mode;
      LinearLayout settingsListMode = ViewBindings.findChildViewById(rootView, id);
      if (settingsListMode == null) {
        break missingId;
      }

      id = R.id.settings_mac_address;
      // Any EditText subclass is accepted here, while the neighboring fields require IPEditText.
      EditText settingsMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (settingsMacAddress == null) {
        break missingId;
      }

      id = R.id.settings_nds;
      IPEditText settingsNds = ViewBindings.findChildViewById(rootView, id);
      if (settingsNds == null) {
        break missingId;
      }

      id = R.id.settings_network_info;
      LinearLayout settingsNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (settingsNetworkInfo == null) {
        break missingId;
      }

      id = R.id.settings_spare_nds;
      IPEditText settingsSpareNds = ViewBindings.findChildViewById(rootView, id);
      if (settingsSpareNds == null) {
        break missingId;
      }

      id = R.id.settings_subnet_mask;
      IPEditText settingsSubnetMask = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubnetMask == null) {
        break missingId;
      }

      id = R.id.tv_auto_config;
      SettingItemView tvAutoConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoConfig == null) {
        break missingId;
      }

      id = R.id.tv_gateway;
      TextView tvGateway = ViewBindings.findChildViewById(rootView, id);
      if (tvGateway == null) {
        break missingId;
      }

      id = R.id.tv_manu_config;
      SettingItemView tvManuConfig = ViewBindings.findChildViewById(rootView, id);
      if (tvManuConfig == null) {
        break missingId;
      }

      id = R.id.tv_subnet_mask;
      TextView tvSubnetMask = ViewBindings.findChildViewById(rootView, id);
      if (tvSubnetMask == null) {
        break missingId;
      }

      id = R.id.tv_txt_nds;
      TextView tvTxtNds = ViewBindings.findChildViewById(rootView, id);
      if (tvTxtNds == null) {
        break missingId;
      }

      id = R.id.tv_txt_spare_nds;
      TextView tvTxtSpareNds = ViewBindings.findChildViewById(rootView, id);
      if (tvTxtSpareNds == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; several share a type, so a
      // swapped pair would still compile yet bind the wrong views.
      return new ActivityNetworkSettingsBinding((RelativeLayout) rootView, ipAddress,
          rlConfirmSettings, rlSettingsAreaAlarm, rlSettingsAutoTracking, rlSettingsBuzzer,
          rlSettingsMotionDetection, rlSettingsNotificationSettings, rlVideoMode, settingsGateway,
          settingsIp, settingsListMode, settingsMacAddress, settingsNds, settingsNetworkInfo,
          settingsSpareNds, settingsSubnetMask, tvAutoConfig, tvGateway, tvManuConfig, tvSubnetMask,
          tvTxtNds, tvTxtSpareNds);
    }
    // With settings_ip and tv_gateway both missing, every ID before settings_ip resolves, id holds
    // R.id.settings_ip at the break, and the message ends in package:id/settings_ip; tv_gateway is
    // never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
