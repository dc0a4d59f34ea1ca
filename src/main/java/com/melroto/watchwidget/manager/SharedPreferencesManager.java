/*
 * Singleton wrapper over the private "App" preferences file that stores the alarm hour, minute and
 * mode as ints. Writes use apply, so new values are visible in memory at once and reach disk
 * later.
 */
package com.melroto.watchwidget.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melroto.watchwidget.model.Time;
import com.melroto.watchwidget.utils.Constants;
import com.melroto.watchwidget.utils.Constants.UnitId;

public class SharedPreferencesManager {

    private static final String APP = "App";

    private static SharedPreferencesManager mSharedPreferencesManager;

    private SharedPreferences mSharedPreferences;

    /**
     * Only the context from the first call chooses the preferences file; contexts passed to later
     * calls are ignored.
     */
    public static SharedPreferencesManager init(Context context){
        if(mSharedPreferencesManager == null){
            mSharedPreferencesManager = new SharedPreferencesManager(context);
        }
        return mSharedPreferencesManager;
    }

    private SharedPreferencesManager(Context context){
        mSharedPreferences = context.getSharedPreferences(APP , Context.MODE_PRIVATE);
    }

    /**
     * The keys are the UnitId values written as strings, "0" for the hour and "1" for the minute.
     */
    public void saveAlarmTime(Time time){
        mSharedPreferences.edit()
                .putInt(String.valueOf(UnitId.HOURS), time.getHour())
                .putInt(String.valueOf(UnitId.MINUTES), time.getMinute())
                .apply();
    }

    public Time getAlarmTime(){
        Time time = new Time();

        // Values that were never saved read back as 0, which gives 00:00.
        time.setHour(mSharedPreferences.getInt(String.valueOf(UnitId.HOURS), 0));
        time.setMinute(mSharedPreferences.getInt(String.valueOf(UnitId.MINUTES), 0));

        Log.e("Time", time.getHour() + ":" + time.getMinute());

        return time;
    }

    public void setAlarmState(int alarmState){
        mSharedPreferences.edit().putInt(Constants.SharedPreferences.IS_ALARM_ON, alarmState).apply();
    }

    public int getAlarmState(){
        // The default 0 equals Alarm.NONE, so an unsaved mode reads as no alarm.
        return mSharedPreferences.getInt(Constants.SharedPreferences.IS_ALARM_ON, 0);
    }
}
