/*
 * Shows a digital watch face over the keyguard and redraws the time from the presenter on a
 * Handler tick. The presenter switches the display among clock, alarm and stopwatch by calling the
 * view methods here. The tick is one self-rescheduling Runnable on timer. showAlarm, showTimer,
 * stopTimer and the long click remove it, while showDefault, startTimer and the long-click
 * callback post it again, so the digit texts keep whatever the last mode wrote. A second handler
 * blinks one digit field until releaseBlink. The three watch-button clicks only reach the
 * presenter if the "IsFull" preference was true at creation, and while isLocked is set the back
 * key and several hardware keys are held back until Unlock finishes the activity.
 */
package com.melroto.watchwidget.view.main

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import com.melroto.watchwidget.R
import com.melroto.watchwidget.presenter.main.MainPresenter
import com.melroto.watchwidget.presenter.main.MainPresenterImpl
import com.melroto.watchwidget.receiver.StateListener
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.utils.Converter
import com.melroto.watchwidget.view.BaseActivity

class LockActivity : BaseActivity(), MainView {
    @BindView(R.id.textView)
    lateinit var textView: TextView
    @BindView(R.id.is_lock)
    lateinit var isLock: CheckBox
    @BindView(R.id.rate_us)
    lateinit var rateUs: Button
    @BindView(R.id.share)
    lateinit var share: Button
    @BindView(R.id.action_button)
    lateinit var actionButton: Button
    @BindView(R.id.signal)
    lateinit var signal: ImageView
    @BindView(R.id.time_hours)
    lateinit var hoursText: TextView
    @BindView(R.id.time_minutes)
    lateinit var minutesText: TextView
    @BindView(R.id.time_seconds)
    lateinit var secondsText: TextView
    @BindView(R.id.day_of_week)
    lateinit var dayOfWeek: TextView
    @BindView(R.id.hours24)
    lateinit var hours24Text: TextView
    @BindView(R.id.pm)
    lateinit var pmText: TextView
    @BindView(R.id.day_of_month)
    lateinit var dayOfMonth: TextView
    @BindView(R.id.alarm_indicator)
    lateinit var alarmIndicator: ImageView
    @BindView(R.id.signal_indicator)
    lateinit var signalIndicator: ImageView
    @BindView(R.id.time_divider)
    lateinit var timeDivider: TextView

    /**
     * Created in onCreate after binding. Every view callback and tick reads it, so none of them
     * may run before onCreate.
     */
    private lateinit var mPresenter: MainPresenter
    private lateinit var sp: SoundPool
    private lateinit var alarmSp: SoundPool
    /**
     * The sample ID returned by sp.load; each click plays it.
     */
    private var soundId: Int = 0
    private var timer: Handler? = null
    private var timerRunnable: Runnable? = null
    private var blinkHandler: Handler? = null
    private var blinkRunnable: Runnable? = null
    /**
     * The tick period in milliseconds. The tick reads it on every run, and startTimer and
     * showDefault reset it to 10, so the fields redraw about every 10 ms.
     */
    private var delayTime = 10
    /**
     * True from onCreate until the Unlock button is pressed. It decides whether the back key and
     * hardware keys are consumed.
     */
    private var isLocked = false
    /**
     * Set only by setFull, from a preference read once in onCreate. A later change to the
     * preference has no effect on this instance.
     */
    private var isFull = false
    private var isAlarmOn = false
    /**
     * Given this activity in onCreate and registered for call-state changes until onDestroy.
     */
    private val listener = StateListener()

    @OnClick(R.id.top_left_button)
    fun onTopLeftClick() {
        // Clicks do nothing unless isFull. The blink is released before the presenter acts, so a
        // field left invisible mid-blink is shown again before the mode changes.
        if (isFull) {
            Log.w("left-button", "leftbutton")
            playClickSound()
            releaseBlink()
            mPresenter.onTopLeftClick()
        }
    }

    @OnClick(R.id.bottom_left_button)
    fun onBottomLeftClick() {
        if (isFull) {
            playClickSound()
            releaseBlink()
            mPresenter.onBottomLeftClick()
        }
    }

    @OnClick(R.id.bottom_right_button)
    fun onBottomRightClick() {
        // Unlike the left buttons, this button leaves any blink running.
        if (isFull) {
            playClickSound()
            mPresenter.onBottomRightClick()
        }
    }

    override fun showAlarm() {
        // Stops the tick first; otherwise the next setTime would overwrite the alarm hour and
        // minute. Seconds stay hidden until showTimer shows them again.
        timer?.removeCallbacks(timerRunnable)
        dayOfWeek.text = "AL"
        hoursText.text = Converter.getTimeString(mPresenter.getAlarmTime().hour)
        minutesText.text = Converter.getTimeString(mPresenter.getAlarmTime().minute)
        secondsText.visibility = View.INVISIBLE

    }

