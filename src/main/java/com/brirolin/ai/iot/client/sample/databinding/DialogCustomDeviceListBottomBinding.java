/*
 * Exposes the dialog_custom_device_list_bottom layout as typed fields: its LinearLayout root, kept
 * twice as rootView and lLayoutBg, plus four text views. inflate turns the layout resource into
 * views and passes the root to bind. bind walks the ids btn_neg, btn_pos, txt_msg and txt_title in
 * that order. It fails fast on the first one absent from the tree and only then reaches the
 * exception.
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

public final class DialogCustomDeviceListBottomBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnNeg;

  @NonNull
  public final TextView btnPos;

  /**
   * Filled by bind from the root, not from a child lookup, so it can never be missing.
   */
  @NonNull
  public final LinearLayout lLayoutBg;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtTitle;

  public DialogCustomDeviceListBottomBinding(@NonNull LinearLayout rootView,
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
  public static DialogCustomDeviceListBottomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's own layout parameters from a container are not resolved at
    // inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomDeviceListBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind always receives the layout root; if the flag were true the
    // inflater would return parent instead.
    View root = inflater.inflate(R.layout.dialog_custom_device_list_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomDeviceListBottomBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block used as a jump target: any null lookup breaks out to the throw with id set to
    // that lookup.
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

      // Throws ClassCastException if the layout root is not a LinearLayout, before txt_msg and
      // txt_title are checked.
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

      return new DialogCustomDeviceListBottomBinding((LinearLayout) rootView, btnNeg, btnPos,
          lLayoutBg, txtMsg, txtTitle);
    }
    // With txt_title absent but all others present, id equals R.id.txt_title here and that name
    // appears in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
