/*
 * Robolectric tests of MainActivity, the watch face on screen. Three buttons move it between the
 * clock, the alarm ("AL") and the stopwatch ("ST"), pick and step alarm fields, start, split and
 * reset the stopwatch, and switch between 24-hour and AM/PM. The tests check the result both on
 * the views and on the process-wide TimeManager, where mode 0 is the clock and 1 the alarm. They
 * also cover the paid unlock through the billing answer, ads, the lock checkbox, rate and share,
 * and the stored preferences: "0" and "1" hold the alarm hour and minute, plus "alarmType",
 * "IsFull" and "IsLock".
 */
package com.melroto.watchwidget

import android.app.AlarmManager
import android.content.Intent
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.afollestad.materialdialogs.MaterialDialog
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.android.gms.ads.AdView
import com.melroto.watchwidget.R.id.bottom_left_button
import com.melroto.watchwidget.R.id.bottom_right_button
import com.melroto.watchwidget.R.id.top_left_button
import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.service.LockScreenService
import com.melroto.watchwidget.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Listed in Calendar.DAY_OF_WEEK order, Sunday = 1 through Saturday = 7, so index value − 1
     * gives the expected label.
     */
    private val weekdays = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")

    @Before
    fun setUp() = freshStart()

    /**
     * The buttons only act after the paid unlock, so most tests start here.
     */
    private fun unlocked() = startWatch().unlock()

    /**
     * Joins the weekday field and the three time fields with spaces, e.g. "AL 07 05 xx".
     */
    private fun MainActivity.face() = "${dayOfWeek.text} ${hoursText.text} ${minutesText.text} ${secondsText.text}"

    @Test
    fun startShowsTheClockAndTheStoredAlarmState() {
        // alarmType 2 is expected to show the alarm indicator and hide the signal indicator,
        // matching state 2 in the cycle test below.
        prefs().edit().putInt("alarmType", 2).commit()
        val watch = startWatch()
        val now = Calendar.getInstance()
        with(watch) {
            // The shown time is in seconds of the day. A difference of 86398 or more means the two
            // reads straddled midnight, e.g. shown 23:59:59 (86399) against real 00:00:00 (0).
            val shown = hoursText.text.toString().toInt() * 3600 +
                    minutesText.text.toString().toInt() * 60 + secondsText.text.toString().toInt()
            val real = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
            assertTrue(abs(real - shown) <= 2 || abs(real - shown) >= 86398)
            assertEquals(weekdays[now.get(Calendar.DAY_OF_WEEK) - 1], dayOfWeek.text.toString())
            assertEquals(now.get(Calendar.DAY_OF_MONTH).toString(), dayOfMonth.text.toString())
            assertEquals(VISIBLE, alarmIndicator.visibility)
            assertEquals(INVISIBLE, signalIndicator.visibility)
        }
    }

    @Test
    fun unpaidUnlockIsCanceledAndPaidUnlockWakesTheButtons() {
        // A cancelled purchase shows a dialog and writes IsFull false. Bottom-left then does
        // nothing, so TimeManager stays in mode 0.
        val watch = startWatch().unlock(KinAppPurchaseResult.CANCEL)
        assertEquals("Purchase canceled", (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text)
        assertFalse(prefs().getBoolean("IsFull", true))
        watch.press(bottom_left_button)
        assertEquals(0, TimeManager.init().state)

        // The default answer is SUCCESS. It stores IsFull, hides the action button and makes
        // bottom-left switch to the alarm face.
        watch.unlock()
        assertTrue(prefs().getBoolean("IsFull", false))
        assertEquals(GONE, watch.actionButton.visibility)
        watch.press(bottom_left_button)
        assertEquals("AL", watch.dayOfWeek.text.toString())
    }

    @Test
    fun alreadyOwnedUnlocksAndInvalidAnswersKeepTheFlag() {
        // INVALID_PURCHASE writes no IsFull key at all, while a cancel writes false.
        val watch = startWatch().unlock(KinAppPurchaseResult.INVALID_PURCHASE)
        assertFalse(prefs().contains("IsFull"))
        // ALREADY_OWNED counts as paid. A later INVALID_SIGNATURE answer must not clear the stored
        // flag.
        watch.unlock(KinAppPurchaseResult.ALREADY_OWNED)
        assertTrue(prefs().getBoolean("IsFull", false))
        assertEquals(GONE, watch.actionButton.visibility)
        watch.unlock(KinAppPurchaseResult.INVALID_SIGNATURE)
        assertTrue(prefs().getBoolean("IsFull", false))
    }

    @Test
    fun topLeftTogglesTheBacklight() {
        val watch = unlocked()
        // Each top-left press in clock mode flips the signal view between shown and hidden.
        watch.press(top_left_button)
        assertEquals(VISIBLE, watch.signal.visibility)
        watch.press(top_left_button)
        assertEquals(INVISIBLE, watch.signal.visibility)
    }

    @Test
    fun bottomLeftCyclesClockAlarmAndStopwatch() {
        // Stores the alarm time 07:05 under the hour key "0" and the minute key "1".
        prefs().edit().putInt("0", 7).putInt("1", 5).commit()
        val watch = unlocked()
        watch.press(bottom_left_button)
        // In alarm mode the seconds field is hidden, so its text is dropped before comparing.
        assertEquals("AL 07 05", watch.face().substringBeforeLast(' '))
        assertEquals(INVISIBLE, watch.secondsText.visibility)
        watch.press(bottom_left_button)
        // The stopwatch face begins at zero with all three fields shown.
        assertEquals("ST 00 00 00", watch.face())
        assertEquals(VISIBLE, watch.secondsText.visibility)
        watch.press(bottom_left_button)
        assertEquals(weekdays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], watch.dayOfWeek.text.toString())

        // A stopwatch left running on the way round does not count on the alarm time.
        for (button in listOf(bottom_left_button, bottom_left_button, bottom_right_button, bottom_left_button, bottom_left_button)) {
            watch.press(button)
        }
        // The loop goes to alarm, to stopwatch, starts the stopwatch, goes to clock, then back to
        // alarm. After 50 ms of stopwatch ticks, TimeManager.time must still hold 7, 5, 0.
        Thread.sleep(50)
        assertEquals(listOf(7, 5, 0), TimeManager.init().time.run { listOf(hour, minute, second) })
    }

    @Test
    fun alarmTimeIsPickedSteppedWithWrapAndSaved() {
        // 23:59 is chosen so each step wraps.
        prefs().edit().putInt("0", 23).putInt("1", 59).commit()
        val watch = unlocked()
        watch.press(bottom_left_button)
        // Top-left in alarm mode picks the hour field for editing, which is blinkedId 0.
        watch.press(top_left_button)
        assertEquals(0, TimeManager.init().blinkedId)
        watch.press(bottom_right_button)
        // The step runs off the main thread, so the test waits. 23 wraps to 00, and the new hour
        // is saved under "0".
        waitUntil { watch.hoursText.text.toString() == "00" }
        assertEquals(0, prefs().getInt("0", -1))
        watch.press(top_left_button)
        watch.press(bottom_right_button)
        // The next top-left moves editing to the minute. 59 wraps to 00 without carrying into the
        // hour, which stays 00.
        waitUntil { watch.minutesText.text.toString() == "00" }
        assertEquals(0, prefs().getInt("1", -1))
        assertEquals("00", watch.hoursText.text.toString())
        // A third top-left ends editing, which sets blinkedId to −1.
        watch.press(top_left_button)
        assertEquals(-1, TimeManager.init().blinkedId)
    }

    @Test
    fun bottomRightCyclesTheAlarmStateAndSchedulesTheAlarm() {
        prefs().edit().putInt("0", 6).putInt("1", 45).commit()
        val watch = unlocked()
        watch.press(bottom_left_button)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Each bottom-right press steps alarmType from 1 to 2 to 3 to 0. The indicators follow: 1
        // shows the signal, 2 shows the alarm, 3 shows both and 0 shows neither.
        for ((state, signal, alarm) in listOf(Triple(1, VISIBLE, INVISIBLE), Triple(2, INVISIBLE, VISIBLE),
                Triple(3, VISIBLE, VISIBLE), Triple(0, INVISIBLE, INVISIBLE))) {
            watch.press(bottom_right_button)
            assertEquals(state, prefs().getInt("alarmType", -1))
            assertEquals(signal, watch.signalIndicator.visibility)
            assertEquals(alarm, watch.alarmIndicator.visibility)
            if (state == 0) {
                assertTrue(alarms.scheduledAlarms.isEmpty())
            } else {
                // Exactly one alarm is pending after every step. Scheduling again replaces the
                // earlier one rather than adding another.
                assertEquals(1, alarms.scheduledAlarms.size)
                // The trigger time is read back in local time and must fall at the stored 06:45.
                val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms[0].triggerAtMs }
                assertEquals(listOf(6, 45), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
            }
        }
    }

    @Test
    fun firedAlarmOpensTheWatchThatSignalsUntilAButtonEndsIt() {
        // Bottom-left then bottom-right sets alarm state 1 and schedules the alarm.
        val watch = unlocked()
        watch.press(bottom_left_button)
        watch.press(bottom_right_button)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Firing delivers the scheduled PendingIntent. idle() runs it, and the test expects it to
        // start MainActivity with the "Alarm" extra.
        alarms.fireAlarm(alarms.scheduledAlarms[0])
        idle()
        val opened = shadowOf(watch).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getBooleanExtra("Alarm", false))

        val ringing = startWatch(opened)
        assertTrue(AlarmHandler.isAlarmOn)
        val before = ringing.signalIndicator.visibility
        // While ringing, the signal indicator blinks, so 500 ms of looper time must change its
        // visibility.
        idleFor(500)
        assertNotEquals(before, ringing.signalIndicator.visibility)
        // Bottom-right stops the ringing. The signal indicator settles visible, and the shared
        // TimeManager is still in mode 1, where the first watch left it.
        ringing.press(bottom_right_button)
        assertFalse(AlarmHandler.isAlarmOn)
        assertEquals(VISIBLE, ringing.signalIndicator.visibility)
        assertEquals(1, TimeManager.init().state)
    }

    @Test
    fun stopwatchStartsSplitsPausesAndResets() {
        // Two bottom-left presses open the stopwatch, and bottom-right starts it.
        val watch = unlocked()
        watch.press(bottom_left_button)
        watch.press(bottom_left_button)
        watch.press(bottom_right_button)
        waitUntil { watch.face() != "ST 00 00 00" }
        // Top-left splits: the face freezes while the stopwatch keeps counting, so 50 ms of ticks
        // leave the shown text as it was.
        watch.press(top_left_button)
        idleFor(20)
        val split = watch.face()
        Thread.sleep(50)
        idleFor(20)
        assertEquals(split, watch.face())
        // A second top-left resumes the live display.
        watch.press(top_left_button)
        waitUntil { watch.face() != split }
        watch.press(bottom_right_button)
        // After bottom-right pauses, the third field, which counts hundredths on the stopwatch,
        // must not move.
        val paused = TimeManager.init().time.second
        Thread.sleep(50)
        assertEquals(paused, TimeManager.init().time.second)
        // Top-left on a paused stopwatch resets it to zero.
        watch.press(top_left_button)
        assertEquals("ST 00 00 00", watch.face())
    }

    @Test
    fun bottomRightSwitchesBetween24HoursAndAmPm() {
        val watch = unlocked()
        // In clock mode, bottom-right switches between the 24-hour mark and the AM/PM mark. The
        // AM/PM mark follows Calendar.AM_PM.
        watch.press(bottom_right_button)
        assertEquals(INVISIBLE, watch.hours24Text.visibility)
        assertEquals(VISIBLE, watch.pmText.visibility)
        assertEquals(if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM) "PM" else "AM", watch.pmText.text)
        watch.press(bottom_right_button)
        assertEquals(VISIBLE, watch.hours24Text.visibility)
        assertEquals(INVISIBLE, watch.pmText.visibility)
    }

    @Test
    fun longPressShowsTheModelForTwoSeconds() {
        val watch = startWatch()
        // The long press must be consumed, shown by the true return. The three time fields then
        // show "CA", "51" and "0", and the weekday label is dropped by substringAfter.
        assertTrue(watch.findViewById<android.view.View>(bottom_right_button).performLongClick())
        assertEquals("CA 51 0", watch.face().substringAfter(' '))
        // After 2.1 s of looper time the face returns to the time, with the weekday shown again.
        idleFor(2100)
        assertNotEquals("CA", watch.hoursText.text.toString())
        assertEquals(VISIBLE, watch.dayOfWeek.visibility)
    }

    @Test
    fun closedWatchStopsBlinkingTheDivider() {
        // The watch is destroyed right after setup. Sleeping 1.1 s of real time and then idling
        // would run any divider blink still scheduled, which would flip its visibility.
        val watch = Robolectric.buildActivity(MainActivity::class.java).setup().destroy().get()
        val shown = watch.timeDivider.visibility
        Thread.sleep(1100)
        idle()
        assertEquals(shown, watch.timeDivider.visibility)
    }

    @Test
    fun lockCheckboxRunsTheLockServiceAndIsRestored() {
        val watch = startWatch()
        // Checking the box starts LockScreenService and stores IsLock true.
        click(watch.isLock)
        val started = shadowOf(watch).nextStartedService
        assertEquals(LockScreenService::class.java.name, started.component?.className)
        assertTrue(prefs().getBoolean("IsLock", false))
        // The service, started with the intent the watch sent, must run in the foreground with a
        // notification.
        val service = Robolectric.buildService(LockScreenService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // A new watch restores the checkbox from IsLock. Unchecking stops the service and stores
        // false.
        assertTrue(startWatch().isLock.isChecked)
        click(watch.isLock)
        assertEquals(LockScreenService::class.java.name, shadowOf(watch).nextStoppedService.component?.className)
        assertFalse(prefs().getBoolean("IsLock", true))
    }

    @Test
    fun rateAndShareOpenTheStoreAndAChooser() {
        val watch = startWatch()
        // Rate opens ACTION_VIEW on the app's own store page.
        watch.press(R.id.rate_us)
        val rate = shadowOf(watch).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.melroto.watchwidget", rate.dataString)
        // Share is triggered both as a view click and as an options-menu item. Each one starts a
        // chooser wrapping a text intent that links to the store page, so the loop below pops two.
        watch.press(R.id.share)
        shadowOf(watch).clickMenuItem(R.id.share)
        repeat(2) {
            val chooser = shadowOf(watch).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.melroto.watchwidget"))
        }
    }

    @Test
    fun unpaidStartSetsUpAdsAndPaidStartNoInterstitial() {
        // The interstitial is a private field, so it is read by reflection.
        fun interstitial(watch: MainActivity) =
                MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(watch)
        val unpaid = startWatch()
        // An unpaid start sets up the interstitial, and the banner carries the listed unit id.
        // After the paid unlock, a new watch sets up no interstitial.
        assertNotNull(interstitial(unpaid))
        assertEquals("YOUR_BANNER_AD_UNIT_ID", unpaid.findViewById<AdView>(R.id.adView).adUnitId)
        unpaid.unlock()
        assertNull(interstitial(startWatch()))
    }
}