    override fun changeAlarmState(type: Int) {
        // alarmIndicator shows for SOUND and FULL, signalIndicator for SIGNAL and FULL. Any other
        // value leaves both as they were.
        when (type) {
            Alarm.NONE -> {
                alarmIndicator.visibility = View.INVISIBLE
                signalIndicator.visibility = View.INVISIBLE
            }
            Alarm.SIGNAL -> {
                alarmIndicator.visibility = View.INVISIBLE
                signalIndicator.visibility = View.VISIBLE
            }
            Alarm.SOUND -> {
                alarmIndicator.visibility = View.VISIBLE
                signalIndicator.visibility = View.INVISIBLE
            }
            Alarm.FULL -> {
                alarmIndicator.visibility = View.VISIBLE
                signalIndicator.visibility = View.VISIBLE
            }
        }
    }

    override fun changeBacklightState() {
        // Toggles between VISIBLE and INVISIBLE. A GONE view matches neither branch and stays
        // GONE.
        when (signal.visibility) {
            View.VISIBLE -> {
                signal.visibility = View.INVISIBLE
            }
            View.INVISIBLE -> {
                signal.visibility = View.VISIBLE
            }
        }
    }

    override fun releaseBlink() {
        // The blink may have stopped with a field invisible, so both fields are forced visible
        // after removing the pending toggle.
        blinkHandler?.removeCallbacks(blinkRunnable)
        hoursText.visibility = View.VISIBLE
        minutesText.visibility = View.VISIBLE
    }

    override fun setBlink(unitId: Int) {
        // Releasing first means at most one field blinks. A unitId other than HOURS or MINUTES
        // leaves nothing blinking.
        releaseBlink()
        when(unitId){
            UnitId.HOURS -> {
                setBlinkedView(hoursText)
            }
            UnitId.MINUTES -> {
                setBlinkedView(minutesText)
            }
        }
    }
    override fun updateAlarm() {
        // Draws getTime into the three fields once, like a single tick, without restarting the
        // tick.
        setTime()
    }

    override fun showTimer() {
        timer?.removeCallbacks(timerRunnable)
        dayOfWeek.text = "ST"
        // Zeroes all three fields. The tick stays stopped until startTimer posts it.
        refreshTimer()
        secondsText.visibility = View.VISIBLE
    }

    override fun refreshTimer(){
        hoursText.text = "00"
        minutesText.text = "00"
        secondsText.text = "00"
    }

    override fun startTimer(){
        delayTime = 10
        // The same Runnable that draws the clock, reposting every 10 ms.
        timer?.post(timerRunnable)
    }
    override fun stopTimer(){
        // Removes the tick and then draws the current time once, so the fields stop on a fresh
        // value.
        timer?.removeCallbacks(timerRunnable)
        setTime()
    }
    override fun showDefault() {
        // The day label is rewritten first because alarm and stopwatch modes left "AL" or "ST"
        // there.
        setDayOfWeek()
        delayTime = 10
        timer?.post(timerRunnable)
    }

    @OnLongClick(R.id.bottom_right_button)
    fun onBottomRightLongClick(): Boolean {
        // Acts only in the DEFAULT state and returns true to consume the press. In any other state
        // it returns false and the press is not consumed.
        if (mPresenter.getState() == WatchState.DEFAULT) {
            timer?.removeCallbacks(timerRunnable)
            // Fixed texts stay on screen for 3000 ms while the other labels are hidden.
            hoursText.text = "CA"
            timeDivider.visibility = View.INVISIBLE
            dayOfMonth.visibility = View.INVISIBLE
            dayOfWeek.visibility = View.INVISIBLE
            pmText.visibility = View.INVISIBLE
            signalIndicator.visibility = View.INVISIBLE
            hours24Text.visibility = View.INVISIBLE
            minutesText.text = "51"
            secondsText.text = "0"
            // After 3000 ms the tick resumes and the divider, day of month and day of week are
            // shown again; the presenter sets AM/PM or 24H, and the alarm state the indicators.
            Handler().postDelayed(
                runnable {
                    timer?.post(timerRunnable)
                    timeDivider.visibility = View.VISIBLE
                    dayOfMonth.visibility = View.VISIBLE
                    dayOfWeek.visibility = View.VISIBLE
                    mPresenter.onBottomRightLongClick()
                    changeAlarmState(mPresenter.getAlarmState())

                }, 3000)
            return true
        }
        return false
    }

