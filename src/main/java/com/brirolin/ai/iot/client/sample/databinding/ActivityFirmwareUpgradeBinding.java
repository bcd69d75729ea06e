/*
 * Binds the firmware-upgrade layout, whose root is a RelativeLayout, to four typed child views:
 * two of type BasicMenuTextArrow and one BasicNavigationPageTop from the shared design package.
 * inflate builds the tree and passes it to bind. bind finds each child in turn and either
 * constructs the binding or throws NullPointerException naming the first id it could not find.
 * There is no container field; the root is reached only through rootView and getRoot.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicMenuTextArrow;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityFirmwareUpgradeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * available and current share the BasicMenuTextArrow type but come from distinct ids, so each
   * must be present on its own.
   */
  @NonNull
  public final BasicMenuTextArrow available;

  @NonNull
  public final ImageView bigIcon;

  @NonNull
  public final BasicMenuTextArrow current;

  @NonNull
  public final BasicNavigationPageTop top;

  public ActivityFirmwareUpgradeBinding(@NonNull RelativeLayout rootView,
      @NonNull BasicMenuTextArrow available, @NonNull ImageView bigIcon,
      @NonNull BasicMenuTextArrow current, @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.available = available;
    this.bigIcon = bigIcon;
    this.current = current;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirmwareUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Setting attachToParent to true needs a non-null parent, since parent.addView is called on it
   * directly. Attach is passed as false to inflate so the returned view is the layout's root.
   */
  @NonNull
  public static ActivityFirmwareUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_firmware_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is available, big_icon, current, top. A view found under an id but of a
   * different type fails with ClassCastException at its assignment instead of taking the
   * missing-id path.
   */
  @NonNull
  public static ActivityFirmwareUpgradeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.available;
      BasicMenuTextArrow available = ViewBindings.findChildViewById(rootView, id);
      if (available == null) {
        break missingId;
      }

      id = R.id.big_icon;
      ImageView bigIcon = ViewBindings.findChildViewById(rootView, id);
      if (bigIcon == null) {
        break missingId;
      }

      id = R.id.current;
      BasicMenuTextArrow current = ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // The root is cast only here, after all the lookups, so a root that is not a RelativeLayout
      // is reported only once every child has been found.
      return new ActivityFirmwareUpgradeBinding((RelativeLayout) rootView, available, bigIcon,
          current, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
