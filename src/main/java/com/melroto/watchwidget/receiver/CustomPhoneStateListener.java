/*
 * Tracks the call state in the static isCall flag. The flag is true while a call rings or is
 * active and false once the line goes idle; any other state value leaves it unchanged.
 */
package com.melroto.watchwidget.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {

    /**
     * Static, so the flag is shared by every instance of the listener.
     */
    public static boolean isCall = false;

    Context context;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                isCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                isCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                isCall = true;
                break;
        }
    }
}
