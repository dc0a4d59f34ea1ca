/*
 * Empty marker type, implemented by BaseActivity and extended by view interfaces such as MainView.
 */
package com.melroto.watchwidget.view

interface BaseView
