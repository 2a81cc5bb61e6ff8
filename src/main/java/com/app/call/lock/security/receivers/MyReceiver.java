/*
 * Relays two system broadcasts. A newly added package's name goes out as PACKAGE_ADDED to this app
 * only, and after boot MyService is started only when the stored service state is true.
 */
package com.app.call.lock.security.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.call.lock.security.services.MyService;
import com.app.call.lock.security.utils.MyIntent;
import com.app.call.lock.security.utils.PreferenceUtils;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()){
            case Intent.ACTION_PACKAGE_ADDED:
                Intent i = new Intent(MyIntent.PACKAGE_ADDED);
                // For a data URI such as package:com.example, the scheme-specific part is
                // com.example.
                i.putExtra("PACKAGE_NAME",intent.getData().getSchemeSpecificPart());
                i.setPackage(context.getPackageName());
                context.sendBroadcast(i);
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                if(PreferenceUtils.getServiceState(context)){
                    context.startService(new Intent(context, MyService.class));
                }
                break;
        }
    }
}
