/*
 * Binds the activity_query_sim layout, whose LinearLayout root also serves as container, to four
 * child views: an EditText, two TextViews and a FrameLayout. inflate builds the tree, and bind
 * finds each child by id. bind builds the object only if every lookup succeeds; otherwise it
 * throws a NullPointerException that names the first missing id.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class ActivityQuerySimBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Not a separate child: bind assigns the root to it, so container and rootView are the same
   * view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final EditText simCodeEditText;

  @NonNull
  public final TextView simInfo;

  @NonNull
  public final TextView simQuery;

  public ActivityQuerySimBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull FrameLayout playerContainer, @NonNull EditText simCodeEditText,
      @NonNull TextView simInfo, @NonNull TextView simQuery) {
    this.rootView = rootView;
    this.container = container;
    this.playerContainer = playerContainer;
    this.simCodeEditText = simCodeEditText;
    this.simInfo = simInfo;
    this.simQuery = simQuery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent; the result is detached and its root carries no parent layout
   * params.
   */
  @NonNull
  public static ActivityQuerySimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuerySimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachment is passed as false, this returns the layout's root rather than parent. If
    // attachToParent is true and parent is null, the addView below throws.
    View root = inflater.inflate(R.layout.activity_query_sim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuerySimBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // A root that is not a LinearLayout fails here with a ClassCastException before any id
      // lookup, so no id is reported in that case.
      LinearLayout container = (LinearLayout) rootView;

      // The order is player_container, sim_code_edit_text, sim_info, sim_query, and the first null
      // result stops the block.
      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.sim_code_edit_text;
      EditText simCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (simCodeEditText == null) {
        break missingId;
      }

      id = R.id.sim_info;
      TextView simInfo = ViewBindings.findChildViewById(rootView, id);
      if (simInfo == null) {
        break missingId;
      }

      id = R.id.sim_query;
      TextView simQuery = ViewBindings.findChildViewById(rootView, id);
      if (simQuery == null) {
        break missingId;
      }

      return new ActivityQuerySimBinding((LinearLayout) rootView, container, playerContainer,
          simCodeEditText, simInfo, simQuery);
    }
    // Resolves the numeric id to its resource name, so the message names the missing view instead
    // of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
