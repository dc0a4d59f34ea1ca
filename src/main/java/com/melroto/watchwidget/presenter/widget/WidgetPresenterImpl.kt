/*
 * Applies the same three-mode button logic as the main screen presenter to objects from
 * TimeManager.init, SharedPreferencesManager.init and AlarmHandler.init. Handlers mostly just
 * change state, and their only call into the view is changeIsSignalActive. Results are exposed
 * through getters such as getDayOfWeek, getBlinkedId, alarmType and getDelay. Alarm time and alarm
 * state are written to preferences whenever they change.
 */
package com.melroto.watchwidget.presenter.widget

import android.content.Context

import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.SharedPreferencesManager
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.view.widget.WidgetView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WidgetPresenterImpl(context: Context) : WidgetPresenter {

    /**
     * Set by attachView and never cleared; while it is null, the DEFAULT top-left press does
     * nothing.
     */
    private var mView: WidgetView? = null

    private val mTimeManager: TimeManager = TimeManager.init()
    private val mSharedPreferencesManager: SharedPreferencesManager = SharedPreferencesManager.init(context)
    private val mAlarmHandler: AlarmHandler = AlarmHandler.init(context)

    override fun attachView(view: WidgetView) {
        mView = view
    }

    /**
     * Falls back to a fresh Time when the manager holds none, so callers never receive null.
     */
    override fun getTime(): Time = mTimeManager.time ?: Time()

    // alarm and timer modes report special day codes
    override fun getDayOfWeek() =
            if (mTimeManager.state == WatchState.ALARM) 998
            else if (mTimeManager.state == WatchState.TIMER) 999
            else mTimeManager.dayOfWeek

    override fun alarmType() = mAlarmHandler.alarmState

    override fun is24() = mTimeManager.is24

    override fun getDayOfMonth() = mTimeManager.dayOfMonth

    override fun getState() = mTimeManager.state

    override fun getBlinkedId() = mTimeManager.blinkedId

    override fun onTopLeftClick() {
        when (mTimeManager.state) {
            // default mode
            WatchState.DEFAULT -> {
                mView?.changeIsSignalActive()
            }

            // alarm mode: cycle the blinking field -1 -> 0 -> 1 -> -1
            WatchState.ALARM -> {
                // The new field is not pushed to any view and is read back through getBlinkedId;
                // unlisted values stay unchanged.
                when (mTimeManager.blinkedId) {
                    UnitId.NONE -> mTimeManager.blinkedId = UnitId.HOURS
                    UnitId.HOURS -> mTimeManager.blinkedId = UnitId.MINUTES
                    UnitId.MINUTES -> mTimeManager.blinkedId = UnitId.NONE
                }
            }

            // timer mode
            WatchState.TIMER -> {
                // While the timer runs, each press toggles split; when it is stopped, the press
                // calls releaseTime.
                if (mTimeManager.isTimerStarted) {
                    if (!mTimeManager.isTimerSplited) {
                        mTimeManager.splitTimer()
                    } else {
                        mTimeManager.unSplitTimer()
                    }
                } else {
                    mTimeManager.releaseTime()
                }
            }
        }
    }

    override fun onBottomLeftClick() {
        when (mTimeManager.state) {
            WatchState.DEFAULT -> {
                mTimeManager.state = WatchState.ALARM
                // On entering ALARM, the stored alarm time replaces the displayed time and is
                // copied into the handler before initAlarm runs.
                mTimeManager.time = mSharedPreferencesManager.alarmTime
                mAlarmHandler.time = mTimeManager.time
                mTimeManager.initAlarm()
            }
            WatchState.ALARM -> {
                mTimeManager.state = WatchState.TIMER
                mTimeManager.releaseTime()
            }
            WatchState.TIMER -> {
                mTimeManager.state = WatchState.DEFAULT
            }
        }
    }

    override fun onBottomRightClick() {
        when (mTimeManager.state) {
            WatchState.DEFAULT -> {
                mTimeManager.apply {
                    // Only flips the flag, which is24() then reports.
                    is24 = !is24
                }
            }
            WatchState.ALARM -> {
                if (mTimeManager.blinkedId != UnitId.NONE) {
                    // The increment runs on the IO scheduler and its result is applied on the main
                    // thread: saved, then copied into handler and manager, with a new subscription
                    // on every press.
                    mTimeManager.increaseTimerTime()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                mSharedPreferencesManager.saveAlarmTime(it)
                                mAlarmHandler.time = it
                                mTimeManager.time = it
                            }
                } else {
                    mAlarmHandler.apply {
                        // Steps the state up until FULL and wraps to NONE at FULL or above, then
                        // persists it; alarmType() returns the new value.
                        if (alarmState < Alarm.FULL) {
                            alarmState++
                        } else {
                            alarmState = Alarm.NONE
                        }
                        mSharedPreferencesManager.alarmState = alarmState

                    }
                }
            }
            WatchState.TIMER -> {
                if (!mTimeManager.isTimerStarted) {
                    // Clearing the split flag on both start and pause keeps a split display from
                    // outlasting either action.
                    mTimeManager.isTimerSplited = false
                    mTimeManager.startTimer()
                } else {
                    mTimeManager.isTimerSplited = false
                    mTimeManager.pauseTimer()
                }
            }
        }
    }

    override fun getIsPm() = mTimeManager.isPm

    /**
     * Returns 10 only in TIMER with the timer running, and 500 otherwise; for example, a paused
     * timer in TIMER mode gets 500.
     */
    override fun getDelay(): Int {
        return if (mTimeManager.state == WatchState.TIMER && mTimeManager.isTimerStarted) {
            10
        } else {
            500
        }
    }

    override fun isHour(): Boolean {
        return mTimeManager.isHour
    }
}
