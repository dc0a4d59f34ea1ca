/*
 * Keeps one process-wide alarm in the system AlarmManager that sends a broadcast to AlarmReceiver
 * at a stored hour and minute. Setting either the time or the mode reschedules it at once through
 * checkState. A mode other than Alarm.NONE books the next occurrence of that clock time: today if
 * it is still ahead, otherwise tomorrow. Alarm.NONE cancels the booking. Every booking reuses the
 * same PendingIntent, so a new one replaces the earlier one instead of adding a second alarm.
 */
package com.melroto.watchwidget.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melroto.watchwidget.model.Time;
import com.melroto.watchwidget.receiver.AlarmReceiver;
import com.melroto.watchwidget.utils.Constants;
import com.melroto.watchwidget.utils.Constants.Alarm;

import java.util.Calendar;

public class AlarmHandler{

    private static AlarmHandler mAlarmHandler;

    private int alarmState = Alarm.NONE;
    private Time time;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;

    public static boolean isAlarmOn = false;

    /**
     * Creates the single instance on first use. Only the context from that first call is used;
     * contexts passed to later calls are ignored.
     */
    public static AlarmHandler init(Context context){
        if(mAlarmHandler == null){
            mAlarmHandler = new AlarmHandler(context);
        }
        return mAlarmHandler;
    }

    private AlarmHandler(Context context){
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(Constants.Intent.ALARM, true);
        // Request code 0 with FLAG_UPDATE_CURRENT resolves this intent to one PendingIntent, which
        // is what lets the set calls and cancel all address the same alarm.
        mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setTime(Time time){
        this.time = time;
        checkState();
    }

    public Time getTime(){
        return time;
    }

    public int getAlarmState(){
        return alarmState;
    }

    public void setAlarmState(int mode){
        this.alarmState = mode;
        checkState();
    }

    /**
     * A mode other than NONE needs time to have been set first, because its hour and minute are
     * read here. Example: at 08:30 with time 07:00, today's 07:00:00 has passed, so the alarm goes
     * to 07:00 tomorrow; with time 09:15 it goes to 09:15 today.
     */
    private void checkState(){
        if(alarmState != Alarm.NONE){

            Log.e("Alarm", "started");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
            calendar.set(Calendar.MINUTE, time.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Only a strictly later moment counts as today, so a time equal to now, to the
            // millisecond, also moves to the next day.
            if(calendar.getTimeInMillis() > System.currentTimeMillis()) {
                Log.e(String.valueOf(calendar.getTimeInMillis()), String.valueOf(System.currentTimeMillis()));
                // From API 23 the alarm may fire during Doze. On API 19 to 22, setExact is used
                // because plain set is inexact from KitKat on. Older versions use set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                    } else {
                        mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                    }
                }
                Log.e("Alarm on", calendar.toString());
            } else {
                // Calendar is lenient by default, so going past the last day of the year rolls
                // over into January of the next year.
                calendar.set(Calendar.DAY_OF_YEAR, (calendar.get(Calendar.DAY_OF_YEAR))+1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                    } else {
                        mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
                    }
                }
            }
        } else {
            // Cancelling with the same PendingIntent removes any pending booking; if nothing is
            // booked, it has no effect.
            mAlarmManager.cancel(mPendingIntent);
        }
    }
}
