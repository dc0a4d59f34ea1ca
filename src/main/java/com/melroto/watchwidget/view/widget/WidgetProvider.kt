/*
 * Draws a digital watch face onto every placed home-screen widget and routes its button taps to a
 * WidgetPresenter. onUpdate creates the presenter and a SoundPool when missing, and on its first
 * call in a process starts one Handler loop. On each tick that loop asks the presenter for time,
 * date, alarm type, 12/24-hour mode and blink state. It renders each text piece to a bitmap in a
 * bundled font, wires click intents and pushes RemoteViews to all widget ids before rescheduling
 * itself. Button broadcasts come back through onReceive, which plays a click and calls the
 * presenter, while the open action starts MainActivity.
 */
package com.melroto.watchwidget.view.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.melroto.watchwidget.R
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.presenter.widget.WidgetPresenter
import com.melroto.watchwidget.presenter.widget.WidgetPresenterImpl
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.Event
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.utils.Converter
import com.melroto.watchwidget.view.main.MainActivity

class WidgetProvider : AppWidgetProvider(), WidgetView {

    private var isSignalActive = false
    /**
     * Holds the redraw loop, which only the instance that creates the shared handler sets. For the
     * loop's whole life it keeps that instance's presenter, blink flags and context.
     */
    private var runnable: Runnable? = null
    /**
     * Blink phase of the hour digits, inverted each time a widget is drawn in ALARM state with
     * hours selected; the minutes flag below works the same way.
     */
    private var isHoursVisible = true
    private var isMinutesVisible = true
    /**
     * Created in onUpdate or onReceive when missing, from the application context, with this
     * provider attached as its view; every read here falls back when it is null.
     */
    private var mPresenter : WidgetPresenter? = null
    private var soundId = 0
    /**
     * Built once per instance in onUpdate with the watch click sample, and soundId keeps the id
     * that load returned.
     */
    private var sp : SoundPool? = null

    companion object {
        // Kept for the process, as each update broadcast comes to a new instance of this provider.
        private var handler: Handler? = null
    }

