/*
 * Binds the settings_activity layout under its LinearLayout root. The children are the apply and
 * restore text views, the egg_prod and egg_test text views, a history RecyclerView and a settings
 * FrameLayout. No field here aliases the root: all six are real child lookups that bind checks in
 * order. bind throws with the resource name of the first one that is absent. inflate ends in bind,
 * so any binding obtained either way has every field non-null.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView apply;

  @NonNull
  public final TextView eggProd;

  @NonNull
  public final TextView eggTest;

  @NonNull
  public final RecyclerView historyRecyclerView;

  @NonNull
  public final TextView restore;

  @NonNull
  public final FrameLayout settings;

  public SettingsActivityBinding(@NonNull LinearLayout rootView, @NonNull TextView apply,
      @NonNull TextView eggProd, @NonNull TextView eggTest,
      @NonNull RecyclerView historyRecyclerView, @NonNull TextView restore,
      @NonNull FrameLayout settings) {
    this.rootView = rootView;
    this.apply = apply;
    this.eggProd = eggProd;
    this.eggTest = eggTest;
    this.historyRecyclerView = historyRecyclerView;
    this.restore = restore;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params apply, and it is attached only
    // on request. A null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run apply, egg_prod, egg_test, history_recycler_view, restore, settings. The
    // first that returns null stops the block, and later views are not checked.
    missingId: {
      id = R.id.apply;
      TextView apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.egg_prod;
      TextView eggProd = ViewBindings.findChildViewById(rootView, id);
      if (eggProd == null) {
        break missingId;
      }

      id = R.id.egg_test;
      TextView eggTest = ViewBindings.findChildViewById(rootView, id);
      if (eggTest == null) {
        break missingId;
      }

      id = R.id.history_recycler_view;
      // The RecyclerView is only located here. Setting its adapter and layout manager is left to
      // whoever uses the binding.
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      id = R.id.restore;
      TextView restore = ViewBindings.findChildViewById(rootView, id);
      if (restore == null) {
        break missingId;
      }

      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root that is not a LinearLayout
      // is reported as ClassCastException rather than as a missing view.
      return new SettingsActivityBinding((LinearLayout) rootView, apply, eggProd, eggTest,
          historyRecyclerView, restore, settings);
    }
    // The id from the failed lookup is resolved to its resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
