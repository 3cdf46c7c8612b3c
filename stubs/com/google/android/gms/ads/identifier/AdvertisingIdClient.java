/*
 * Stand-in for Google Play services' advertising-id client (AdvertisingIdClient): one random id per
 * app install, kept in the app's preferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Never throws and always reports ad tracking as not limited, unlike Play services, whose id
     * is device-wide and whose flag follows the user's setting.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            if (!prefs.contains("id")) {
                prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
            }
        }
        return new Info(prefs.getString("id", null), false);
    }
}
