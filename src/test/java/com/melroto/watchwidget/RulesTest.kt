/*
 * Checks the rules behind the face without driving the screen. Converter zero-pads numbers and
 * turns day codes into labels, Time.inc carries stopwatch ticks, and increaseTimerTime leaves the
 * time alone when no field is picked. AlarmHandler schedules the next matching minute, and
 * WidgetPresenterImpl reports the day code and redraw delay for each TimeManager mode.
 */
package com.melroto.watchwidget

import android.app.AlarmManager
import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.presenter.widget.WidgetPresenterImpl
import com.melroto.watchwidget.utils.Constants.Alarm
import com.melroto.watchwidget.utils.Constants.UnitId
import com.melroto.watchwidget.utils.Constants.WatchState
import com.melroto.watchwidget.utils.Converter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun converterPadsAndNamesDays() {
        assertEquals(listOf("00", "07", "12"), listOf(0, 7, 12).map { Converter.getTimeString(it) })
        // Calendar.SUNDAY (1) gives SU and SATURDAY (7) gives SA. The mode codes 998 and 999 give
        // AL and ST, and 0 is expected to give MO.
        assertEquals(listOf("SU", "SA", "AL", "ST", "MO"),
                listOf(Calendar.SUNDAY, Calendar.SATURDAY, 998, 999, 0).map { Converter.getDayOfWeekString(it) })
    }

    @Test
    fun timeIncCarriesHundredthsIntoSecondsAndSecondsIntoTheFirstField() {
        // Applies one tick and reads back all three fields.
        fun inc(time: Time) = time.apply { inc() }.let { listOf(it.hour, it.minute, it.second) }
        assertEquals(listOf(0, 0, 42), inc(Time(0, 0, 41)))
        // 99 hundredths carry into a second: (0,0,99) becomes (0,1,0). With 59 seconds, the carry
        // goes on into the first field: (0,59,99) becomes (1,0,0).
        assertEquals(listOf(0, 1, 0), inc(Time(0, 0, 99)))
        assertEquals(listOf(1, 0, 0), inc(Time(0, 59, 99)))
    }

    @Test
    fun increaseTimerTimeChangesNothingWithNoUnitPicked() {
        // With no field picked, stepping must emit 23:59 unchanged rather than wrap either field.
        val watch = TimeManager.init()
        watch.time = Time(23, 59, 0)
        watch.blinkedId = UnitId.NONE
        val time = watch.increaseTimerTime().blockingFirst()
        assertEquals(listOf(23, 59), listOf(time.hour, time.minute))
    }

    @Test
    fun alarmIsArmedTodayIfLaterElseTomorrowAndCancelledAtNone() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Setting time and alarmState on the handler is what schedules the alarm. The assertion
        // reads the pending alarms right after those assignments.
        val handler = AlarmHandler.init(app)
        // −2 is a minute already past and +2 a minute still to come. Seconds and milliseconds are
        // zeroed because the alarm is set to the start of a minute.
        for (minutes in listOf(-2, 2)) {
            val at = Calendar.getInstance().apply {
                add(Calendar.MINUTE, minutes)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            handler.time = Time(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0)
            handler.alarmState = Alarm.SOUND
            // A minute that has passed is rung tomorrow; a later one today.
            if (minutes < 0) at.add(Calendar.DAY_OF_YEAR, 1)
            // Equality with a one-item list also shows that the second pass replaced the first
            // alarm instead of adding to it.
            assertEquals(listOf(at.timeInMillis), alarms.scheduledAlarms.map { it.triggerAtMs })
        }
        // Setting state NONE must leave no alarm pending.
        handler.alarmState = Alarm.NONE
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun widgetPresenterReportsModeDayCodesAndDelays() {
        // The presenter reads the shared TimeManager, so changing the mode on it changes what the
        // presenter reports.
        val presenter = WidgetPresenterImpl(app)
        val watch = TimeManager.init()
        // Clock mode reports the real Calendar weekday and a 500 ms redraw. ALARM reports 998 and
        // TIMER reports 999, still at 500 ms.
        assertEquals(listOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 500),
                listOf(presenter.getDayOfWeek(), presenter.getDelay()))
        watch.state = WatchState.ALARM
        assertEquals(listOf(998, 500), listOf(presenter.getDayOfWeek(), presenter.getDelay()))
        watch.state = WatchState.TIMER
        assertEquals(listOf(999, 500), listOf(presenter.getDayOfWeek(), presenter.getDelay()))
        // A running stopwatch redraws every 10 ms, one tick per hundredth.
        watch.startTimer()
        assertEquals(10, presenter.getDelay())
        // Pausing stops the stopwatch so it does not keep counting into later tests.
        watch.pauseTimer()
    }
}
