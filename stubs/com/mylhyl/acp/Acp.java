// Stand-in for mylhyl's runtime permission helper (com.mylhyl.acp.Acp): checks each permission and calls the listener once, on the main thread.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /** onGranted() when every permission is held, otherwise onDenied with the ones that are not; nothing is asked of the user. */
    public void request(AcpOptions options, final AcpListener listener) {
        final List<String> denied = new ArrayList<String>();
        for (String permission : options.permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denied.isEmpty()) {
                    listener.onGranted();
                } else {
                    listener.onDenied(denied);
                }
            }
        });
    }
}
