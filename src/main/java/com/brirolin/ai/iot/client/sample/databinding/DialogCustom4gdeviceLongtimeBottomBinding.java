/*
 * Binds the dialog_custom_4gdevice_longtime_bottom layout, whose root is a LinearLayout holding
 * five required text views, one more than the similar list dialogs. Callers either inflate the
 * layout through one of the two inflate methods or call bind on a tree they already have. bind
 * checks btn_neg, btn_pos, txt_msg, txt_name and txt_title in that order. It reuses the root as
 * lLayoutBg and throws on the first id it cannot find.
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

public final class DialogCustom4gdeviceLongtimeBottomBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnNeg;

  @NonNull
  public final TextView btnPos;

  /**
   * bind stores the root here as well as in rootView, so the two fields name one view.
   */
  @NonNull
  public final LinearLayout lLayoutBg;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtTitle;

  public DialogCustom4gdeviceLongtimeBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnNeg, @NonNull TextView btnPos, @NonNull LinearLayout lLayoutBg,
      @NonNull TextView txtMsg, @NonNull TextView txtName, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnNeg = btnNeg;
    this.btnPos = btnPos;
    this.lLayoutBg = lLayoutBg;
    this.txtMsg = txtMsg;
    this.txtName = txtName;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustom4gdeviceLongtimeBottomBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching. The caller is then
    // responsible for placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustom4gdeviceLongtimeBottomBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater itself; the branch below adds it, so parent must
    // not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_custom_4gdevice_longtime_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustom4gdeviceLongtimeBottomBinding bind(@NonNull View rootView) {
    int id;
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

      // Cast happens between lookups, so a non-LinearLayout root throws ClassCastException only
      // after btn_neg and btn_pos were found.
      LinearLayout lLayoutBg = (LinearLayout) rootView;

      id = R.id.txt_msg;
      TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtMsg == null) {
        break missingId;
      }

      // txt_name is the only view this layout requires beyond the shared four. A layout variant
      // without it fails here, naming txt_name.
      id = R.id.txt_name;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogCustom4gdeviceLongtimeBottomBinding((LinearLayout) rootView, btnNeg, btnPos,
          lLayoutBg, txtMsg, txtName, txtTitle);
    }
    // id holds whichever lookup broke out, so the message points at the exact missing view rather
    // than a generic failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
