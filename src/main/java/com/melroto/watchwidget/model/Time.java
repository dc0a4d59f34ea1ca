package com.melroto.watchwidget.model;

/**
 * The three fields the watch face shows. On the clock and the alarm they are hour, minute and
 * second; on the stopwatch inc() counts hundredths in the third field.
 */
public class Time {

    private int hour;
    private int minute;
    private int second;

    public Time(){
    }

    public Time(int hour, int minute, int second){
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour(){
        return hour;
    }

    public void setHour(int hour){
        this.hour = hour;
    }

    public int getMinute(){
        return minute;
    }

    public void setMinute(int minute){
        this.minute = minute;
    }

    public int getSecond(){
        return second;
    }

    /**
     * One stopwatch tick of 10 ms: hundredths 0..99 carry into seconds 0..59, which carry into
     * minutes in the first field.
     */
    public void inc(){
        if(++second > 99){
            second = 0;
            if(++minute > 59){
                minute = 0;
                hour++;
            }
        }
    }
}
