/*
 * Drives a watch-face screen. A main-looper Handler loop redraws the time from the presenter.
 * Button clicks go to the presenter, which calls back into the view methods here to switch between
 * the clock, alarm-setting and stopwatch displays. A launch marked with the Alarm intent extra
 * blinks the signal indicator, plays a sound, or both, until a button ends it. The face buttons
 * act only after the full unlock, which is kept in the App shared preferences and set from the
 * billing callback. Four loops share the activity's fields: the clock runnable, the divider blink,
 * the field blink and the alarm signal.
 */
package com.melroto.watchwidget.view.main

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProduct
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.melroto.watchwidget.R
import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.presenter.main.MainPresenter
import com.melroto.watchwidget.presenter.main.MainPresenterImpl
import com.melroto.watchwidget.service.LockScreenService
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.utils.Converter
import com.melroto.watchwidget.view.BaseActivity
import com.melroto.watchwidget.view.BaseView

/**
 * Serves as the presenter's view and as the billing listener. mPresenter is created in onCreate,
 * and every click and clock tick reads it.
 */
class MainActivity : BaseActivity(), MainView, KinAppManager.KinAppListener {

    @BindView(R.id.signal)
    lateinit var signal: ImageView
    @BindView(R.id.signal_indicator)
    lateinit var signalIndicator: ImageView
    @BindView(R.id.alarm_indicator)
    lateinit var alarmIndicator: ImageView
    @BindView(R.id.time_hours)
    lateinit var hoursText: TextView
    @BindView(R.id.time_minutes)
    lateinit var minutesText: TextView
    @BindView(R.id.time_seconds)
    lateinit var secondsText: TextView
    @BindView(R.id.time_divider)
    lateinit var timeDivider: TextView
    @BindView(R.id.day_of_week)
    lateinit var dayOfWeek: TextView
    @BindView(R.id.day_of_month)
    lateinit var dayOfMonth: TextView
    @BindView(R.id.hours24)
    lateinit var hours24Text: TextView
    @BindView(R.id.pm)
    lateinit var pmText: TextView

    @BindView(R.id.is_lock)
    lateinit var isLock: CheckBox

    /**
     * Holds the click sound. soundId is the value returned by load in onCreate, and playClickSound
     * plays it.
     */
    private lateinit var sp: SoundPool
    private var soundId: Int = 0

    /**
     * True while this activity shows an alarm; while it is set, the bottom buttons end the alarm
     * instead of reaching the presenter. It is set together with AlarmHandler.isAlarmOn, and
     * interruptAlarm clears both.
     */
    private var isAlarmOn = false

    /**
     * Milliseconds between clock redraws. startTimer and showDefault reset it to 10 before posting
     * the clock runnable.
     */
    private var delayTime = 10

    /**
     * Player for the alarm sound. Each path that stops it also releases it and sets it back to
     * null.
     */
    private var alarmSp: MediaPlayer? = null

    private var is24H: Boolean = false

    /**
     * Clock loop. Removing timerRunnable's callbacks freezes the display on the last values drawn.
     */
    private var timer: Handler? = null
    private var timerRunnable: Runnable? = null

    /**
     * Bound in onCreate and unbound in onDestroy. Purchase results arrive in onPurchaseFinished.
     */
    private val billingManager = KinAppManager(this, "YOUR_DEVELOPER_PAYLOAD_HERE")

    private var purchases: List<KinAppPurchase>? = null
    private var products: List<KinAppProduct>? = null

    @BindView(R.id.action_button)
    lateinit var actionButton: Button


    /**
     * Does nothing until the full unlock. During an alarm this button stops only the sound:
     * isAlarmOn and the signal blink keep running, so the bottom buttons can still end the alarm.
     * releaseBlink runs first, so a blinking hour or minute field is left visible.
     */
    @OnClick(R.id.top_left_button)
    fun onTopLeftClick() {
        if (isFull) {
            playClickSound()
            releaseBlink()
            if (isAlarmOn) {
                alarmSp?.stop()
                alarmSp?.release()
                alarmSp = null
            } else {
                mPresenter.onTopLeftClick()
            }
        }
    }

    /**
     * Has the same gate as the top-left button. During an alarm, interruptAlarm ends both outputs.
     */
    @OnClick(R.id.bottom_left_button)
    fun onBottomLeftClick() {
        if (isFull) {

            playClickSound()
            releaseBlink()
            if (isAlarmOn) {
                interruptAlarm()
            } else {
                mPresenter.onBottomLeftClick()
            }
        }
    }

