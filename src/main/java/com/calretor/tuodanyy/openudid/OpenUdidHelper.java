/*
 * Obtains a device identifier that apps on the device share. A value already saved in
 * openudid_prefs is used as is. Otherwise every other app's service matching org.OpenUDID.GETUDID
 * is bound in turn, asked for its id, and unbound. startNextService and onServiceConnected call
 * each other so that only one service is asked at a time, and the answers are tallied in
 * receivedUdids. When the list is used up, finish picks the most reported id, or generates one,
 * saves it and publishes it through getOpenUdid, which returns null until then.
 */
package com.calretor.tuodanyy.openudid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OpenUDID：设备上各应用共享的设备标识。先读本地保存的；没有时询问装有OpenUDID服务的其他应用
 * （OpenUDID_service是本应用对外的那一半），取出现次数最多的；都没有时生成一个新的并保存。
 */
public class OpenUdidHelper implements ServiceConnection {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static final String ACTION_GET_UDID = "org.OpenUDID.GETUDID";

    /**
     * This is static so that getOpenUdid can answer without a helper instance. It is set by init
     * from the saved preference, or by finish.
     */
    private static String openUdid = null;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * These are the services still to ask. Each one is removed as it is tried, so the list shrinks
     * until the chain ends.
     */
    private List<ResolveInfo> matchingServices;
    /**
     * Maps each received id to the number of services that reported it.
     */
    private final Map<String, Integer> receivedUdids = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();

    private OpenUdidHelper(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 应用启动时调用一次
     */
    public static void init(Context context) {
        OpenUdidHelper helper = new OpenUdidHelper(context);
        // A saved id ends initialisation at once, and no service is queried.
        openUdid = helper.preferences.getString(PREF_KEY, null);
        if (openUdid != null) {
            return;
        }
        helper.matchingServices = helper.context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_GET_UDID), 0);
        // If no service matches, startNextService goes straight to finish, which generates and
        // saves a new id.
        helper.startNextService();
    }

    /**
     * 设备标识；初始化完成前返回null
     */
    public static String getOpenUdid() {
        return openUdid;
    }

    // Asks the next other app's OpenUDID service; when none is left, picks the result.
    private void startNextService() {
        while (matchingServices != null && matchingServices.size() > 0) {
            ResolveInfo info = matchingServices.remove(0);
            // This app's own service would only echo the id that is still missing.
            if (context.getPackageName().equals(info.serviceInfo.applicationInfo.packageName)) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.serviceInfo.applicationInfo.packageName,
                    info.serviceInfo.name));
            try {
                // A successful bind returns and waits for onServiceConnected to continue the
                // chain. A refused bind or a SecurityException moves on to the next service.
                if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    return;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void finish() {
        String mostFrequent = null;
        int count = 0;
        for (Map.Entry<String, Integer> entry : receivedUdids.entrySet()) {
            // Strict greater-than keeps the first entry reached when counts tie, and HashMap order
            // is unspecified, so which of several equally counted ids wins is not fixed. For
            // example, counts {a:2, b:1} pick a.
            if (entry.getValue() > count) {
                mostFrequent = entry.getKey();
                count = entry.getValue();
            }
        }
        if (mostFrequent == null) {
            mostFrequent = generateOpenUdid();
        }
        openUdid = mostFrequent;
        // commit writes synchronously, so the id is stored before the chain started by init ends.
        preferences.edit().putString(PREF_KEY, openUdid).commit();
    }

    private String generateOpenUdid() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The emulator's well-known ANDROID_ID and short ids are not unique enough.
        if (id == null || id.equals("9774d56d682e549c") || id.length() < 15) {
            // The fallback is 64 random bits in hex, at most 16 characters long.
            id = Long.toHexString(random.nextLong());
        }
        return id;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The other side echoes the int and then sends its id (see OpenUDID_service).
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // A random int is sent and must come back first in the reply. A reply that does not
            // echo it is ignored, so stray answers are never counted.
            int check = random.nextInt();
            data.writeInt(check);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            if (check == reply.readInt()) {
                String udid = reply.readString();
                if (udid != null) {
                    Integer count = receivedUdids.get(udid);
                    // Each service adds one vote for the id it returned.
                    receivedUdids.put(udid, count == null ? 1 : count + 1);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        // The service is unbound before the next one is asked, so only one connection is open at a
        // time. This also runs after a RemoteException, so one broken service does not stop the
        // chain.
        context.unbindService(this);
        startNextService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
