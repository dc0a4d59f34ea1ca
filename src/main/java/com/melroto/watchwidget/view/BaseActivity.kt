/*
 * Base for the app's activities: it wraps each base context with Calligraphy so that its font
 * injection applies to their inflated views.
 */
package com.melroto.watchwidget.view

import android.content.Context
import android.support.v7.app.AppCompatActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

abstract class BaseActivity : AppCompatActivity(), BaseView {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
