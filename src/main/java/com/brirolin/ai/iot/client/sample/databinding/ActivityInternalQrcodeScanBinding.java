/*
 * Wraps the views of the activity_internal_qrcode_scan layout in one object, so callers reach them
 * as typed fields instead of repeating lookups. Either inflate overload builds the view tree and
 * hands it to bind. bind finds each required child by ID, casts the root to RelativeLayout and
 * builds the instance. A layout that lacks any required ID makes bind throw, so an instance never
 * holds a null view.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;

public final class ActivityInternalQrcodeScanBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llCameraPermission;

  @NonNull
  public final QrCodeRecognitionView qrCodeScan;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Stores the given views as they are, with no null check, so only the path through bind makes
   * sure every field is filled.
   */
  public ActivityInternalQrcodeScanBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llCameraPermission, @NonNull QrCodeRecognitionView qrCodeScan,
      @NonNull TextView tips, @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.llCameraPermission = llCameraPermission;
    this.qrCodeScan = qrCodeScan;
    this.tips = tips;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalQrcodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalQrcodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout params, and the addView below
    // does the attaching, so a true flag with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_internal_qrcode_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalQrcodeScanBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ll_camera_permission;
      LinearLayout llCameraPermission = ViewBindings.findChildViewById(rootView, id);
      if (llCameraPermission == null) {
        break missingId;
      }

      id = R.id.qr_code_scan;
      QrCodeRecognitionView qrCodeScan = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeScan == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityInternalQrcodeScanBinding((RelativeLayout) rootView, llCameraPermission,
          qrCodeScan, tips, top);
    }
    // id still holds the ID whose lookup failed, and getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
