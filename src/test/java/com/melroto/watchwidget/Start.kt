package com.melroto.watchwidget

import android.os.Looper
import android.view.View
import com.melroto.watchwidget.view.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app with Robolectric as its Android host and prints the watch face:
 * `mvn -B -q test -Dtest=Start`. A plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val watch = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fun shown(view: View) = if (view.visibility == View.VISIBLE) "on" else "off"
        with(watch) {
            println("""
                |${dayOfWeek.text} ${dayOfMonth.text}   ${if (shown(hours24Text) == "on") "24H" else pmText.text}
                |${hoursText.text}:${minutesText.text} ${secondsText.text}
                |signal indicator ${shown(signalIndicator)}, alarm indicator ${shown(alarmIndicator)}
                |""".trimMargin())
        }
    }
}
