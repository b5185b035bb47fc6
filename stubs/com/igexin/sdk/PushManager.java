// Stand-in for Getui push (com.igexin.sdk.PushManager): no push service; the client id is a random id kept per install.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
    }

    /** Made once and kept in SharedPreferences, so it stays the same for this install. */
    public synchronized String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", "");
        if (clientId.length() == 0) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        return clientId;
    }
}
