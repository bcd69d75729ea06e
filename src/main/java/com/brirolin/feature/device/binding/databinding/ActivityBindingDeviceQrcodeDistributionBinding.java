/*
 * Inflates or wraps the activity_binding_device_qrcode_distribution layout and holds its
 * RelativeLayout root plus five child views in final fields, including a QrCodeRecognitionView and
 * two BasicMenu items. Both inflate overloads lead into bind, which checks the children in the
 * order bottpmOp, noScanResult, otherBindingType, qrCodeScan, top and builds the holder only if
 * every one exists.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.base.ui.design.BasicMenu;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;

public final class ActivityBindingDeviceQrcodeDistributionBinding implements ViewBinding {
  /**
   * Same reference that getRoot returns; bind casts it to RelativeLayout, so any other root type
   * fails there.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottpmOp;

  @NonNull
  public final BasicMenu noScanResult;

  @NonNull
  public final BasicMenu otherBindingType;

  @NonNull
  public final QrCodeRecognitionView qrCodeScan;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Assigns each field once; nothing here rejects nulls, so the non-null guarantee comes from
   * bind.
   */
  public ActivityBindingDeviceQrcodeDistributionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottpmOp, @NonNull BasicMenu noScanResult,
      @NonNull BasicMenu otherBindingType, @NonNull QrCodeRecognitionView qrCodeScan,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.bottpmOp = bottpmOp;
    this.noScanResult = noScanResult;
    this.otherBindingType = otherBindingType;
    this.qrCodeScan = qrCodeScan;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to a detached inflate with no parent, so the root has no parent-supplied layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the root itself; the manual addView that follows
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_binding_device_qrcode_distribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first null; with bottpm_op and
      // no_scan_result present but other_binding_type absent, id ends on other_binding_type and
      // the later views are never searched.
      id = R.id.bottpm_op;
      LinearLayout bottpmOp = ViewBindings.findChildViewById(rootView, id);
      if (bottpmOp == null) {
        break missingId;
      }

      id = R.id.no_scan_result;
      BasicMenu noScanResult = ViewBindings.findChildViewById(rootView, id);
      if (noScanResult == null) {
        break missingId;
      }

      id = R.id.other_binding_type;
      BasicMenu otherBindingType = ViewBindings.findChildViewById(rootView, id);
      if (otherBindingType == null) {
        break missingId;
      }

      id = R.id.qr_code_scan;
      QrCodeRecognitionView qrCodeScan = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeScan == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityBindingDeviceQrcodeDistributionBinding((RelativeLayout) rootView, bottpmOp,
          noScanResult, otherBindingType, qrCodeScan, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception names only the first missing view, so several absent ids surface one at a
    // time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
