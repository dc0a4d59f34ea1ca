/*
 * Opens LockActivity, marked with a Lock extra, when the screen turns on or off or the device
 * finishes booting, unless AlarmHandler reports an active alarm or CustomPhoneStateListener
 * reports a call.
 */
package com.melroto.watchwidget.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.melroto.watchwidget.manager.AlarmHandler
import com.melroto.watchwidget.view.main.LockActivity

class LockScreenIntentReceiver : BroadcastReceiver() {
    override fun onReceive (context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_SCREEN_OFF
                || intent.action == Intent.ACTION_SCREEN_ON
                || intent.action == Intent.ACTION_BOOT_COMPLETED) {
            if (!AlarmHandler.isAlarmOn) {
                if (!CustomPhoneStateListener.isCall)
                    start_lockscreen (context)
            }
        }
    }

    private fun start_lockscreen (context : Context) {
        val intent = Intent(context, LockActivity::class.java)
        // A receiver context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("Lock", true)
        context.startActivity(intent)
    }
}
