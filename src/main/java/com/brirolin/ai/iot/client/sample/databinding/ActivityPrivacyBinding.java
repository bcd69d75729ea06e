/*
 * Binds the activity_privacy layout to five typed child views plus its RelativeLayout root. Either
 * inflate overload inflates that layout and passes the root to bind. bind finds each child by id,
 * stops at the first absent one with a NullPointerException naming it, and otherwise builds the
 * object.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityPrivacyBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * The field name matches the id R.id.pivacy, spelled the same way; changing that id in the
   * layout means changing the lookup in bind too.
   */
  @NonNull
  public final TextView pivacy;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView user;

  /**
   * Keeps each view as given. The fields are final, so pointing at a different tree needs a new
   * binding.
   */
  public ActivityPrivacyBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull TextView pivacy, @NonNull TextView title, @NonNull RelativeLayout topBar,
      @NonNull TextView user) {
    this.rootView = rootView;
    this.back = back;
    this.pivacy = pivacy;
    this.title = title;
    this.topBar = topBar;
    this.user = user;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root instead of parent, which bind needs, while
    // parent still supplies layout params; attaching is done by hand just after.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    // The five lookups run in the order back, pivacy, title, top_bar, user, and the id of the
    // first null result is the one the message reports.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.pivacy;
      TextView pivacy = ViewBindings.findChildViewById(rootView, id);
      if (pivacy == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.user;
      TextView user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all five views are found, so a root of the
      // wrong type shows up here as a ClassCastException.
      return new ActivityPrivacyBinding((RelativeLayout) rootView, back, pivacy, title, topBar,
          user);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
