/*
 * Contract for the main watch screen: handlers for three buttons plus one long press, and getters
 * that expose the mode, current and alarm time, date, alarm state and PM flag.
 */
package com.melroto.watchwidget.presenter.main

import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.presenter.BasePresenter

interface MainPresenter: BasePresenter {

    fun onTopLeftClick()

    fun onBottomLeftClick()

    fun onBottomRightClick()

    fun onBottomRightLongClick()

    fun getState(): Int

    fun getTime(): Time

    fun getAlarmTime(): Time

    fun getDayOfWeek(): Int

    fun getDayOfMonth(): Int

    fun getIsPm(): Boolean

    fun getAlarmState(): Int

    fun isDefault(): Boolean
}
