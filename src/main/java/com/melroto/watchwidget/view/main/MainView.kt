/*
 * Declares what a main screen must expose: backlight, default and alarm modes, timer control, unit
 * blinking, alarm updates and the 12/24-hour setting.
 */
package com.melroto.watchwidget.view.main

import com.melroto.watchwidget.view.BaseView

interface MainView : BaseView {
    fun changeBacklightState ()
    fun showDefault ()
    fun showAlarm ()
    fun refreshTimer ()
    fun setBlink (unitId : Int)
    fun changeAlarmState (type : Int)
    fun startTimer ()
    fun stopTimer ()
    fun showTimer ()
    fun updateAlarm ()
    fun setIs24 (is24 : Boolean)
    fun releaseBlink ()
}
