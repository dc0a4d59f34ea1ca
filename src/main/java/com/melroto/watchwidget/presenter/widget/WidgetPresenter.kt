/*
 * Contract for the widget presenter: three button handlers, getters for mode, time, date, alarm
 * type, blinking field, hour flag and refresh delay, and an attach method with no matching detach.
 */
package com.melroto.watchwidget.presenter.widget

import com.melroto.watchwidget.model.Time
import com.melroto.watchwidget.view.widget.WidgetView

interface WidgetPresenter {

    fun onTopLeftClick()

    fun onBottomLeftClick()

    fun onBottomRightClick()

    fun getState(): Int

    fun getTime(): Time

    fun getDelay(): Int

    fun alarmType(): Int

    fun getDayOfWeek(): Int

    fun getDayOfMonth(): Int

    fun getBlinkedId(): Int

    fun is24(): Boolean

    fun isHour(): Boolean

    fun getIsPm(): Boolean

    fun attachView(view: WidgetView)
}