    /**
     * While the loop already exists, later calls only make sure this instance has a presenter and
     * a SoundPool.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray ) {
        Log.e("On", "update")
        if (mPresenter == null) {
            mPresenter = WidgetPresenterImpl(context.applicationContext)
            mPresenter?.attachView(this)
        }
        if (sp == null) {
            // Allows five simultaneous streams on the music stream; SoundPool loads samples
            // asynchronously, so the sample may not be ready right after load returns.
            sp = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
            soundId = sp?.load (context, R.raw.watch_sound, 1) ?: 0
        }
        // The handler check keeps one redraw loop per process, so repeated onUpdate calls do not
        // start another.
        if (handler == null) {
            // A no-argument Handler binds to the calling thread's looper, which for a receiver
            // callback is the main thread, so every tick runs there.
            handler = Handler()
            // Redraws every widget, then reschedules itself
            runnable = object : Runnable {
                override fun run() {
                    // One loop serves every placed widget, so the ids are read on each tick.
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(
                            ComponentName(context, WidgetProvider::class.java))

                    for (appWidgetId in appWidgetIds) {

                        // Each widget gets a fresh RemoteViews on each tick, so every visibility,
                        // bitmap and click handler has to be set again here, and anything left out
                        // falls back to the layout.
                        val views = RemoteViews (
                                context.packageName,
                                R.layout.layout_widget
                        )

                        // Without a presenter, a default Time and day code 0 are used, and
                        // getDayOfWeekString turns 0, like any unknown code, into MO.
                        val time = mPresenter?.getTime() ?: Time ()
                        val dayOfWeekString = Converter.getDayOfWeekString(
                            mPresenter?.getDayOfWeek() ?: 0
                        )
                        // Two marks encode the alarm type: SIGNAL shows only the signal mark,
                        // SOUND only the alarm mark, FULL both and NONE neither, while a null type
                        // matches no branch and keeps the layout's defaults.
                        when (mPresenter?.alarmType()) {
                            Alarm.NONE -> {
                                views.setViewVisibility (R.id.alarm_indicator,
                                    View.INVISIBLE)
                                views.setViewVisibility (R.id.signal_indicator,
                                    View.INVISIBLE)
                            }

                            Alarm.SIGNAL -> {
                                views.setViewVisibility (R.id.alarm_indicator,
                                       View.INVISIBLE)
                                views.setViewVisibility (R.id.signal_indicator,
                                     View.VISIBLE)
                            }

                            Alarm.SOUND -> {
                                views.setViewVisibility (R.id.alarm_indicator,
                                      View.VISIBLE)
                                views.setViewVisibility (R.id.signal_indicator,
                                      View.INVISIBLE)
                            }

                            Alarm.FULL -> {
                                views.setViewVisibility (R.id.alarm_indicator,
                                     View.VISIBLE)
                                views.setViewVisibility (R.id.signal_indicator,
                                     View.VISIBLE)
                            }
                        }

                        // Each convertToImg call makes a small bitmap; the day label, for example,
                        // is drawn at size 40 in an 80x45 bitmap with its baseline 30 pixels down.
                        views.setImageViewBitmap(R.id.day_of_week, convertToImg(dayOfWeekString, context, 40f, 80, 45, 30f))
                        // In 24-hour mode the AM/PM bitmap is hidden and the 24H label shown; in
                        // 12-hour mode it is the reverse, with PM or AM picked from getIsPm.
                        if (mPresenter?.is24() == true) {
                            views.setViewVisibility(R.id.pm, View.INVISIBLE)
                            views.setViewVisibility(R.id.hours24, View.VISIBLE)
                        } else {
                            views.setViewVisibility(R.id.pm, View.VISIBLE)
                            if (mPresenter?.getIsPm() == true)
                                views.setImageViewBitmap(R.id.pm, convertToImg("PM", context, 32f, 56, 45, 30f))
                            else
                                views.setImageViewBitmap(R.id.pm, convertToImg("AM", context, 32f, 56, 45, 30f))
                            views.setViewVisibility(R.id.hours24, View.INVISIBLE)
                        }
                        // The 24H label is rendered on every tick even while hidden, so a mode
                        // switch needs no extra drawing.
                        views.setImageViewBitmap(R.id.hours24, convertToImg("24H", context,32f, 67, 45, 30f))
                        
                        // Both digit groups start visible, and the blink step below may hide one
                        // of them for this tick.
                        views.setViewVisibility(R.id.time_hours, View.VISIBLE)
                        views.setViewVisibility(R.id.time_minutes, View.VISIBLE)
                        // While setting the time, the selected unit blinks
                        if (mPresenter?.getState() == WatchState.ALARM) {
                            // Inverting the flag on each draw makes the selected unit show on one
                            // draw and vanish on the next, and any other blink id leaves both
                            // groups shown.
                            when (mPresenter?.getBlinkedId()) {
                                UnitId.HOURS -> {
                                    if (isHoursVisible) {
                                        views.setViewVisibility(R.id.time_hours, View.INVISIBLE)
                                        isHoursVisible = false
                                    } else {
                                        views.setViewVisibility(R.id.time_hours, View.VISIBLE)
                                        isHoursVisible = true
                                    }
                                }
                                UnitId.MINUTES -> {
                                    if (isMinutesVisible) {
                                        views.setViewVisibility(R.id.time_minutes, View.INVISIBLE)
                                        isMinutesVisible = false
                                    } else {
                                        views.setViewVisibility(R.id.time_minutes, View.VISIBLE)
                                        isMinutesVisible = true
                                    }
                                }
                            }
                        }
                        // The signal mark follows the shared TimeManager flag.
                        if (TimeManager.isSignalActive) {
                            views.setViewVisibility(
                                R.id.signal,
                                View.VISIBLE
                            )
                        } else {
                            views.setViewVisibility(
                                R.id.signal,
                                View.INVISIBLE
                            )
                        }
                        views.setImageViewBitmap(R.id.day_of_month, convertToImg(mPresenter?.getDayOfMonth().toString(), context,
                                40f, 109, 45, 30f))
                        // The hourly chime plays only for alarm types 2 and 3. isHour() is true for
                        // one poll an hour, so it starts once however many widgets there are. Each
                        // player is released when it has played.
                        if (mPresenter?.isHour() == true) {
                            if (mPresenter?.alarmType() == Alarm.SOUND) {
                                MediaPlayer.create(
                                    context,
                                    R.raw.hourly_chim
                                ).apply { setOnCompletionListener { it.release() } }.start()
                            } else if (mPresenter?.alarmType() == Alarm.FULL) {
                                MediaPlayer.create(context, R.raw.hourly_chim)
                                        .apply { setOnCompletionListener { it.release() } }.start()
                            }
                        }
                        // Hours and minutes use size 85 in 80x100 bitmaps with the default
                        // baseline of 60, and getTimeString pads single digits, so hour 9 is drawn
                        // as "09".
                        views.setImageViewBitmap(R.id.time_hours, convertToImg(Converter.getTimeString(time.hour),
                                context, 85f, 80, 100))
                        views.setImageViewBitmap(R.id.time_minutes, convertToImg(Converter.getTimeString(time.minute),
                                context, 85f, 80, 100))
                        // The colon gets a narrower 27-pixel bitmap, and the seconds use the
                        // smaller size 60 in the same 80x100 box.
                        views.setImageViewBitmap(R.id.time_divider, convertToImg(":",
                                context, 85f, 27, 100))
                        views.setImageViewBitmap(R.id.time_seconds, convertToImg(Converter.getTimeString(time.second),
                                context, 60f, 80, 100))
                        // The seconds are hidden while the alarm is being set and shown otherwise.
                        if (mPresenter?.getState() == WatchState.ALARM) {
                            views.setViewVisibility(R.id.time_seconds, View.INVISIBLE)
                        } else {
                            views.setViewVisibility(R.id.time_seconds, View.VISIBLE)
                        }
                        // The three corner buttons get click intents only when the App preference
                        // IsFull is true; otherwise only the whole-widget tap below is wired in
                        // this update.
                        if (context.applicationContext.getSharedPreferences("App",
                                Context.MODE_PRIVATE).getBoolean("IsFull", false)) {
                            views.setOnClickPendingIntent(R.id.top_left_button,
                                    getPendingSelfIntent(context, Event.TOP_LEFT.toString()))
                            views.setOnClickPendingIntent(R.id.bottom_left_button,
                                    getPendingSelfIntent(context, Event.BOTTOM_LEFT.toString()))
                            views.setOnClickPendingIntent(R.id.bottom_right_button,
                                    getPendingSelfIntent(context, Event.BOTTOM_RIGHT.toString()))
                        }
                        // Tapping the widget broadcasts the open action back to this provider with
                        // the id list, and FLAG_UPDATE_CURRENT replaces the extras of any matching
                        // PendingIntent that already exists.
                        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getBroadcast(
                                context,
                                0,
                                Intent(
                                        context,
                                        WidgetProvider::class.java
                                )
                                        .setAction("open")
                                .putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                appWidgetIds
                        ),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        ))

                        // updateAppWidget replaces the widget's whole previous RemoteViews with
                        // this one.
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                    // The next tick comes after the presenter's delay in milliseconds, or after
                    // 500 ms when there is no presenter.
                    handler?.postDelayed(this, mPresenter?.getDelay()?.toLong() ?: 500)
                }
            }
            // The first tick runs as soon as the main looper reaches it, with no delay.
            handler?.post(runnable)
        }
    }

    /**
     * Implements WidgetView by inverting this instance's flag.
     */
    override fun changeIsSignalActive() {
        isSignalActive = !isSignalActive
    }

