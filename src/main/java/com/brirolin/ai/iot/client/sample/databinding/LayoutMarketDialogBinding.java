/*
 * Binds the layout_market_dialog layout: title and message text, three button-like text views
 * (btn_pos, btn_neg, rejectBtn) and a LinearLayout root that is also exposed as lLayoutBg. Callers
 * use inflate for a fresh view or bind for an existing one. bind checks the five children in order
 * and throws at the first one that is absent, naming it. A returned binding therefore has all
 * seven references set, and two of them point to the same view.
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

public final class LayoutMarketDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnNeg;

  @NonNull
  public final TextView btnPos;

  @NonNull
  public final LinearLayout lLayoutBg;

  @NonNull
  public final TextView rejectBtn;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtTitle;

  public LayoutMarketDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnNeg,
      @NonNull TextView btnPos, @NonNull LinearLayout lLayoutBg, @NonNull TextView rejectBtn,
      @NonNull TextView txtMsg, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnNeg = btnNeg;
    this.btnPos = btnPos;
    this.lLayoutBg = lLayoutBg;
    this.rejectBtn = rejectBtn;
    this.txtMsg = txtMsg;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMarketDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMarketDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params during inflation. The view joins parent only when
    // attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.layout_market_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMarketDialogBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is btn_neg, btn_pos, rejectBtn, txt_msg, txt_title. The id variable always
    // holds the one being tried, so a break reports exactly that view.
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

      // lLayoutBg is the root cast, not a child lookup, so lLayoutBg and rootView are one object
      // and a change made through either affects the same view. A root that is not a LinearLayout
      // throws ClassCastException here, after both button lookups have passed.
      LinearLayout lLayoutBg = (LinearLayout) rootView;

      id = R.id.rejectBtn;
      TextView rejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (rejectBtn == null) {
        break missingId;
      }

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

      return new LayoutMarketDialogBinding((LinearLayout) rootView, btnNeg, btnPos, lLayoutBg,
          rejectBtn, txtMsg, txtTitle);
    }
    // The exception text gives the resource name of the missing view, for example
    // package:id/txt_msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