    private fun playClickSound() {
        // Full left and right volume, priority 0, no loop, normal rate.
        sp.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window type and flags are set before super.onCreate, so the window can show over the
        // keyguard, fullscreen and with the screen kept on.
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_FULLSCREEN
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        listener.lockActivity = this
        val telephonyManager = this
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
        // The views from the shared main layout are hidden and the action button is reused as the
        // Unlock control.
        textView.visibility = View.INVISIBLE
        isLock.visibility = View.INVISIBLE
        rateUs.visibility = View.INVISIBLE
        share.visibility = View.INVISIBLE
        if (applicationContext.getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("IsFull", false)) setFull()
        isLocked = true
        actionButton.text = "Unlock"
        actionButton.setOnClickListener {
            isLocked = false
            finish()
        }
        // Created after ButterKnife.bind, so callbacks made from attachView can reach the views.
        mPresenter = MainPresenterImpl(applicationContext)
        mPresenter.attachView(this)
        changeAlarmState(mPresenter.getAlarmState())
        // Holds at most 5 simultaneous streams. The sample loads asynchronously, so a click before
        // loading finishes may play nothing.
        sp = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        soundId = sp.load(this, R.raw.watch_sound, 1)
        setDayOfWeek()
        setDayOfMonth()
        timer = Handler()
        // Each run draws the time and reposts itself after delayTime. A change to delayTime takes
        // effect on the next run.
        timerRunnable = runnable { r ->
            setTime()
            timer?.postDelayed(r, delayTime.toLong())
        }
        timer?.post(timerRunnable)
        // Created after the first tick is posted. setBlink posts nothing while this is null.
        blinkHandler = Handler()
    }

    private fun setFull() {
        isFull = true
    }

    private fun setBlinkedView(view: View) {
        // Each call replaces blinkRunnable, and releaseBlink removes only the current one. That is
        // why setBlink releases before it calls here. Toggling every 500 ms gives one on/off cycle
        // per second.
        blinkRunnable = runnable { r ->
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
            }
            blinkHandler?.postDelayed(r, 500)
        }
        blinkHandler?.post(blinkRunnable)
    }

    private fun setTime() {
        mPresenter.getTime().also { time ->
            hoursText.text = Converter.getTimeString(time.hour)
            minutesText.text = Converter.getTimeString(time.minute)
            secondsText.text = Converter.getTimeString(time.second)
            // At 00:00:00 the day labels are refreshed on every tick within that second.
            if (time.hour == 0 && time.minute == 0 && time.second == 0) {
                setDayOfWeek()
                setDayOfMonth()
            }
        }
    }

    private fun setDayOfWeek() {
        // Writes only in default mode, so the midnight refresh in setTime does not overwrite the
        // "AL" or "ST" labels.
        if (mPresenter.isDefault())
            dayOfWeek.text = Converter.getDayOfWeekString(mPresenter.getDayOfWeek())
    }

    private fun setDayOfMonth() {
        dayOfMonth.text = mPresenter.getDayOfMonth().toString()
    }

    override fun setIs24(is24: Boolean) {
        // In 12-hour mode the AM/PM label is read from the presenter at this call. It is not
        // updated by the tick.
        if (is24) {
            hours24Text.visibility = View.VISIBLE
            pmText.visibility = View.INVISIBLE
        } else {
            hours24Text.visibility = View.INVISIBLE
            pmText.visibility = View.VISIBLE
            if(mPresenter.getIsPm()) pmText.text = "PM" else pmText.text = "AM"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the presenter and removing the tick stops any redraws after destroy. The call
        // listener, the blink and the click sounds are let go as well.
        mPresenter.detachView()
        timer?.removeCallbacks(timerRunnable)
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .listen(listener, PhoneStateListener.LISTEN_NONE)
        blinkHandler = null
        sp.release()
    }

    override fun onBackPressed() {
        // While locked, back is swallowed, so only the Unlock button closes the activity.
        if (isLocked)
            return
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While locked, volume, power and camera report handled. Home returns true, and every
        // other key returns false without reaching super. Once unlocked, all keys go to super.
        return if (isLocked && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA)) {
            true
        } else
            if (isLocked) {
                keyCode == KeyEvent.KEYCODE_HOME
            } else
                super.onKeyDown(keyCode, event)

    }


    override fun dispatchKeyEvent(event: KeyEvent):Boolean {
        // While locked, super is never called. Volume and power return false, Home returns true,
        // and all other keys return false, so no locked key reaches the views or the normal
        // Activity key dispatch.
        return if (isLocked &&
            (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.keyCode == KeyEvent.KEYCODE_POWER)) {
            false
        } else
            if (isLocked) {
                event.keyCode == KeyEvent.KEYCODE_HOME
            } else
                super.dispatchKeyEvent(event)
    }

    // Wraps a body that receives the running Runnable, so it can reschedule itself
    private inline fun runnable(crossinline body: (Runnable) -> Unit) = object : Runnable {
        // Passes the anonymous object itself, so a reposted instance is the same one that
        // removeCallbacks matches.
        override fun run() = body(this)
    }
}