    /**
     * Builds an explicit broadcast to this provider that carries the button's action. All three
     * buttons share request code 0, yet they stay separate PendingIntents because the action takes
     * part in intent matching.
     */
    private fun getPendingSelfIntent(
        context: Context?,
        action: String?
    ): PendingIntent {
        val intent = Intent(
            context,
            javaClass
        )
        intent.action = action

        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            0
        )
    }

    /**
     * Button actions are handled here and return early, so they never reach AppWidgetProvider's
     * dispatch. Any other action, such as a widget update, falls through to super, which calls
     * onUpdate on this same instance.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Creating the presenter first lets the dispatched onUpdate reuse it instead of building
        // another.
        if (mPresenter == null) {
            mPresenter = WidgetPresenterImpl(context.applicationContext)
            mPresenter?.attachView(this)
        }
        Log.e("On", "receive")
        when (intent.action) {
            Event.TOP_LEFT.toString() -> {
                playClickSound(context)
                // In DEFAULT state the top-left button only plays the click; in any other state it
                // reaches the presenter.
                if (mPresenter?.getState() == WatchState.DEFAULT) {
                    return
                }
                mPresenter?.onTopLeftClick()
                return
            }

            Event.BOTTOM_LEFT.toString() -> {
                Log.e("Bottom", "left")
                Log.e("Is null", (sp == null).toString())
                playClickSound(context)
                mPresenter?.onBottomLeftClick()
                return
            }

            Event.BOTTOM_RIGHT.toString() -> {
                playClickSound(context)
                mPresenter?.onBottomRightClick()
                return
            }

            "open" -> {
                // A receiver context has no task, so the activity start needs
                // FLAG_ACTIVITY_NEW_TASK.
                val i = Intent(context, MainActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
                return
            }
        }
        super.onReceive(context, intent)
    }

    private fun playClickSound (context: Context) {
        // A new player is created for every click and released when it has played.
        val player : MediaPlayer = MediaPlayer.create(context, R.raw.watch_sound)
        player.setOnCompletionListener { it.release() }
        player.start()
    }

    private fun runnable(body: (Runnable) -> Unit) = object : Runnable {
        override fun run() {
            body(this)
        }
    }

    /**
     * Draws the text in black, in the bundled digital font, onto a new transparent ARGB_4444
     * bitmap of the given size, starting at x 0 with its baseline at verticalPadding, and glyphs
     * past the bitmap's edges are clipped. For example, "24H" at size 32 lands in a 67x45 bitmap
     * with its baseline at 30.
     */
    private fun convertToImg(text : String, context: Context, textSize : Float, width : Int, height : Int, verticalPadding : Float = 60f) : Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        // The typeface is loaded from the assets anew on each call.
        val typeface  = Typeface.createFromAsset(context.assets, "fonts/digital-7 (mono italic).ttf")
        val paint = Paint ()
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        paint.typeface = typeface
        paint.color = Color.BLACK
        paint.textSize = textSize
        canvas.drawText(text, 0.0f, verticalPadding, paint)
        return bitmap
    }
}
