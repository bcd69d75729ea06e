/*
 * Provides typed access to the dialog_custom_device_list_notification_missed layout: a root
 * LinearLayout and four required text views. inflate creates the tree, optionally adds it to a
 * parent, and forwards the root to bind. bind finds each text view by id and reuses the root as
 * lLayoutBg. It returns an instance only when every lookup succeeds and otherwise throws with the
 * name of the first id that returned null.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class DialogCustomDeviceListNotificationMissedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnNeg;

  @NonNull
  public final TextView btnPos;

  /**
   * Points at the root view whenever the binding comes from bind, matching rootView.
   */
  @NonNull
  public final LinearLayout lLayoutBg;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtTitle;

  public DialogCustomDeviceListNotificationMissedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnNeg, @NonNull TextView btnPos, @NonNull LinearLayout lLayoutBg,
      @NonNull TextView txtMsg, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnNeg = btnNeg;
    this.btnPos = btnPos;
    this.lLayoutBg = lLayoutBg;
    this.txtMsg = txtMsg;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomDeviceListNotificationMissedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; callers add the returned root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomDeviceListNotificationMissedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only for layout parameters while forcing attach to false keeps the returned
    // view the layout root that bind casts.
    View root = inflater.inflate(R.layout.dialog_custom_device_list_notification_missed, parent,
        false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true, otherwise addView is called on
      // null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomDeviceListNotificationMissedBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves this block it identifies the
    // failing view.
    missingId: {
      id = R.id.btn_neg;
      TextView btnNeg = ViewBindings.findChildViewById(rootView, id);
      if (btnNeg == null) {
        break missingId;
      }

      id = R.id.btn_pos;
      TextView btnPos = ViewBindings.findChildViewById(rootView, id);
      if (btnPos == null) {
        break missingId;
      }

      // The root doubles as lLayoutBg; a root of another type throws ClassCastException here.
      LinearLayout lLayoutBg = (LinearLayout) rootView;

      id = R.id.txt_msg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogCustomDeviceListNotificationMissedBinding((LinearLayout) rootView, btnNeg,
          btnPos, lLayoutBg, txtMsg, txtTitle);
    }
    // Only the first missing view in lookup order is reported, for example btn_neg ahead of
    // txt_msg when both are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
