/*
 * Keeps the lock screen running as a foreground service. Each start registers a
 * LockScreenIntentReceiver for screen on and off broadcasts and shows an ongoing notification that
 * opens MainActivity. Those two screen actions reach only receivers registered at runtime, so the
 * receiver lives for as long as this service and is unregistered in onDestroy.
 */
package com.melroto.watchwidget.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.support.v4.app.NotificationCompat

import com.melroto.watchwidget.R
import com.melroto.watchwidget.receiver.LockScreenIntentReceiver
import com.melroto.watchwidget.view.main.MainActivity

class LockScreenService : Service() {
    private var mReceiver : BroadcastReceiver? = null
    /**
     * The service is started, not bound, and returning null refuses binding.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand (intent : Intent?, flags : Int, startId : Int): Int {
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // A repeated start replaces the receiver of the earlier one instead of adding a second.
        if (mReceiver != null) unregisterReceiver(mReceiver)
        mReceiver = LockScreenIntentReceiver()
        registerReceiver (mReceiver, filter)
        startForeground()
        // START_STICKY asks the system to restart the service after it is killed; that restart
        // brings a null intent.
        return android.app.Service.START_STICKY
    }

    private fun startForeground () {
        // With request code 0 and no flags, an existing matching PendingIntent is reused
        // unchanged.
        val pendingIntent = PendingIntent.getActivity (this, 0,
                Intent (this, MainActivity::class.java), 0)
        val notification = NotificationCompat.Builder(this)
                .setContentTitle(this.resources.getString(R.string.app_name))
                .setTicker(this.resources.getString(R.string.app_name))
                .setContentText("Lock Screen Is Running")
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()
        // Reusing the fixed id 9999 on each start updates the same notification rather than
        // posting another.
        startForeground(9999, notification)
    }

    override fun onDestroy () {
        super.onDestroy()
        unregisterReceiver(mReceiver)
    }
}
