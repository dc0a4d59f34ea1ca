/*
 * Drives the main watch screen as a three-mode state machine held in TimeManager.state: DEFAULT,
 * ALARM and TIMER. Each button handler switches on the current mode, changes TimeManager,
 * AlarmHandler or stored preferences, and then notifies the view through getView(). Alarm time and
 * alarm state persist in SharedPreferencesManager, and the init block copies both into
 * AlarmHandler at construction. Until attachView receives a MainView, the handlers still change
 * state, but every view call is skipped by the safe call.
 */
package com.melroto.watchwidget.presenter.main

import android.content.Context

import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.SharedPreferencesManager
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.presenter.BasePresenterImpl
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.view.main.MainView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenterImpl(context: Context): BasePresenterImpl(), MainPresenter {

    private val mTimeManager: TimeManager = TimeManager.init()
    private val mSharedPreferencesManager: SharedPreferencesManager = SharedPreferencesManager.init(context)
    private val mAlarmHandler: AlarmHandler = AlarmHandler.init(context)


    /**
     * Loads the saved alarm time and state into the handler, so getAlarmTime and getAlarmState
     * report persisted values before any button is pressed.
     */
    init {
        mAlarmHandler.time = mSharedPreferencesManager.alarmTime
        mAlarmHandler.alarmState = mSharedPreferencesManager.alarmState
    }

    override fun isDefault() = mTimeManager.state == WatchState.DEFAULT

    override fun getState() = mTimeManager.state

    /**
     * Falls back to a fresh Time when the manager holds none, so callers never receive null.
     */
    override fun getTime(): Time = mTimeManager.time ?: Time()

    override fun getDayOfWeek() = mTimeManager.dayOfWeek

    override fun getDayOfMonth() = mTimeManager.dayOfMonth

    override fun onTopLeftClick() {
        when (mTimeManager.state) {
            // default mode
            WatchState.DEFAULT -> {
               getView()?.changeBacklightState()
            }

            // alarm mode: cycle the blinking field -1 -> 0 -> 1 -> -1
            WatchState.ALARM -> {
                // A blinkedId outside the three listed values is left unchanged and nothing is
                // sent to the view.
                when(mTimeManager.blinkedId) {
                    UnitId.NONE -> {
                        mTimeManager.blinkedId = UnitId.HOURS
                        getView()?.setBlink(mTimeManager.blinkedId)
                    }
                    UnitId.HOURS -> {
                        mTimeManager.blinkedId = UnitId.MINUTES
                        getView()?.setBlink(mTimeManager.blinkedId)
                    }
                    UnitId.MINUTES -> {
                        mTimeManager.blinkedId = UnitId.NONE
                        getView()?.setBlink(mTimeManager.blinkedId)
                    }
                }
            }

            // timer mode
            WatchState.TIMER -> {
                // While the timer runs, each press toggles split on or off; when it is stopped,
                // the press calls releaseTime and tells the view the timer stopped.
                if (mTimeManager.isTimerStarted) {
                    if (!mTimeManager.isTimerSplited) {
                        mTimeManager.splitTimer()
                    } else {
                        mTimeManager.unSplitTimer()
                    }
                } else {
                    mTimeManager.releaseTime()
                    getView()?.stopTimer()
                }
            }
        }
    }


    /**
     * Cycles DEFAULT to ALARM to TIMER and back to DEFAULT; any other state value does nothing.
     */
    override fun onBottomLeftClick() {
        when (mTimeManager.state) {
            WatchState.DEFAULT -> {
                mTimeManager.state = WatchState.ALARM
                // On entering ALARM, the displayed time is replaced by the stored alarm time and
                // the handler gets the same value, and both are set before initAlarm runs.
                mTimeManager.time = mSharedPreferencesManager.alarmTime
                mAlarmHandler.time =mTimeManager.time
                mTimeManager.initAlarm()
                getView()?.showAlarm()
            }
            WatchState.ALARM -> {
                mTimeManager.state = WatchState.TIMER
                mTimeManager.releaseTime()
                getView()?.showTimer()
            }
            WatchState.TIMER -> {
                mTimeManager.state = WatchState.DEFAULT
                getView()?.showDefault()
            }
        }
    }

    /**
     * Narrows the stored BaseView; an attached view of another type makes this cast throw, so
     * attachView must be given a MainView.
     */
    private fun getView(): MainView? = mView as MainView?

    override fun onBottomRightClick() {
        when (mTimeManager.state) {
            WatchState.DEFAULT -> {
                mTimeManager.apply {
                    is24 = !is24
                    getView()?.setIs24(is24)
                }
            }
            WatchState.ALARM -> {
                // With an hours or minutes field selected, the press increments the alarm time;
                // with none selected, it cycles the alarm state instead.
                if (mTimeManager.blinkedId != UnitId.NONE) {
                    // The increment runs on the IO scheduler and its result arrives on the main
                    // thread, where it is saved, copied into both handler and manager, and the
                    // view is refreshed; each press starts a new subscription.
                    mTimeManager.increaseTimerTime()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                mSharedPreferencesManager.saveAlarmTime(it)
                                mAlarmHandler.time = it
                                mTimeManager.time = it
                                getView()?.updateAlarm()
                            }
                } else {
                    mAlarmHandler.apply {
                        // The state steps up by one until it reaches FULL, and a press at FULL or
                        // above wraps it to NONE; the result is persisted so the init block
                        // restores it on the next construction.
                        if (alarmState < Alarm.FULL) {
                            alarmState++
                        } else {
                            alarmState = Alarm.NONE
                        }
                        mSharedPreferencesManager.alarmState = alarmState
                        getView()?.changeAlarmState(alarmState)
                    }
                }
            }
            WatchState.TIMER -> {
                if (!mTimeManager.isTimerStarted) {
                    // The split flag is cleared both on start and on pause, so a split display
                    // does not outlast either action.
                    mTimeManager.isTimerSplited = false
                    mTimeManager.startTimer()
                    getView()?.startTimer()
                } else {
                    mTimeManager.isTimerSplited = false
                    mTimeManager.pauseTimer()
                    getView()?.stopTimer()
                }
            }
        }
    }

    /**
     * Only resends the current 12/24-hour setting to the view and changes no state.
     */
    override fun onBottomRightLongClick() {
        getView()?.setIs24(mTimeManager.is24)
    }

    override fun getAlarmTime(): Time = mAlarmHandler.time

    override fun getAlarmState() = mAlarmHandler.alarmState

    override fun getIsPm() = mTimeManager.isPm
}
