/*
 * Wires MainActivity's layout to its fields and click handlers with ButterKnife. The constructor
 * finds each view by id, stores the display views in MainActivity fields, and attaches click
 * listeners to five buttons; unbind reverses this. Unlike the lock screen binding, rate_us and
 * share are bound here as click targets, not as fields, and no textView field is bound. The
 * binding keeps each button that has a listener so that unbind can detach it. unbind may run only
 * once.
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

public final class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View topLeftButton;

  private View bottomLeftButton;

  private View bottomRightButton;

  private View rateUsButton;

  private View shareButton;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type. The quoted name only
    // labels that error message.
    target.hoursText = Utils.findRequiredViewAsType(source, R.id.time_hours, "field 'hoursText'", TextView.class);
    target.minutesText = Utils.findRequiredViewAsType(source, R.id.time_minutes, "field 'minutesText'", TextView.class);
    target.secondsText = Utils.findRequiredViewAsType(source, R.id.time_seconds, "field 'secondsText'", TextView.class);
    target.timeDivider = Utils.findRequiredViewAsType(source, R.id.time_divider, "field 'timeDivider'", TextView.class);
    target.dayOfWeek = Utils.findRequiredViewAsType(source, R.id.day_of_week, "field 'dayOfWeek'", TextView.class);
    target.dayOfMonth = Utils.findRequiredViewAsType(source, R.id.day_of_month, "field 'dayOfMonth'", TextView.class);
    target.pmText = Utils.findRequiredViewAsType(source, R.id.pm, "field 'pmText'", TextView.class);
    target.hours24Text = Utils.findRequiredViewAsType(source, R.id.hours24, "field 'hours24Text'", TextView.class);
    target.signalIndicator = Utils.findRequiredViewAsType(source, R.id.signal_indicator, "field 'signalIndicator'", ImageView.class);
    target.alarmIndicator = Utils.findRequiredViewAsType(source, R.id.alarm_indicator, "field 'alarmIndicator'", ImageView.class);
    target.signal = Utils.findRequiredViewAsType(source, R.id.signal, "field 'signal'", ImageView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
    target.isLock = Utils.findRequiredViewAsType(source, R.id.is_lock, "field 'isLock'", CheckBox.class);
    // The buttons are kept in fields of the binding, not of the activity, because unbind needs
    // them to remove the listeners.
    view = Utils.findRequiredView(source, R.id.top_left_button, "method 'onTopLeftClick'");
    topLeftButton = view;
    // Debounced clicks are ignored across all such views until the main thread has finished
    // handling the current one, so a quick double tap counts once.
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
    // Long clicks are not debounced. A true result from onBottomRightLongClick consumes the touch,
    // so onBottomRightClick does not also run for the same press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBottomRightLongClick();
      }
    });
    // rate_us and share are bound only for their clicks; the activity gets no field for either
    // view.
    view = Utils.findRequiredView(source, R.id.rate_us, "method 'rateUs'");
    rateUsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // share is the only handler that receives the clicked view.
        target.share(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Reading target into a local before clearing it makes a repeated unbind throw instead of
    // acting on a half-cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hoursText = null;
    target.minutesText = null;
    target.secondsText = null;
    target.timeDivider = null;
    target.dayOfWeek = null;
    target.dayOfMonth = null;
    target.pmText = null;
    target.hours24Text = null;
    target.signalIndicator = null;
    target.alarmIndicator = null;
    target.signal = null;
    target.actionButton = null;
    target.isLock = null;

    // All five listeners are removed so that the views stop referring, through the anonymous
    // listener classes, to the unbound activity.
    topLeftButton.setOnClickListener(null);
    topLeftButton = null;
    bottomLeftButton.setOnClickListener(null);
    bottomLeftButton = null;
    bottomRightButton.setOnClickListener(null);
    bottomRightButton.setOnLongClickListener(null);
    bottomRightButton = null;
    rateUsButton.setOnClickListener(null);
    rateUsButton = null;
    shareButton.setOnClickListener(null);
    shareButton = null;
  }
}
