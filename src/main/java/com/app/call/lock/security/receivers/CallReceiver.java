/*
 * Registers, on the first broadcast it receives, one call-state listener that turns ringing and
 * idle states into broadcasts limited to this app's package. A ring sets a shared flag and sends
 * HAS_INCOMING with the number. The next idle state sends HIDE_INCOMING only if that flag is set,
 * then clears it. Both flags are static, so they last across receiver instances for the life of
 * the process.
 */
package com.app.call.lock.security.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.app.call.lock.security.utils.MyIntent;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Set on ringing and cleared on idle, so an idle state with no ring before it, such as the end
     * of an outgoing call, sends nothing.
     */
    private static boolean hasIncoming = false;
    // The phone state listener is registered only once
    private static boolean check = true;

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            if (check) {
                TelephonyManager telephonyManager = (TelephonyManager) context.
                        getSystemService(Context.TELEPHONY_SERVICE);
                // The listener keeps the context of this first broadcast and uses it for every
                // later broadcast it sends.
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                if (hasIncoming) {
                                    Intent hide = new Intent(MyIntent.HIDE_INCOMING);
                                    // Limiting the broadcast to this package means only this app's
                                    // receivers get the event.
                                    hide.setPackage(context.getPackageName());
                                    context.sendBroadcast(hide);
                                    hasIncoming = false;
                                }
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                hasIncoming = true;
                                // Numbers containing both '#' and '*' are not announced
                                if(!(incomingNumber.contains("#")&&incomingNumber.contains("*"))) {
                                    Intent i = new Intent(MyIntent.HAS_INCOMING);
                                    i.putExtra("NUMBER", incomingNumber);
                                    i.setPackage(context.getPackageName());
                                    context.sendBroadcast(i);
                                    Log.d("ahihi", "has incoming");
                                }
                                break;
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
                // Cleared only after listen returns; if an exception is thrown above, the guard
                // stays true and the next broadcast tries again.
                check = false;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
