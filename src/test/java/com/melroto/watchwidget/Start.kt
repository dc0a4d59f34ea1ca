package com.melroto.watchwidget

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app with Robolectric as its Android host and prints the watch face:
 * `mvn -B -q test -Dtest=Start`. A plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val watch = startWatch()
        idleFor(1000)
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
