package com.melroto.watchwidget.presenter.widget

import android.content.Context

import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.SharedPreferencesManager
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.view.widget.WidgetView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WidgetPresenterImpl(context: Context) : WidgetPresenter {

    /**
     * Only the default-mode top-left press uses the view. Other handlers change model state, which
     * the widget reads back through the getters.
     */
    private var mView: WidgetView? = null

    private val mTimeManager: TimeManager = TimeManager.init()
    private val mSharedPreferencesManager: SharedPreferencesManager = SharedPreferencesManager.init(context)
    private val mAlarmHandler: AlarmHandler = AlarmHandler.init(context)

    override fun attachView(view: WidgetView) {
        mView = view
    }

    override fun getTime(): Time = mTimeManager.time ?: Time()

    // alarm and timer modes report special day codes
    override fun getDayOfWeek() =
            if (mTimeManager.state == 1) 998
            else if (mTimeManager.state == 2) 999
            else mTimeManager.dayOfWeek

    override fun alarmType() = mAlarmHandler.alarmState

    override fun is24() = mTimeManager.is24

    override fun getDayOfMonth() = mTimeManager.dayOfMonth

    override fun getState() = mTimeManager.state

    override fun getBlinkedId() = mTimeManager.blinkedId

    /**
     * Same transitions as the main screen, but with no view calls except the signal toggle.
     */
    override fun onTopLeftClick() {
        when (mTimeManager.state) {
            // default mode
            0 -> {
                mView?.changeIsSignalActive()
            }

            // alarm mode: cycle the blinking field -1 -> 0 -> 1 -> -1
            1 -> {
                // A blinkedId outside -1..1 matches no branch and is left as is.
                when (mTimeManager.blinkedId) {
                    -1 -> mTimeManager.blinkedId = 0
                    0 -> mTimeManager.blinkedId = 1
                    1 -> mTimeManager.blinkedId = -1
                }
            }

            // timer mode
            2 -> {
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

    /**
     * Modes cycle 0 -> 1 -> 2 -> 0, as on the main screen.
     */
    override fun onBottomLeftClick() {
        when (mTimeManager.state) {
            0 -> {
                mTimeManager.state = 1
                // Load the saved alarm time into the manager and the handler before initAlarm.
                mTimeManager.time = mSharedPreferencesManager.alarmTime
                mAlarmHandler.time = mTimeManager.time
                mTimeManager.initAlarm()
            }
            1 -> {
                mTimeManager.state = 2
                mTimeManager.releaseTime()
            }
            2 -> {
                mTimeManager.state = 0
            }
        }
    }

    override fun onBottomRightClick() {
        when (mTimeManager.state) {
            0 -> {
                mTimeManager.apply {
                    is24 = !is24
                }
            }
            1 -> {
                if (mTimeManager.blinkedId != -1) {
                    // The new time arrives later on the main thread, so getters called before then
                    // still return the old time.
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
                        // Cycles 0..3, so 3 wraps to 0, and the new value is persisted right away.
                        if (alarmState < 3) {
                            alarmState++
                        } else {
                            alarmState = 0
                        }
                        mSharedPreferencesManager.alarmState = alarmState

                    }
                }
            }
            2 -> {
                if (!mTimeManager.isTimerStarted) {
                    // Clearing the split flag on both start and pause means neither leaves a split
                    // showing.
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

    override fun getDelay(): Int {
        // Only a running timer gets the short delay of 10; every other case uses 500, so the timer
        // display refreshes far more often.
        return if (mTimeManager.state == 2 && mTimeManager.isTimerStarted) {
            10
        } else {
            500
        }
    }

    override fun isHour(): Boolean {
        return mTimeManager.isHour
    }
}
