/*
 * Wraps the item_app_config_history layout, whose root is a single TextView. bind does no child
 * lookups: the root itself is exposed as both rootView and configText, so the two fields refer to
 * the same view.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.ai.iot.client.sample.R;

/**
 * @noinspection ALL
 */
public final class ItemAppConfigHistoryBinding implements ViewBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView configText;

  public ItemAppConfigHistoryBinding(@NonNull TextView rootView, @NonNull TextView configText) {
    this.rootView = rootView;
    this.configText = configText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppConfigHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppConfigHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_app_config_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppConfigHistoryBinding bind(@NonNull View rootView) {
    // Casting null succeeds, so without this check a null root would yield a binding whose fields
    // are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView configText = (TextView) rootView;

    return new ItemAppConfigHistoryBinding((TextView) rootView, configText);
  }
}
