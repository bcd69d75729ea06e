/*
 * Exposes the views of the tree inflated from R.layout.activity_message_list as typed final
 * fields, with a RelativeLayout as the root. inflate builds the tree, attaches it when asked, and
 * defers to bind. bind resolves 14 children by id in a fixed order and throws on the first one
 * that is absent. No field is taken from the root itself, so rootView is the only reference to it.
 * The binding holds only these references and has no other state.
 */
package com.brirolin.ai.iot.client.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.base.ui.design.BasicOutlinedButtonFlat;

/**
 * Implements ViewBinding; getRoot returns the RelativeLayout root.
 */
public final class ActivityMessageListBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so bind's cast requires the layout's root to be one.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout calendarContainer;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final BasicOutlinedButtonFlat date;

  @NonNull
  public final LinearLayout dateFilter;

  @NonNull
  public final BasicOutlinedButtonFlat deleteBtn;

  @NonNull
  public final LinearLayout deleteTimneRange;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final TextView endTime;

  /**
   * Typed as LinearLayout here, whereas the detail and GIF bindings use FrameLayout for their
   * loading view. The view in this layout must match, or assigning the lookup result throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final RecyclerView msgList;

  @NonNull
  public final BasicOutlinedButtonFlat pushingSwitch;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final TextView tips;

  @NonNull
  public final BasicNavigationPageTop top;

  /**
   * Stores every reference without checks; only bind ensures that none of them is null.
   */
  public ActivityMessageListBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout calendarContainer, @NonNull CalendarView calendarView,
      @NonNull BasicOutlinedButtonFlat date, @NonNull LinearLayout dateFilter,
      @NonNull BasicOutlinedButtonFlat deleteBtn, @NonNull LinearLayout deleteTimneRange,
      @NonNull LinearLayout emptyView, @NonNull TextView endTime, @NonNull LinearLayout loading,
      @NonNull RecyclerView msgList, @NonNull BasicOutlinedButtonFlat pushingSwitch,
      @NonNull TextView startTime, @NonNull TextView tips, @NonNull BasicNavigationPageTop top) {
    this.rootView = rootView;
    this.calendarContainer = calendarContainer;
    this.calendarView = calendarView;
    this.date = date;
    this.dateFilter = dateFilter;
    this.deleteBtn = deleteBtn;
    this.deleteTimneRange = deleteTimneRange;
    this.emptyView = emptyView;
    this.endTime = endTime;
    this.loading = loading;
    this.msgList = msgList;
    this.pushingSwitch = pushingSwitch;
    this.startTime = startTime;
    this.tips = tips;
    this.top = top;
  }

  /**
   * Overrides the View return type of ViewBinding with RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving placement to the caller.
   */
  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the parent only supplies layout params at this point.
    View root = inflater.inflate(R.layout.activity_message_list, parent, false);
    // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other bindings, this one casts the root only at construction. A wrong root type
   * therefore surfaces as ClassCastException only after all 14 ids are found.
   */
  @NonNull
  public static ActivityMessageListBinding bind(@NonNull View rootView) {
    // Any required view that is absent breaks out with its id for the error message.
    int id;
    // Order decides which id is reported. With date and top both missing, the break at date leaves
    // id as R.id.date, and the message names date.
    missingId: {
      id = R.id.calendar_container;
      FrameLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.calendar_view;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.date;
      BasicOutlinedButtonFlat date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_filter;
      LinearLayout dateFilter = ViewBindings.findChildViewById(rootView, id);
      if (dateFilter == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      BasicOutlinedButtonFlat deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.delete_timne_range;
      LinearLayout deleteTimneRange = ViewBindings.findChildViewById(rootView, id);
      if (deleteTimneRange == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.end_time;
      TextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.msg_list;
      RecyclerView msgList = ViewBindings.findChildViewById(rootView, id);
      if (msgList == null) {
        break missingId;
      }

      id = R.id.pushing_switch;
      BasicOutlinedButtonFlat pushingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pushingSwitch == null) {
        break missingId;
      }

      id = R.id.start_time;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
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

      // Reached only when all 14 lookups succeeded; this is where the root is cast to
      // RelativeLayout.
      return new ActivityMessageListBinding((RelativeLayout) rootView, calendarContainer,
          calendarView, date, dateFilter, deleteBtn, deleteTimneRange, emptyView, endTime, loading,
          msgList, pushingSwitch, startTime, tips, top);
    }
    // id still holds the value from the failed lookup, so its resource name identifies exactly
    // that view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
