/*
 * The single callback WidgetProvider implements, which flips its own signal flag.
 */
package com.melroto.watchwidget.view.widget

interface WidgetView {
    fun changeIsSignalActive ()
}
