package com.melroto.watchwidget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    private static CustomPhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast comes to a new receiver, so the listener is kept for the process. Listening
        // again with the same listener replaces its registration instead of adding one.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (listener == null) listener = new CustomPhoneStateListener(context);
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
