/*
 * Each onBind returns a new anonymous Binder, and the preferences are reread on every transaction,
 * so a reply always carries the value stored at that moment.
 */
package com.calretor.tuodanyy.openudid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Replies to every transaction by echoing the caller's int and the stored OpenUDID.
 */
public class OpenUDID_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
                // The echoed int is written before the string, so a caller must read the reply in
                // that order; onTransact returns true for every code, so each transaction counts
                // as handled.
                reply.writeInt(data.readInt());
                reply.writeString(preferences.getString("openudid", null));
                return true;
            }
        };
    }
}
