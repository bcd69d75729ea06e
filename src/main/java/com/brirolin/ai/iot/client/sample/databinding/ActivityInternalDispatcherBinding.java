/*
 * Binds the activity_internal_dispatcher layout, whose root is a RelativeLayout, to public final
 * fields. Nine child views are found by id. Unlike the account bindings, there is no container
 * field, and the root is cast only when the binding is built. inflate creates the root without
 * attaching it, adds it to a parent when asked, and calls bind. bind checks the children in the
 * order written and throws, naming the first missing id, before any binding exists.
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

public final class ActivityInternalDispatcherBinding implements ViewBinding {
  /**
   * A RelativeLayout rather than a ConstraintLayout, so getRoot returns that type too.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout appConfigure;

  @NonNull
  public final LinearLayout bottomBtns;

  @NonNull
  public final TextView clipboardToken;

  @NonNull
  public final LinearLayout lanConnect;

  @NonNull
  public final TextView or;

  @NonNull
  public final TextView scanQrcode;

  @NonNull
  public final TextView scanToken;

  @NonNull
  public final TextView sdkVersion;

  @NonNull
  public final TextView usingAccount;

  public ActivityInternalDispatcherBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout appConfigure, @NonNull LinearLayout bottomBtns,
      @NonNull TextView clipboardToken, @NonNull LinearLayout lanConnect, @NonNull TextView or,
      @NonNull TextView scanQrcode, @NonNull TextView scanToken, @NonNull TextView sdkVersion,
      @NonNull TextView usingAccount) {
    this.rootView = rootView;
    this.appConfigure = appConfigure;
    this.bottomBtns = bottomBtns;
    this.clipboardToken = clipboardToken;
    this.lanConnect = lanConnect;
    this.or = or;
    this.scanQrcode = scanQrcode;
    this.scanToken = scanToken;
    this.sdkVersion = sdkVersion;
    this.usingAccount = usingAccount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInternalDispatcherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInternalDispatcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params in this call, since attaching is always false. The
    // manual addView below attaches the root when requested, so it happens once.
    View root = inflater.inflate(R.layout.activity_internal_dispatcher, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInternalDispatcherBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.app_configure;
      // Lookups start directly with the children because no field refers back to the root. The
      // declared type sets the cast, so a view of another class with this id throws
      // ClassCastException.
      LinearLayout appConfigure = ViewBindings.findChildViewById(rootView, id);
      if (appConfigure == null) {
        break missingId;
      }

      id = R.id.bottom_btns;
      LinearLayout bottomBtns = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtns == null) {
        break missingId;
      }

      id = R.id.clipboard_token;
      TextView clipboardToken = ViewBindings.findChildViewById(rootView, id);
      if (clipboardToken == null) {
        break missingId;
      }

      id = R.id.lan_connect;
      LinearLayout lanConnect = ViewBindings.findChildViewById(rootView, id);
      if (lanConnect == null) {
        break missingId;
      }

      id = R.id.or;
      TextView or = ViewBindings.findChildViewById(rootView, id);
      if (or == null) {
        break missingId;
      }

      id = R.id.scan_qrcode;
      TextView scanQrcode = ViewBindings.findChildViewById(rootView, id);
      if (scanQrcode == null) {
        break missingId;
      }

      id = R.id.scan_token;
      TextView scanToken = ViewBindings.findChildViewById(rootView, id);
      if (scanToken == null) {
        break missingId;
      }

      id = R.id.sdk_version;
      TextView sdkVersion = ViewBindings.findChildViewById(rootView, id);
      if (sdkVersion == null) {
        break missingId;
      }

      id = R.id.using_account;
      TextView usingAccount = ViewBindings.findChildViewById(rootView, id);
      if (usingAccount == null) {
        break missingId;
      }

      // This is the only cast of the root, and it comes after all nine lookups. A root that has
      // every child but is not a RelativeLayout therefore throws ClassCastException rather than
      // the missing-view exception.
      return new ActivityInternalDispatcherBinding((RelativeLayout) rootView, appConfigure,
          bottomBtns, clipboardToken, lanConnect, or, scanQrcode, scanToken, sdkVersion,
          usingAccount);
    }
    // The id still holds the value set before the failed lookup. Its full resource name goes into
    // the message, and the children after it are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