    /**
     * Unlike the left buttons it does not call releaseBlink, so a field that is blinking keeps
     * blinking.
     */
    @OnClick(R.id.bottom_right_button)
    fun onBottomRightClick() {
        if (isFull) {

            playClickSound()
            if (isAlarmOn) {
                interruptAlarm()
            } else {
                mPresenter.onBottomRightClick()
            }
        }
    }

    /**
     * Ends both alarm outputs and clears the local and shared alarm flags. The indicators are set
     * from the alarm state again, because the blink may have stopped while the signal was hidden.
     */
    private fun interruptAlarm() {
        isAlarmOn = false
        alarmSp?.stop()
        alarmSp?.release()
        alarmSp = null
        signalHandler?.removeCallbacks(signalRunnable)
        signalHandler = null
        signalRunnable = null
        changeAlarmState(mPresenter.getAlarmState())
        AlarmHandler.isAlarmOn = false
    }

    /**
     * The clock loop is cancelled first; otherwise its next tick would overwrite the alarm time
     * with the current time. Seconds are hidden because only hours and minutes are drawn.
     */
    override fun showAlarm() {
        hours24Text.visibility = View.VISIBLE
        dayOfMonth.visibility = View.VISIBLE
        timer?.removeCallbacks(timerRunnable)
        dayOfWeek.text = "AL"
        hoursText.text = Converter.getTimeString(mPresenter.getAlarmTime().hour)
        minutesText.text = Converter.getTimeString(mPresenter.getAlarmTime().minute)
        secondsText.visibility = View.INVISIBLE
    }

