/*
 * Robolectric tests of the home-screen widget. They create widgets through the shadow
 * AppWidgetManager and read each one's inflated view. Redrawing is checked by drawable identity:
 * after 500 ms of looper time every widget must hold new images, and a second widget must not add
 * another pending message. The widget buttons work only after the paid unlock made in
 * MainActivity, and they drive the same TimeManager and preferences as the app.
 */
package com.melroto.watchwidget

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.melroto.watchwidget.R.id.bottom_left_button
import com.melroto.watchwidget.R.id.bottom_right_button
import com.melroto.watchwidget.R.id.top_left_button
import com.melroto.watchwidget.manager.TimeManager
import com.melroto.watchwidget.view.main.MainActivity
import com.melroto.watchwidget.view.widget.WidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedMessageQueue

@RunWith(RobolectricTestRunner::class)
class WidgetProviderTest {

    @Before
    fun setUp() = freshStart()

    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * createWidget runs the provider's update. idle() then runs what the provider posted before
     * the view is read back.
     */
    private fun newWidget(): View {
        val id = widgets.createWidget(WidgetProvider::class.java, R.layout.layout_widget)
        idle()
        return widgets.getViewFor(id)
    }

    private fun View.image(id: Int) = findViewById<ImageView>(id)

    @Test
    fun widgetDrawsTheFaceRedrawsAndOpensTheWatch() {
        // alarmType 2 is expected to show only the alarm indicator on the widget as well.
        prefs().edit().putInt("alarmType", 2).commit()
        startWatch()
        val face = newWidget()
        // A later redraw is detected by identity: a new drawable object must replace this one.
        val hours = face.image(R.id.time_hours).drawable
        assertNotNull(hours)
        assertEquals(View.VISIBLE, face.image(R.id.hours24).visibility)
        assertEquals(View.INVISIBLE, face.image(R.id.pm).visibility)
        assertEquals(View.VISIBLE, face.image(R.id.alarm_indicator).visibility)
        assertEquals(View.INVISIBLE, face.image(R.id.signal_indicator).visibility)
        idleFor(500)
        assertNotSame(hours, face.image(R.id.time_hours).drawable)

        // Clicking the widget face opens MainActivity.
        click(face)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun oneRedrawLoopServesEveryWidget() {
        // The main looper's queue size is read before and after the second widget. It must stay
        // equal, so the second widget adds no redraw loop of its own.
        val queue = Shadow.extract<ShadowPausedMessageQueue>(Looper.getMainLooper().queue)
        val first = newWidget()
        val pending = queue.internalGetSize()
        val second = newWidget()
        assertEquals(pending, queue.internalGetSize())
        val faces = listOf(first, second)
        val drawn = faces.map { it.image(R.id.time_hours).drawable }
        idleFor(500)
        // The one loop must still redraw both widgets within 500 ms.
        faces.zip(drawn).forEach { (face, before) -> assertNotSame(before, face.image(R.id.time_hours).drawable) }
    }

    @Test
    fun widgetButtonsWorkOnlyAfterThePaidUnlock() {
        // Any media the widget buttons load gets blank media info, so the shadow MediaPlayer can
        // prepare it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val face = newWidget()
        // Before the unlock, the buttons have no click listeners.
        assertFalse(face.findViewById<View>(top_left_button).hasOnClickListeners())
        startWatch().unlock()
        // The unlock happens in the app. The next redraw, within 500 ms, is expected to attach the
        // widget's listeners.
        idleFor(500)
        fun press(id: Int) = click(face.findViewById(id))
        val watch = TimeManager.init()
        // Bottom-left moves to alarm mode (1), and top-left picks the hour (blinkedId 0).
        press(bottom_left_button)
        assertEquals(1, watch.state)
        press(top_left_button)
        assertEquals(0, watch.blinkedId)
        press(bottom_right_button)
        // Bottom-right steps the alarm hour from 0 to 1 off the main thread, so the test waits for
        // key "0" to read 1.
        waitUntil { prefs().getInt("0", -1) == 1 }
        // Bottom-left goes on to the stopwatch, which bottom-right starts and top-left splits.
        press(bottom_left_button)
        press(bottom_right_button)
        assertTrue(watch.isTimerStarted)
        press(top_left_button)
        assertTrue(watch.isTimerSplited)
        // Bottom-right pauses. Bottom-left then returns to the clock, mode 0, with the stopwatch
        // no longer started.
        press(bottom_right_button)
        press(bottom_left_button)
        assertFalse(watch.isTimerStarted)
        assertEquals(0, watch.state)
    }
}
