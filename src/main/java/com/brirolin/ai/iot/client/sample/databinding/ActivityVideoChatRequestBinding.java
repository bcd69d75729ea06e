/*
 * Binds the activity_video_chat_request layout, rooted at a RelativeLayout, to five typed child
 * views. The inflate overloads build the tree and delegate to bind. bind finds accept,
 * date_filter, label, reject and top in that order and throws on the first one absent, so an
 * instance returned by bind has none of these fields null.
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
import com.brirolin.base.ui.design.BasicFilledButtonFlat;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.base.ui.design.BasicOutlinedButtonFlat;

public final class ActivityVideoChatRequestBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores it only after casting the root view to RelativeLayout, so a
   * different root type ends in ClassCastException instead of a binding.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BasicFilledButtonFlat accept;

  @NonNull
  public final LinearLayout dateFilter;

  @NonNull
  public final TextView label;

  @NonNull
  public final BasicOutlinedButtonFlat reject;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityVideoChatRequestBinding(@NonNull RelativeLayout rootView,
      @NonNull BasicFilledButtonFlat accept, @NonNull LinearLayout dateFilter,
      @NonNull TextView label, @NonNull BasicOutlinedButtonFlat reject,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.accept = accept;
    this.dateFilter = dateFilter;
    this.label = label;
    this.reject = reject;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoChatRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: no parent is given, so nothing supplies layout parameters and
    // nothing adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoChatRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on; when it is true, the root is attached by addView
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_chat_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoChatRequestBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // If reject is missing, the block is left with id set to R.id.reject, and the exception names
    // that view even if top is also missing.
    missingId: {
      id = R.id.accept;
      BasicFilledButtonFlat accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.date_filter;
      LinearLayout dateFilter = ViewBindings.findChildViewById(rootView, id);
      if (dateFilter == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.reject;
      BasicOutlinedButtonFlat reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      return new ActivityVideoChatRequestBinding((RelativeLayout) rootView, accept, dateFilter,
          label, reject, top);
    }
    // Converts the numeric ID into its package:id/entry resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
