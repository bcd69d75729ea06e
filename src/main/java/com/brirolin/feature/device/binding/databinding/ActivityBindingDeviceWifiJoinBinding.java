/*
 * Inflates or wraps the activity_binding_device_wifi_join layout, holding its RelativeLayout root
 * and eleven child views in final fields, among them a nested RelativeLayout errorLayout, a
 * BasicTextFieldInputPassword and a BasicFilledButtonFlatShadow. Both inflate overloads hand the
 * root to bind, which looks up each child by id in declaration order and returns a holder only if
 * all eleven are found. A missing child stops the search and produces a NullPointerException
 * naming its resource. The fields are final, so a holder keeps the same views for its lifetime.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicFilledButtonFlatShadow;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.base.ui.design.BasicTextFieldInputPassword;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceWifiJoinBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView connectManual;

  @NonNull
  public final TextView connectViaOtherWay;

  @NonNull
  public final TextView desc;

  @NonNull
  public final RelativeLayout errorLayout;

  @NonNull
  public final TextView errorSubTitle;

  @NonNull
  public final TextView errorSubTitle2;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final BasicFilledButtonFlatShadow next;

  @NonNull
  public final TextView title;

  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final BasicTextFieldInputPassword wifiPassword;

  public ActivityBindingDeviceWifiJoinBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView connectManual, @NonNull TextView connectViaOtherWay,
      @NonNull TextView desc, @NonNull RelativeLayout errorLayout,
      @NonNull TextView errorSubTitle, @NonNull TextView errorSubTitle2,
      @NonNull TextView errorTitle, @NonNull BasicFilledButtonFlatShadow next,
      @NonNull TextView title, @NonNull BasicNavigationPageTop top,
      @NonNull BasicTextFieldInputPassword wifiPassword) {
    this.rootView = rootView;
    this.connectManual = connectManual;
    this.connectViaOtherWay = connectViaOtherWay;
    this.desc = desc;
    this.errorLayout = errorLayout;
    this.errorSubTitle = errorSubTitle;
    this.errorSubTitle2 = errorSubTitle2;
    this.errorTitle = errorTitle;
    this.next = next;
    this.title = title;
    this.top = top;
    this.wifiPassword = wifiPassword;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate does not attach here, so the layout's root is returned; addView attaches only when
    // requested and then needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_binding_device_wifi_join, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // id is reassigned before each of the eleven lookups, so a break carries the id of the first
      // child not found; with connect_manual through error_sub_title present but error_sub_title_2
      // absent, the report names error_sub_title_2.
      id = R.id.connect_manual;
      TextView connectManual = ViewBindings.findChildViewById(rootView, id);
      if (connectManual == null) {
        break missingId;
      }

      id = R.id.connect_via_other_way;
      TextView connectViaOtherWay = ViewBindings.findChildViewById(rootView, id);
      if (connectViaOtherWay == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.error_layout;
      RelativeLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.error_sub_title;
      TextView errorSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorSubTitle == null) {
        break missingId;
      }

      // error_sub_title_2 is a separate id from error_sub_title, so each must exist in the layout
      // for bind to succeed.
      id = R.id.error_sub_title_2;
      TextView errorSubTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (errorSubTitle2 == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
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

      // wifi_password is checked last, so if it is the only absent view, all ten earlier lookups
      // succeed before the throw.
      id = R.id.wifi_password;
      BasicTextFieldInputPassword wifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (wifiPassword == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; any other root type throws ClassCastException after
      // every child was found.
      return new ActivityBindingDeviceWifiJoinBinding((RelativeLayout) rootView, connectManual,
          connectViaOtherWay, desc, errorLayout, errorSubTitle, errorSubTitle2, errorTitle, next,
          title, top, wifiPassword);
    }
    // Converts the numeric id to its package:type/entry resource name for the message; an id
    // unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
