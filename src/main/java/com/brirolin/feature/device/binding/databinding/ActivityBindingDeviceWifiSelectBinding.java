/*
 * Wraps an inflated Wi-Fi selection screen layout and holds typed references to its title,
 * description, top navigation bar, network list, SSID and password inputs and next button. Callers
 * get an instance through inflate, which inflates the layout resource and hands the result to
 * bind, or by calling bind on a view they already have. bind looks up every child view by ID
 * before building the object, so a constructed instance never holds a null view. If any child is
 * absent, bind throws and names the missing resource.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.base.ui.design.BasicTextFieldInput;
import com.brirolin.base.ui.design.BasicTextFieldInputPassword;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceWifiSelectBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView desc;

  @NonNull
  public final BasicFilledButtonFlatShadow next;

  @NonNull
  public final TextView title;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final RecyclerView wifiList;

  @NonNull
  public final BasicTextFieldInputPassword wifiPassword;

  @NonNull
  public final BasicTextFieldInput wifiSsid;

  /**
   * Stores the views exactly as given without checking them, so code that calls this directly
   * skips the lookup and missing-view check that bind performs.
   */
  public ActivityBindingDeviceWifiSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView desc, @NonNull BasicFilledButtonFlatShadow next, @NonNull TextView title,
      @NonNull BasicNavigationPageTop top, @NonNull RecyclerView wifiList,
      @NonNull BasicTextFieldInputPassword wifiPassword,
      @NonNull BasicTextFieldInput wifiSsid) {
    this.rootView = rootView;
    this.desc = desc;
    this.next = next;
    this.title = title;
    this.top = top;
    this.wifiList = wifiList;
    this.wifiPassword = wifiPassword;
    this.wifiSsid = wifiSsid;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceWifiSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceWifiSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so the parent only supplies layout
    // parameters here and the view is added by hand below. A caller that passes true must also
    // pass a non-null parent.
    View root = inflater.inflate(R.layout.activity_binding_device_wifi_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceWifiSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID to id before it checks the result, so on a break id still holds
    // the first missing view's ID. The lookups run in a fixed order: desc, next, title, top,
    // wifi_list, wifi_password, wifi_ssid.
    missingId: {
      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.next;
      BasicFilledButtonFlatShadow next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.wifi_list;
      RecyclerView wifiList = ViewBindings.findChildViewById(rootView, id);
      if (wifiList == null) {
        break missingId;
      }

      id = R.id.wifi_password;
      BasicTextFieldInputPassword wifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (wifiPassword == null) {
        break missingId;
      }

      id = R.id.wifi_ssid;
      BasicTextFieldInput wifiSsid = ViewBindings.findChildViewById(rootView, id);
      if (wifiSsid == null) {
        break missingId;
      }

      // Assumes the root of the layout is a RelativeLayout, and the cast fails if a different root
      // view is passed to bind.
      return new ActivityBindingDeviceWifiSelectBinding((RelativeLayout) rootView, desc, next,
          title, top, wifiList, wifiPassword, wifiSsid);
    }
    // Turns the numeric ID into its resource name so the exception message names the view that is
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
