/*
 * Maps the activity_login_prelogin layout onto twelve typed child-view fields plus its
 * LinearLayout root. Callers create an instance through inflate, which builds the tree and calls
 * bind, or they call bind on a tree they already hold. bind resolves the twelve IDs in the same
 * order the fields are declared. It stops at the first ID not found and throws a
 * NullPointerException that names it. A complete layout gives an instance whose fields never
 * change.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.view.SelectableRoundedImageView;

public final class ActivityLoginPreloginBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backToolbar;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final LinearLayout ll3;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final SelectableRoundedImageView logoImageview;

  @NonNull
  public final TextView numberTextview;

  @NonNull
  public final TextView otherLoginTexview;

  @NonNull
  public final CheckBox privacyCheckbox;

  @NonNull
  public final TextView privacyTextview;

  @NonNull
  public final TextView sloganTextview;

  @NonNull
  public final TextView textView;

  @NonNull
  public final RelativeLayout toolbar;

  /**
   * Copies the thirteen references without checking them, so bind is the path that makes sure none
   * of them is null.
   */
  public ActivityLoginPreloginBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backToolbar, @NonNull TextView deviceName, @NonNull LinearLayout ll3,
      @NonNull Button loginButton, @NonNull SelectableRoundedImageView logoImageview,
      @NonNull TextView numberTextview, @NonNull TextView otherLoginTexview,
      @NonNull CheckBox privacyCheckbox, @NonNull TextView privacyTextview,
      @NonNull TextView sloganTextview, @NonNull TextView textView, @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.backToolbar = backToolbar;
    this.deviceName = deviceName;
    this.ll3 = ll3;
    this.loginButton = loginButton;
    this.logoImageview = logoImageview;
    this.numberTextview = numberTextview;
    this.otherLoginTexview = otherLoginTexview;
    this.privacyCheckbox = privacyCheckbox;
    this.privacyTextview = privacyTextview;
    this.sloganTextview = sloganTextview;
    this.textView = textView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type narrows ViewBinding's View to LinearLayout, so callers can use LinearLayout
    // methods without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityLoginPreloginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), giving a detached root with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginPreloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the inflater build layout
    // params for it, and the addView below attaches only when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_login_prelogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginPreloginBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.back_toolbar;
      // findChildViewById returns null instead of throwing when no view under rootView has this
      // ID, and that null is what lets the labeled break report the ID.
      ImageButton backToolbar = ViewBindings.findChildViewById(rootView, id);
      if (backToolbar == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.ll_3;
      LinearLayout ll3 = ViewBindings.findChildViewById(rootView, id);
      if (ll3 == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logo_imageview;
      // The view with this ID must be a SelectableRoundedImageView, or the assignment from the
      // generic lookup fails with ClassCastException.
      SelectableRoundedImageView logoImageview = ViewBindings.findChildViewById(rootView, id);
      if (logoImageview == null) {
        break missingId;
      }

      id = R.id.number_textview;
      TextView numberTextview = ViewBindings.findChildViewById(rootView, id);
      if (numberTextview == null) {
        break missingId;
      }

      id = R.id.other_login_texview;
      TextView otherLoginTexview = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginTexview == null) {
        break missingId;
      }

      id = R.id.privacy_checkbox;
      CheckBox privacyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckbox == null) {
        break missingId;
      }

      id = R.id.privacy_textview;
      TextView privacyTextview = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextview == null) {
        break missingId;
      }

      id = R.id.slogan_textview;
      TextView sloganTextview = ViewBindings.findChildViewById(rootView, id);
      if (sloganTextview == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only if all twelve lookups succeeded. The root cast assumes the layout's top
      // element is a LinearLayout and throws ClassCastException if it is not.
      return new ActivityLoginPreloginBinding((LinearLayout) rootView, backToolbar, deviceName, ll3,
          loginButton, logoImageview, numberTextview, otherLoginTexview, privacyCheckbox,
          privacyTextview, sloganTextview, textView, toolbar);
    }
    // For example, if privacy_checkbox is missing, the seven earlier lookups have passed and id
    // holds R.id.privacy_checkbox. The exception names that resource, and the four later views are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
