package com.melroto.watchwidget

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.SharedPreferencesManager
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.receiver.CustomPhoneStateListener
import com.melroto.watchwidget.view.main.MainActivity
import com.melroto.watchwidget.view.widget.WidgetProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Test helpers: a known start for the process-wide managers, and looper and click steps.

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs() = app.getSharedPreferences("App", Context.MODE_PRIVATE)

/** Drops the singletons, the widget's loop handler and static flags, as a new process would have them. */
fun freshStart() {
    TimeManager.init().releaseTime()
    for ((type, field) in listOf(TimeManager::class.java to "mTimeManager",
            AlarmHandler::class.java to "mAlarmHandler",
            SharedPreferencesManager::class.java to "mSharedPreferencesManager",
            WidgetProvider::class.java to "handler")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    AlarmHandler.isAlarmOn = false
    CustomPhoneStateListener.isCall = false
    KinAppManager.answer = KinAppPurchaseResult.CANCEL
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun click(view: View) {
    view.performClick()
    idle()
}

/** Lets other threads (Rx io, the stopwatch timer) work and runs what they post to the main looper. */
fun waitUntil(done: () -> Boolean) {
    repeat(300) {
        if (done()) return
        Thread.sleep(10)
        idleFor(10)
    }
    assertTrue(done())
}

fun startWatch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/** Presses "unlock buttons" with the billing answer a test chose. */
fun MainActivity.unlock(answer: KinAppPurchaseResult = KinAppPurchaseResult.SUCCESS) = apply {
    KinAppManager.answer = answer
    click(actionButton)
}

fun MainActivity.press(id: Int) = click(findViewById(id))
