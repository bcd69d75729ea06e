/*
 * Wraps the ip_text_layout tree and exposes its four EditText fields (FistText, SecondText,
 * ThirdText, FourText) alongside the root LinearLayout. inflate creates the tree without attaching
 * it, adds it to the parent only when asked, and then calls bind. bind resolves every field by ID
 * or throws, naming the missing one.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;

/**
 * @noinspection ALL
 */
public final class IpTextLayoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final EditText FistText;

  @NonNull
  public final EditText FourText;

  @NonNull
  public final EditText SecondText;

  @NonNull
  public final EditText ThirdText;

  /**
   * Stores the four fields and the root as given, with no checks of its own.
   */
  public IpTextLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText FistText,
      @NonNull EditText FourText, @NonNull EditText SecondText, @NonNull EditText ThirdText) {
    this.rootView = rootView;
    this.FistText = FistText;
    this.FourText = FourText;
    this.SecondText = SecondText;
    this.ThirdText = ThirdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IpTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the parent's layout params apply while still returning
    // the inflated root for bind. Attaching is done by hand below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.ip_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpTextLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in the order Fist, Four, Second, Third. So if Second_Text and Third_Text are
    // both absent, the exception names Second_Text.
    missingId: {
      id = R.id.Fist_Text;
      EditText FistText = ViewBindings.findChildViewById(rootView, id);
      if (FistText == null) {
        break missingId;
      }

      id = R.id.Four_Text;
      EditText FourText = ViewBindings.findChildViewById(rootView, id);
      if (FourText == null) {
        break missingId;
      }

      id = R.id.Second_Text;
      EditText SecondText = ViewBindings.findChildViewById(rootView, id);
      if (SecondText == null) {
        break missingId;
      }

      id = R.id.Third_Text;
      EditText ThirdText = ViewBindings.findChildViewById(rootView, id);
      if (ThirdText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed. A root that is not a LinearLayout
      // throws ClassCastException instead of the missing-view message.
      return new IpTextLayoutBinding((LinearLayout) rootView, FistText, FourText, SecondText,
          ThirdText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
