/*
 * Binds the settings_item row layout: an ImageView, two text views (item_resolution and
 * settings_item_mark) and a RelativeLayout root. inflate produces the view and passes it to bind,
 * which checks the three children in order. bind throws with the first missing child's resource
 * name, so a returned binding never holds a null reference.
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

public final class SettingsItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imageButton2;

  @NonNull
  public final TextView itemResolution;

  @NonNull
  public final TextView settingsItemMark;

  public SettingsItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageButton2,
      @NonNull TextView itemResolution, @NonNull TextView settingsItemMark) {
    this.rootView = rootView;
    this.imageButton2 = imageButton2;
    this.itemResolution = itemResolution;
    this.settingsItemMark = settingsItemMark;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. Attaching happens afterwards and only
    // when attachToParent is true, so parent must then be non-null.
    View root = inflater.inflate(R.layout.settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsItemBinding bind(@NonNull View rootView) {
    int id;
    // Order is imageButton2, item_resolution, settings_item_mark. If the first two are both
    // missing, only imageButton2 is named.
    missingId: {
      id = R.id.imageButton2;
      ImageView imageButton2 = ViewBindings.findChildViewById(rootView, id);
      if (imageButton2 == null) {
        break missingId;
      }

      id = R.id.item_resolution;
      TextView itemResolution = ViewBindings.findChildViewById(rootView, id);
      if (itemResolution == null) {
        break missingId;
      }

      id = R.id.settings_item_mark;
      TextView settingsItemMark = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemMark == null) {
        break missingId;
      }

      // The cast of the root comes after every lookup succeeds, so a wrong root type surfaces here
      // as ClassCastException.
      return new SettingsItemBinding((RelativeLayout) rootView, imageButton2, itemResolution,
          settingsItemMark);
    }
    // Only a failed lookup leads here. id then holds that view's id, which getResourceName turns
    // into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
