/*
 * Contract for presenters that bind to a BaseView and release it.
 */
package com.melroto.watchwidget.presenter

import com.melroto.watchwidget.view.BaseView

interface BasePresenter {

    fun attachView(baseView: BaseView)

    fun detachView()
}