    // Alarm state: 0 = off, 1 = signal only, 2 = sound only, 3 = signal and sound
    override fun changeAlarmState(type: Int) {
        // alarmIndicator marks the sound and signalIndicator marks the signal. A value with no
        // branch leaves both as they are.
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

    /**
     * Flips only between VISIBLE and INVISIBLE, so a backlight in any other visibility is left
     * unchanged.
     */
    override fun changeBacklightState() {
        when (signal.visibility) {
            View.VISIBLE -> signal.visibility = View.INVISIBLE
            View.INVISIBLE -> signal.visibility = View.VISIBLE
        }
    }

    /**
     * Cancels the pending blink step and forces both fields visible, because the blink may have
     * stopped while a field was hidden. The blinkRunnable reference is kept.
     */
    override fun releaseBlink() {
        blinkHandler?.removeCallbacks(blinkRunnable)
        hoursText.visibility = View.VISIBLE
        minutesText.visibility = View.VISIBLE
    }

    // Unit: 0 = hours, 1 = minutes
    override fun setBlink(unitId: Int) {
        // releaseBlink runs first so that only one field blinks. For example, switching from hours
        // to minutes cancels the hours loop and shows the hours text before the minutes loop
        // starts.
        releaseBlink()
        when (unitId) {
            UnitId.HOURS -> setBlinkedView(hoursText)
            UnitId.MINUTES -> setBlinkedView(minutesText)
        }
    }

    /**
     * Redraws hours, minutes and seconds once from mPresenter.getTime(), without restarting the
     * clock loop.
     */
    override fun updateAlarm() {
        setTime()
    }

    /**
     * Stopwatch screen. The clock loop is cancelled and a single setTime call shows the
     * presenter's current values; startTimer resumes the loop.
     */
    override fun showTimer() {
        hours24Text.visibility = View.INVISIBLE
        dayOfMonth.visibility = View.INVISIBLE
        timer?.removeCallbacks(timerRunnable)
        dayOfWeek.text = "ST"
        setTime()
        secondsText.visibility = View.VISIBLE
    }

    /**
     * Changes only the text. The next setTime call draws from the presenter again.
     */
    override fun refreshTimer() {
        hoursText.text = "00"
        minutesText.text = "00"
        secondsText.text = "00"
    }

    /**
     * With delayTime at 10, the loop redraws at most about 100 times a second.
     */
    override fun startTimer() {
        delayTime = 10
        timer?.post(timerRunnable)
    }

    /**
     * Cancels the loop and then draws once, so the shown values match the presenter at the moment
     * of stopping.
     */
    override fun stopTimer() {
        timer?.removeCallbacks(timerRunnable)
        setTime()
    }

    /**
     * Restores the views hidden by showTimer and restarts the clock loop. The weekday label is
     * rewritten only when the presenter reports the default state.
     */
    override fun showDefault() {
        hours24Text.visibility = View.VISIBLE
        dayOfMonth.visibility = View.VISIBLE
        setDayOfWeek()
        delayTime = 10
        timer?.post(timerRunnable)
    }

    /**
     * Alarm signal loop, set by signalAlarm and cleared by interruptAlarm.
     */
    private var signalHandler: Handler? = null
    private var signalRunnable: Runnable? = null

    /**
     * Created in onCreate and set to null in onDestroy. Both the divider blink and the field blink
     * stop posting once it is null.
     */
    private var blinkHandler: Handler? = null
    private var blinkRunnable: Runnable? = null

    /**
     * Acts only in the default state and returns true, so Android does not also deliver the short
     * click. In other states it returns false, and the normal click handler runs.
     */
    @OnLongClick(R.id.bottom_right_button)
    fun onBottomRightLongClick(): Boolean {
        if (mPresenter.getState() == WatchState.DEFAULT) {
            timer?.removeCallbacks(timerRunnable)
            hoursText.text = "CA"
            dayOfMonth.visibility = View.INVISIBLE
            dayOfWeek.visibility = View.INVISIBLE
            pmText.visibility = View.INVISIBLE
            signalIndicator.visibility = View.INVISIBLE
            hours24Text.visibility = View.INVISIBLE
            minutesText.text = "51"
            secondsText.text = "0"
            // With showDivider false, each blink step sets the divider invisible, so it stays
            // hidden for these 2000 ms.
            showDivider = false
            timeDivider.visibility = View.INVISIBLE

            // After 2000 ms, restarts the clock and restores the hidden views. The signal indicator
            // follows the alarm state; pmText and hours24Text are left for the presenter to set.
            Handler().postDelayed({
                timer?.post(timerRunnable)
                dayOfMonth.visibility = View.VISIBLE
                dayOfWeek.visibility = View.VISIBLE
                changeAlarmState(mPresenter.getAlarmState())
                mPresenter.onBottomRightLongClick()
                showDivider = true
            }, 2000)

            return true
        }
        return false
    }

    private fun playClickSound() {
        // Plays at volume 1 on both channels, priority 0, no looping, normal rate.
        sp.play(soundId, 1F, 1F, 0, 0, 1F)
    }

    @OnClick(R.id.rate_us)
    fun rateUs() {
        // Opens the store page for this app's own package name.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
    }

    @OnClick(R.id.share)
    fun share(view: View) {
        shareText(view)
    }

    /**
     * Assigned in onCreate before any click handler or clock tick can read it.
     */
    private lateinit var mPresenter: MainPresenter

    private var isLocked = false
    /**
     * Set only by setFull. It gates the three face buttons and the interstitial setup in onCreate.
     */
    private var isFull = false

    private var mInterstitialAd: InterstitialAd? = null


    /**
     * Shows the interstitial if it finished loading earlier. onAdLoaded also shows it as soon as
     * loading ends.
     */
    override fun onResume() {
        super.onResume()
        if (mInterstitialAd?.isLoaded == true) {
            mInterstitialAd?.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        billingManager.bind(this)
        // Binds the @BindView fields and the click and long-click annotations. No view field may
        // be used before this line.
        ButterKnife.bind(this)

        // Each change starts or stops LockScreenService and saves the choice under IsLock.
        isLock.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    startService(Intent(this@MainActivity, LockScreenService::class.java))
                } else {
                    stopService(Intent(this@MainActivity, LockScreenService::class.java))
                }

                applicationContext
                        .getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                        .putBoolean("IsLock", isChecked).apply()
            }
        })

        // The listener is registered before the saved value is restored. Setting the box to
        // checked here therefore also starts the service.
        if (applicationContext
                .getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("IsLock", false)) {
            isLock.isChecked = true
        }


        // A stored IsFull flag unlocks the buttons and hides the purchase button without asking
        // billing again.
        if (applicationContext
                .getSharedPreferences("App", Context.MODE_PRIVATE).getBoolean("IsFull", false)) {
            setFull()
        }

        isLocked = false
        actionButton.text = "unlock buttons"
        // Starts buying the in-app product with id full; the outcome arrives in
        // onPurchaseFinished.
        actionButton.setOnClickListener {
            billingManager.purchase(this@MainActivity,
                    "full", KinAppProductType.INAPP)
        }

        mPresenter = MainPresenterImpl(applicationContext)
        mPresenter.attachView(this)
        // The indicators take the stored alarm state as soon as the presenter exists.
        changeAlarmState(mPresenter.getAlarmState())

        // An alarm launch sets both alarm flags and runs the outputs chosen by the alarm state.
        // For example, FULL runs signalAlarm and soundAlarm together, while a state with no branch
        // here runs no output but still sets the flags.
        if (intent.getBooleanExtra("Alarm", false)) {
            AlarmHandler.isAlarmOn = true
            isAlarmOn = true
            when (mPresenter.getAlarmState()) {
                Alarm.SIGNAL -> signalAlarm()
                Alarm.SOUND -> soundAlarm()
                Alarm.FULL -> {
                    signalAlarm()
                    soundAlarm()
                }
            }
        } else if (!isFull) {
            // Runs only for launches that are not alarms and while the full unlock is absent.
            // onAdLoaded shows the ad as soon as it arrives.
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
            mInterstitialAd?.adListener = object : AdListener() {
                override fun onAdClosed() {
                }

                override fun onAdFailedToLoad(p0: Int) {
                }

                override fun onAdLeftApplication() {
                }

                override fun onAdOpened() {
                }

                override fun onAdLoaded() {
                    mInterstitialAd?.show()
                }
            }
            mInterstitialAd?.loadAd(AdRequest.Builder().build())
        }

        // Up to five streams on the music stream. The click sound is loaded once here and reused
        // by every click.
        sp = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        soundId = sp.load(this, R.raw.watch_sound, 1)


        setDayOfWeek()
        setDayOfMonth()
        // The Handler is created on the main thread, so the clock runnable and its view writes run
        // there.
        timer = Handler()
        // Redraws and then re-posts itself, so the loop runs until its callbacks are removed.
        // stopTimer, showAlarm, showTimer and the long click each remove them.
        timerRunnable = Runnable {
            setTime()
            timer?.postDelayed(timerRunnable, delayTime.toLong())
        }
        timer?.post(timerRunnable)

        // Must exist before blink() runs, because each blink step returns at once while
        // blinkHandler is null.
        blinkHandler = Handler()

        blink()

        // The banner is requested on every create, unlike the interstitial.
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.w("@#$@#", "@#$@#1")
            }

            override fun onAdOpened() {
                Log.w("@#$@#", "@#$@#2")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.w("@#$@#", "@#$@#3")
            }

            override fun onAdLeftApplication() {
                Log.w("@#$@#", "@#$@#4")
            }

            override fun onAdClosed() {
                Log.w("@#$@#", "@#$@#5")
            }
        }
    }

    /**
     * Read by each blink step; while it is false, the divider is held hidden.
     */
    var showDivider = true
    /**
     * Each call starts a thread that sleeps one second and then posts back through a Handler made
     * on the calling thread. The posted runnable toggles the divider and calls blink() again on
     * that same thread, so the cycle repeats once per second and every new Handler stays on the
     * main looper. The cycle ends once onDestroy has dropped blinkHandler.
     */
    fun blink() {
        val handler = Handler()
        Thread(Runnable {
            Thread.sleep(1000)
            handler.post(runnable {
                if (blinkHandler == null) return@runnable
                if (showDivider && timeDivider.visibility != View.VISIBLE) {
                    timeDivider.visibility = View.VISIBLE
                } else {
                    timeDivider.visibility = View.INVISIBLE
                }
                blink()
            })
        }).start()
    }


    /**
     * Toggles the signal indicator every 500 ms. The first run is immediate, so the 40th toggle
     * lands at 39 × 500 = 19500 ms. After that nothing is posted. Forty is even, so the indicator
     * ends in the state it started in.
     */
    private fun signalAlarm() {
        var count = 0
        signalRunnable = Runnable {
            if (signalIndicator.visibility == View.VISIBLE) {
                signalIndicator.visibility = View.INVISIBLE
            } else {
                signalIndicator.visibility = View.VISIBLE
            }
            count++
            if (count < 40) {
                signalHandler?.postDelayed(signalRunnable, 500)
            }
        }
        signalHandler = Handler()
        signalHandler?.post(signalRunnable)
    }

    private fun soundAlarm() {
        // MediaPlayer.create returns a prepared player, so start can follow directly. Looping is
        // not set here.
        alarmSp = MediaPlayer.create(this, R.raw.alarm_sound)
        alarmSp?.start()
    }

    /**
     * Toggles the given view every 500 ms and re-posts itself through blinkHandler until
     * releaseBlink removes it or onDestroy drops the handler.
     */
    private fun setBlinkedView(view: View) {
        blinkRunnable = Runnable {
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.INVISIBLE
            } else {
                view.visibility = View.VISIBLE
            }
            blinkHandler?.postDelayed(blinkRunnable, 500)
        }
        blinkHandler?.post(blinkRunnable)
    }

    private fun setTime() {
        // Each field is formatted by Converter.getTimeString. The day labels change only on a tick
        // that draws exactly 00:00:00.
        with(mPresenter.getTime()) {
            hoursText.text = Converter.getTimeString(hour)
            minutesText.text = Converter.getTimeString(minute)
            secondsText.text = Converter.getTimeString(second)
            // At 00:00:00 the weekday and day-of-month labels are refreshed.
            if (hour == 0 && minute == 0 && second == 0) {
                setDayOfWeek()
                setDayOfMonth()
            }
        }
    }

    private fun setDayOfWeek() {
        // Skipped outside the default state, so the AL and ST labels stay in place.
        if (mPresenter.isDefault()) {
            dayOfWeek.text = Converter.getDayOfWeekString(mPresenter.getDayOfWeek())
        }
    }

    private fun setDayOfMonth() {
        dayOfMonth.text = mPresenter.getDayOfMonth().toString()
    }

    /**
     * In 12-hour mode the AM or PM text is read from the presenter only during this call; the
     * clock loop does not refresh it.
     */
    override fun setIs24(is24: Boolean) {
        if (is24) {
            hours24Text.visibility = View.VISIBLE
            pmText.visibility = View.INVISIBLE
        } else {
            hours24Text.visibility = View.INVISIBLE
            pmText.visibility = View.VISIBLE
            if (mPresenter.getIsPm()) {
                pmText.text = "PM"
            } else {
                pmText.text = "AM"
            }
        }
        is24H = is24
    }

    override fun onDestroy() {
        // Billing is unbound before the superclass teardown. Then the presenter is detached, the
        // clock and blink loops cancelled and the sounds released.
        billingManager.unbind()
        super.onDestroy()
        mPresenter.detachView()
        timer?.removeCallbacks(timerRunnable)
        // Setting the handler to null, rather than removing callbacks, is what ends blink(): its
        // next posted step sees null and returns.
        blinkHandler = null
        sp.release()
        alarmSp?.release()
    }

    /**
     * Wraps a lambda so that it receives its own Runnable as the argument. blink() uses this
     * wrapper, though its callback ignores the argument.
     */
    private fun runnable(callback: ((Runnable) -> Unit)): Runnable {
        return object : Runnable {
            override fun run() {
                callback.invoke(this)
            }
        }
    }

    /**
     * Shows a dialog with a single OK button. Every purchase outcome except SUCCESS uses it.
     */
    private fun displayPurchaseDialog(title: String, content: String) {
        MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .show()
    }

    override fun onBillingReady() {
        Log.e("On", "Billing Ready")
    }

    private fun setFull() {
        isFull = true
        actionButton.visibility = View.GONE
    }

    /**
     * SUCCESS and ALREADY_OWNED both store IsFull as true and unlock now. CANCEL stores false but
     * leaves the in-memory isFull unchanged. The two invalid results only show a dialog.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                applicationContext
                        .getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                        .putBoolean("IsFull", true).apply()
                setFull()
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                displayPurchaseDialog("Purchase already owned", "You already own this item. If you need to buy it again, consider consuming it first (you may need to restore your purchases before that)")
                applicationContext
                        .getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                        .putBoolean("IsFull", true).apply()
                setFull()
            }
            KinAppPurchaseResult.INVALID_PURCHASE -> displayPurchaseDialog("Error while buying item", "Purchase invalid")
            KinAppPurchaseResult.INVALID_SIGNATURE -> displayPurchaseDialog("Error while buying item", "Signature invalid")
            KinAppPurchaseResult.CANCEL -> {
                displayPurchaseDialog("Purchase canceled", "You have canceled your purchase")
                applicationContext
                        .getSharedPreferences("App", Context.MODE_PRIVATE).edit()
                        .putBoolean("IsFull", false).apply()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing manager gets the result first; the superclass sees it only when
        // verifyPurchase returns false.
        if (!billingManager.verifyPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Builds a plain-text send intent and lets the user pick the target app through a chooser.
     */
    fun shareText(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject/Title")
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Install and enjoy the legendary Casio F-91W on your mobile phone now\nhttps://play.google.com/store/apps/details?id=com.melroto.watchwidget")
        startActivity(Intent.createChooser(shareIntent, "Choose sharing method"))
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        return true
    }


    /**
     * The share menu item builds the same kind of intent as shareText, with a different subject
     * and chooser title. Any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject here")
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "Install and enjoy the legendary Casio F-91W on your mobile phone now\nhttps://play.google.com/store/apps/details?id=com.melroto.watchwidget")
                startActivity(Intent.createChooser(shareIntent, "Shearing Option"));
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
