package com.melroto.watchwidget.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melroto.watchwidget.view.main.LockActivity;

/**
 * Finishes the LockActivity once a call is answered or dialed. The lockActivity field must be set
 * before any OFFHOOK event arrives.
 */
public class StateListener extends PhoneStateListener {

    public LockActivity lockActivity;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {

            case TelephonyManager.CALL_STATE_OFFHOOK:
                System.out.println("call Activity off hook");
                lockActivity.finish();
                break;

            // Idle and ringing take no action.
            case TelephonyManager.CALL_STATE_IDLE:
                break;
        }
    }
}
