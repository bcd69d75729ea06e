/*
 * Holds typed references to a toast layout's root RelativeLayout and its one text view. Both
 * inflate overloads build the view tree from the layout resource and pass it to bind. bind either
 * returns a filled instance or throws, naming the id it could not find.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

public final class CommonuiToastViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView xluiToastText;

  public CommonuiToastViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView xluiToastText) {
    this.rootView = rootView;
    this.xluiToastText = xluiToastText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonuiToastViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonuiToastViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout parameters without adding the view, so attaching
    // happens below only when asked.
    View root = inflater.inflate(R.layout.commonui_toast_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here, so callers must pass a parent
      // whenever they ask to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonuiToastViewBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips the return and falls through to the throw, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.xlui_toast_text;
      TextView xluiToastText = ViewBindings.findChildViewById(rootView, id);
      if (xluiToastText == null) {
        break missingId;
      }

      // If the layout's root is not a RelativeLayout, this cast throws ClassCastException even
      // though the text view was found.
      return new CommonuiToastViewBinding((RelativeLayout) rootView, xluiToastText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
