/*
 * Wires LockActivity's layout to its fields and click handlers with ButterKnife. The constructor
 * finds each view by id, stores it in a LockActivity field, and attaches listeners to three
 * buttons; unbind undoes all of it. The binding holds the activity and the three buttons that have
 * listeners so that unbind can clear them. After one call to unbind, the activity's view fields
 * are null. Here rate_us and share are bound only as fields, with no click handler.
 */
package com.melroto.watchwidget.view.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melroto.watchwidget.R;

public final class LockActivity_ViewBinding implements Unbinder {
  private LockActivity target;

  private View topLeftButton;

  private View bottomLeftButton;

  private View bottomRightButton;

  /**
   * Searches from the window's decor view, so the activity's layout must already be set when this
   * runs.
   */
  @UiThread
  public LockActivity_ViewBinding(LockActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockActivity_ViewBinding(final LockActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. The
    // quoted text only names the field in that error message.
    target.hoursText = Utils.findRequiredViewAsType(source, R.id.time_hours, "field 'hoursText'", TextView.class);
    target.minutesText = Utils.findRequiredViewAsType(source, R.id.time_minutes, "field 'minutesText'", TextView.class);
    target.secondsText = Utils.findRequiredViewAsType(source, R.id.time_seconds, "field 'secondsText'", TextView.class);
    target.timeDivider = Utils.findRequiredViewAsType(source, R.id.time_divider, "field 'timeDivider'", TextView.class);
    target.dayOfWeek = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'dayOfWeek'", TextView.class);
    target.dayOfMonth = Utils.findRequiredViewAsType(source, R.id.day_of_month, "field 'dayOfMonth'", TextView.class);
    target.pmText = Utils.findRequiredViewAsType(source, R.id.pm, "field 'pmText'", TextView.class);
    target.hours24Text = Utils.findRequiredViewAsType(source, R.id.hours24, "field 'hours24Text'", TextView.class);
    target.alarmIndicator = Utils.findRequiredViewAsType(source, R.id.alarm_indicator, "field 'alarmIndicator'", ImageView.class);
    target.signalIndicator = Utils.findRequiredViewAsType(source, R.id.signal_indicator, "field 'signalIndicator'", ImageView.class);
    target.signal = Utils.findRequiredViewAsType(source, R.id.signal, "field 'signal'", ImageView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.isLock = Utils.findRequiredViewAsType(source, R.id.is_lock, "field 'isLock'", CheckBox.class);
    target.rateUs = Utils.findRequiredViewAsType(source, R.id.rate_us, "field 'rateUs'", Button.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", Button.class);
    // The activity has no fields for the buttons, so the binding keeps them itself to detach their
    // listeners later.
    view = Utils.findRequiredView(source, R.id.top_left_button, "method 'onTopLeftClick'");
    topLeftButton = view;
    // The debouncing listener ignores further clicks on any debounced view until this click has
    // been handled and the main thread has moved on. This stops a quick double tap from running
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_left_button, "method 'onBottomLeftClick'");
    bottomLeftButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_right_button, "method 'onBottomRightClick' and method 'onBottomRightLongClick'");
    bottomRightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomRightClick();
      }
    });
    // Long clicks are not debounced. When onBottomRightLongClick returns true, the gesture is
    // consumed and the plain click handler does not also fire.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBottomRightLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    LockActivity target = this.target;
    // A second call to unbind fails here. The target field is cleared before anything else so that
    // this check holds for any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views from the activity; any code that reads them afterwards
    // gets null.
    target.hoursText = null;
    target.minutesText = null;
    target.secondsText = null;
    target.timeDivider = null;
    target.dayOfWeek = null;
    target.dayOfMonth = null;
    target.pmText = null;
    target.hours24Text = null;
    target.alarmIndicator = null;
    target.signalIndicator = null;
    target.signal = null;
    target.actionButton = null;
    target.textView = null;
    target.isLock = null;
    target.rateUs = null;
    target.share = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    topLeftButton.setOnClickListener(null);
    topLeftButton = null;
    bottomLeftButton.setOnClickListener(null);
    bottomLeftButton = null;
    bottomRightButton.setOnClickListener(null);
    bottomRightButton.setOnLongClickListener(null);
    bottomRightButton = null;
  }
}
