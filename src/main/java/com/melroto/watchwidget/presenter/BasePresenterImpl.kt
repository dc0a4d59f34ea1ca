/*
 * Keeps the attached view in mView, and detachView clears it to null, so subclasses must
 * null-check it before every use.
 */
package com.melroto.watchwidget.presenter

import com.melroto.watchwidget.view.BaseView

abstract class BasePresenterImpl : BasePresenter {

    protected var mView: BaseView? = null

    override fun attachView(baseView: BaseView) {
        mView = baseView
    }

    override fun detachView() {
        mView = null
    }
}
