/*
 * Exposes the views of the tree inflated from R.layout.activity_message_gif as typed final fields.
 * inflate creates the tree, optionally attaches it, and then passes it to bind. bind resolves 12
 * children by id in a fixed order, so a returned binding never holds a null view. A missing child
 * stops construction with a NullPointerException naming it. The root LinearLayout fills both
 * rootView and container.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;

public final class ActivityMessageGifBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Same object as rootView: bind takes it from the root by casting, not from an id lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final TextView msgCategoryLabel;

  @NonNull
  public final TextView msgCategoryName;

  @NonNull
  public final TextView msgDetail;

  @NonNull
  public final TextView msgDeviceId;

  @NonNull
  public final TextView msgTime;

  @NonNull
  public final TextView play;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Assigns each argument without validation; the non-null guarantee comes only from bind having
   * found every view.
   */
  public ActivityMessageGifBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout container,
      @NonNull ImageView cover, @NonNull FrameLayout loading,
      @NonNull TextView msgCategoryLabel, @NonNull TextView msgCategoryName,
      @NonNull TextView msgDetail, @NonNull TextView msgDeviceId, @NonNull TextView msgTime,
      @NonNull TextView play, @NonNull FrameLayout playerContainer, @NonNull TextView tips,
      @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.container = container;
    this.cover = cover;
    this.loading = loading;
    this.msgCategoryLabel = msgCategoryLabel;
    this.msgCategoryName = msgCategoryName;
    this.msgDetail = msgDetail;
    this.msgDeviceId = msgDeviceId;
    this.msgTime = msgTime;
    this.play = play;
    this.playerContainer = playerContainer;
    this.tips = tips;
    this.top = top;
  }

  /**
   * Returns the stored root, typed as LinearLayout rather than the plain View that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent means no parent-derived layout params and no attaching; the caller adds getRoot()
   * wherever it belongs.
   */
  @NonNull
  public static ActivityMessageGifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageGifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params here, because attachToRoot is fixed at false.
    View root = inflater.inflate(R.layout.activity_message_gif, parent, false);
    // A true attachToParent with a null parent fails at this dereference, so callers must pair
    // them.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the missing view, or ClassCastException if rootView is not
   * a LinearLayout.
   */
  @NonNull
  public static ActivityMessageGifBinding bind(@NonNull View rootView) {
    // Any required view that is absent breaks out with its id for the error message.
    int id;
    // Lookups stop at the first miss. If bottom_layout and play are both absent, only
    // bottom_layout is reported, because it is checked first.
    missingId: {
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // Because this cast follows the bottom_layout lookup, a missing bottom_layout is reported
      // even when the root has the wrong type.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.msg_category_label;
      TextView msgCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (msgCategoryLabel == null) {
        break missingId;
      }

      id = R.id.msg_category_name;
      TextView msgCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (msgCategoryName == null) {
        break missingId;
      }

      id = R.id.msg_detail;
      TextView msgDetail = ViewBindings.findChildViewById(rootView, id);
      if (msgDetail == null) {
        break missingId;
      }

      id = R.id.msg_device_id;
      TextView msgDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (msgDeviceId == null) {
        break missingId;
      }

      id = R.id.msg_time;
      TextView msgTime = ViewBindings.findChildViewById(rootView, id);
      if (msgTime == null) {
        break missingId;
      }

      id = R.id.play;
      TextView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Reached only after all 12 lookups succeed. rootView and container both receive the same
      // root object.
      return new ActivityMessageGifBinding((LinearLayout) rootView, bottomLayout, container, cover,
          loading, msgCategoryLabel, msgCategoryName, msgDetail, msgDeviceId, msgTime, play,
          playerContainer, tips, top);
    }
    // Resolves id, which still holds the failed lookup's value, to its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
