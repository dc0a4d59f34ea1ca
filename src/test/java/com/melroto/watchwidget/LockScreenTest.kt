/*
 * Robolectric tests of the lock screen. They check three things: LockScreenService answers
 * screen-off and boot broadcasts by starting LockActivity, LockActivity stays open until unlocked
 * or until a call is picked up, and a phone-state broadcast keeps CustomPhoneStateListener.isCall
 * current. Each test starts from freshStart(), so static flags such as isCall and
 * AlarmHandler.isAlarmOn set by one test do not change the next. The broadcast helper pops the
 * queue of started activities, so each check sees only the start caused by that one broadcast.
 */
package com.melroto.watchwidget

import android.app.Service
import android.content.Intent
import android.telephony.TelephonyManager
import com.melroto.watchwidget.receiver.CustomPhoneStateListener
import com.melroto.watchwidget.receiver.PhoneStateBroadcastReceiver
import com.melroto.watchwidget.service.LockScreenService
import com.melroto.watchwidget.view.main.LockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {

    @Before
    fun setUp() = freshStart()

    /**
     * A getter, so every use reads the shadow of the current application's TelephonyManager. Its
     * setCallState passes the new state to the registered listeners, which is what the call checks
     * below depend on.
     */
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java))

    /**
     * Returns null when the broadcast started no activity. Because nextStartedActivity removes
     * what it returns, a start left over from one call is never seen by a later one.
     */
    private fun broadcast(action: String): Intent? {
        app.sendBroadcast(Intent(action))
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun screenOffStartsTheLockScreenUnlessAnAlarmRingsOrACallIsOn() {
        // The service has to be created and started before the first broadcast, because the test
        // expects it to be the one that reacts to screen-off.
        Robolectric.buildService(LockScreenService::class.java, Intent()).create().startCommand(0, 1)
        // The !! makes the test fail at once if screen-off started no activity.
        val lock = broadcast(Intent.ACTION_SCREEN_OFF)!!
        assertEquals(LockActivity::class.java.name, lock.component?.className)
        assertTrue(lock.getBooleanExtra("Lock", false))
        // A boot-completed broadcast is expected to open LockActivity as well.
        assertEquals(LockActivity::class.java.name, broadcast(Intent.ACTION_BOOT_COMPLETED)?.component?.className)

        // A watch opened with the "Alarm" extra rings. While it rings, screen-off must start
        // nothing.
        val ringing = startWatch(Intent().putExtra("Alarm", true))
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF))
        // After the paid unlock, a button press on the ringing watch ends the alarm, and
        // screen-off locks again.
        ringing.unlock().press(R.id.bottom_left_button)
        assertEquals(LockActivity::class.java.name, broadcast(Intent.ACTION_SCREEN_OFF)?.component?.className)

        // Calling the listener directly with RINGING marks a call as on, and with it the lock
        // screen is held back.
        CustomPhoneStateListener(app).onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "")
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF))

        // The system restarts a killed sticky service with a null intent.
        val restarted: Service = Robolectric.buildService(LockScreenService::class.java).create().get()
        // Beyond returning START_STICKY, the restarted service must handle the null intent without
        // throwing.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 2))
    }

    @Test
    fun lockScreenHoldsUntilUnlockOrACall() {
        // setup() runs the activity through create, start and resume, as a shown screen would be.
        val lock = Robolectric.buildActivity(LockActivity::class.java).setup().get()
        // Back is ignored, so the lock screen cannot be closed that way.
        lock.onBackPressed()
        assertFalse(lock.isFinishing)
        assertEquals("Unlock", lock.actionButton.text.toString())
        click(lock.actionButton)
        assertTrue(lock.isFinishing)

        // This activity is destroyed before the call-state changes. If its listener were still
        // registered, OFFHOOK would finish it and the check at 132 would fail.
        val closed = Robolectric.buildActivity(LockActivity::class.java).setup().destroy().get()
        val called = Robolectric.buildActivity(LockActivity::class.java).setup().get()
        // RINGING alone keeps the lock screen open. Only OFFHOOK, a call that has been picked up,
        // finishes it.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(called.isFinishing)
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertTrue(called.isFinishing)
        assertFalse(closed.isFinishing)
    }

    @Test
    fun lockScreenTurnsTheDateAtMidnight() {
        val day = 86_400_000L
        // start is read only once. Example for the offset below: if start is 10:00:00.000 UTC, the
        // offset is day minus 700 minus 36,000,000, which is 50,399,300. That is more than half a
        // day, so one day is taken off and it becomes −36,000,700 ms. Local time is then
        // 23:59:59.300 of the previous day.
        val start = System.currentTimeMillis()
        // The zone offset, within half a day, that puts the clock at 23:59:59.3 at start
        val eve = Math.floorMod(day - 700 - start, day).let { if (it > day / 2) it - day else it }
        val real = TimeZone.getDefault()
        try {
            // The activity is opened one hour earlier, at 22:59:59.3, so its first draw shows
            // today's date however slow setup is.
            TimeZone.setDefault(SimpleTimeZone((eve - 3_600_000).toInt(), "eleven"))
            val lock = Robolectric.buildActivity(LockActivity::class.java).setup().get()
            // Taking off the time setup used puts the local clock at 23:59:59.3 again now. The
            // activity must pick up this zone and turn the date about 0.7 s later.
            TimeZone.setDefault(SimpleTimeZone((eve - (System.currentTimeMillis() - start)).toInt(), "midnight"))
            // tomorrow is worked out in the new zone, just before midnight.
            val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_MONTH)
            assertNotEquals(tomorrow.toString(), lock.dayOfMonth.text.toString())
            // waitUntil sleeps 10 ms and idles 10 ms per round for up to 300 rounds. That is about
            // 3 s of real time, enough to get past midnight.
            waitUntil { lock.dayOfMonth.text.toString() == tomorrow.toString() }
        } finally {
            // The default zone is put back even when an assertion fails, so later tests read real
            // local time.
            TimeZone.setDefault(real)
        }
    }

    @Test
    fun phoneStateBroadcastTracksTheCall() {
        // Receiving the broadcast is expected to register the listener. From then on, each
        // setCallState reaches it: IDLE clears isCall, and RINGING or OFFHOOK set it.
        PhoneStateBroadcastReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        for ((state, isCall) in listOf(TelephonyManager.CALL_STATE_RINGING to true,
                TelephonyManager.CALL_STATE_IDLE to false, TelephonyManager.CALL_STATE_OFFHOOK to true)) {
            telephony.setCallState(state)
            assertEquals(isCall, CustomPhoneStateListener.isCall)
        }
    }
}
