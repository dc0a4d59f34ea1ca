/*
 * Groups the int and string codes the app compares against. Codes are unique only within their
 * group: UnitId.NONE is -1, while Alarm.NONE and WatchState.DEFAULT are both 0.
 */
package com.melroto.watchwidget.utils;

public interface Constants {

    interface UnitId {
        int NONE = -1;
        int HOURS = 0;
        int MINUTES = 1;

    }

    interface Intent {
        String ALARM = "Alarm";
        String LOCK = "Lock";
    }

    interface Alarm{
        int NONE = 0;
        int SIGNAL = 1;
        int SOUND = 2;
        int FULL = 3;
    }

    interface SharedPreferences{
        String IS_ALARM_ON = "alarmType";
    }

    interface WatchState{
        int DEFAULT = 0;
        int ALARM = 1;
        int TIMER = 2;
    }

    interface Event{
        int TOP_LEFT = 0;
        int BOTTOM_LEFT = 1;
        int BOTTOM_RIGHT = 2;
    }
}
