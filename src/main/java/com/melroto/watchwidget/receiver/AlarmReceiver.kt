/*
 * Relays an alarm broadcast into the app: when the intent carries a true Alarm extra, MainActivity
 * is started in a new task with that same flag, and any other broadcast is ignored.
 */
package com.melroto.watchwidget.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.melroto.watchwidget.view.main.MainActivity

class AlarmReceiver : BroadcastReceiver () {
    override fun onReceive(context: Context?, intent : Intent?) {
        Log.e("On Receive", "happens")
        if (intent != null && intent.getBooleanExtra("Alarm", false)) {
            val mainIntent = Intent (context, MainActivity::class.java)
            mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mainIntent.putExtra("Alarm", true)
            context?.startActivity(mainIntent)
        }
    }
}
