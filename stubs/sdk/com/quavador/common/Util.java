// Stand-in for the quavador speech SDK: the device id its licence is bound to.
package com.quavador.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Util {

    /** The phone's IMEI, or the Android id where the system does not give it. */
    public static String getIMEI(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id != null)
                return id;
        } catch (RuntimeException e) {
            // No phone or no permission.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
