/*
 * Every inflate call ends in bind, which checks the view for null and casts it to LinearLayout.
 * The binding keeps only that root and returns it from getRoot.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.ai.iot.client.sample.R;

/**
 * Binding for activity_third_party_account_login, which has no views the code reads.
 */
public final class ActivityThirdPartyAccountLoginBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public ActivityThirdPartyAccountLoginBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThirdPartyAccountLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThirdPartyAccountLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view by hand makes root the inflated
    // layout, not the parent.
    View root = inflater.inflate(R.layout.activity_third_party_account_login, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThirdPartyAccountLoginBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null from Java callers is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new ActivityThirdPartyAccountLoginBinding((LinearLayout) rootView);
  }
}
