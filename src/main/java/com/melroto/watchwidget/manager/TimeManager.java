/*
 * Singleton source of the time the watch shows, chosen by a WatchState mode. In DEFAULT it reads
 * the live clock in 12- or 24-hour form. In ALARM and TIMER it returns a stored Time instead. The
 * UI edits that Time one unit at a time through blinkedId and increaseTimerTime, or a background
 * java.util.Timer advances it every 10 ms. Splitting freezes a copy for display while counting
 * goes on. Pausing stops the Timer but keeps the count, and releaseTime drops the count so the
 * next start begins at 0:00:00.
 */
package com.melroto.watchwidget.manager;

import android.util.Log;

import com.melroto.watchwidget.model.Time;
import com.melroto.watchwidget.utils.Constants.UnitId;
import com.melroto.watchwidget.utils.Constants.WatchState;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimeManager {

    private static TimeManager mTimeManager;

    private int state = WatchState.DEFAULT;
    private Time time;
    private Timer timer;
    private boolean isTimerStarted;

    public boolean isTimerSplited = false;
    private Time splitedTime = null;
    private int lastHour = -1;
    private boolean is24 = true;
    private int blinkedId = UnitId.NONE;
    public static boolean isSignalActive = false;

    public static TimeManager init(){
        if(mTimeManager == null){
            mTimeManager = new TimeManager();
        }
        return mTimeManager;
    }

    private TimeManager(){
    }

    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }

    /**
     * Outside DEFAULT this returns the shared Time object itself, not a copy. That object is null
     * until setTime or startTimer has set it. In TIMER mode with a split active, it returns the
     * frozen copy instead.
     */
    public Time getTime(){
        Calendar calendar = Calendar.getInstance();
        if(state != WatchState.DEFAULT)
             if(state == WatchState.TIMER && isTimerSplited) {
                 Log.e("Splited time", "returned");
                 return splitedTime;
             } else {
                 Log.e("Common time", "returned");
                 return time;
        } else{
         // With is24 false, HOUR runs from 0 to 11, so noon and midnight show as 0.
         return new Time(calendar.get(is24? Calendar.HOUR_OF_DAY: Calendar.HOUR),
                 calendar.get(Calendar.MINUTE),
                 calendar.get(Calendar.SECOND));
        }
    }

    public int getDayOfWeek(){
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public int getDayOfMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A paused count resumes from its current value, because time is only created anew when it is
     * null.
     */
    public void startTimer(){
        isTimerStarted = true;
        if(time == null){
            time = new Time(0, 0, 0);
        }
        // The task counts the Time it was started with, so an alarm time set later is not counted.
        final Time running = time;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (running) {
                    running.inc();
                }
            }
        }, 0, 10);
    }

    public void pauseTimer(){
        isTimerStarted = false;
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Needs a non-null time, so startTimer or setTime must be called first.
     */
    public void splitTimer(){
        isTimerSplited = true;
        // A copy, so the display freezes while the running time keeps counting. The lock keeps the
        // Timer thread from changing a field halfway through the copy.
        synchronized (time) {
            splitedTime = new Time(time.getHour(), time.getMinute(), time.getSecond());
        }
        Log.e("Timer splited", "on");
    }

    public void unSplitTimer(){
        isTimerSplited = false;
        splitedTime = null;
        Log.e("Timer splited", "off");
    }

    public void releaseTime(){
        isTimerStarted = false;
        if(timer != null) {
            timer.cancel();
        }
        // Clearing time is what makes the next startTimer begin from zero.
        time = null;
    }

    public boolean isTimerStarted(){
        return isTimerStarted;
    }

    public void setIs24(boolean is24){
        this.is24 = is24;
    }

    public boolean getIs24(){
        return this.is24;
    }

    public void setBlinkedId(int blinkedId){
        this.blinkedId = blinkedId;
    }

    public int getBlinkedId(){
        return blinkedId;
    }

    /**
     * Resets which unit is being edited, so increaseTimerTime changes nothing until setBlinkedId
     * picks a unit again.
     */
    public void initAlarm(){
        blinkedId = UnitId.NONE;
    }

    public void setTime(Time time){
        this.time = time;
    }

    /**
     * Steps only the unit selected by blinkedId, wrapping hour 23 to 0 and minute 59 to 0; with
     * NONE, time is emitted unchanged. It changes the shared time in place and wraps that same
     * object in a one-item Observable.
     */
    public Observable<Time> increaseTimerTime(){
        switch (blinkedId){
            case UnitId.HOURS:
                time.setHour(time.getHour()<23?time.getHour()+1:0);
                break;
            case UnitId.MINUTES:
                time.setMinute(time.getMinute()<59?time.getMinute()+1:0);
                break;
        }
        return Observable.just(time);
    }

    public boolean getIsPm(){
        return Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM;
    }

    public boolean isHour(){
        Calendar calendar = Calendar.getInstance();
        Time mTime = new Time(calendar.get(is24?Calendar.HOUR_OF_DAY: Calendar.HOUR),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));

        // lastHour stops repeat hits when this is polled several times within the same second. At
        // 14:00:00 the first call stores 14 and returns true; a second call in that second returns
        // false. Its starting value of -1 lets the first top of the hour count.
        if(mTime.getMinute() == 0 && mTime.getSecond() == 0 && mTime.getHour() != lastHour){
            lastHour = mTime.getHour();
            return true;
        }
        return false;
    }

}
