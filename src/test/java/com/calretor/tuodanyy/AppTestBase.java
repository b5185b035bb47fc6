package com.calretor.tuodanyy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.calretor.tuodanyy.activity.Guide2Activity;
import com.calretor.tuodanyy.activity.MainTabActivity;
import com.calretor.tuodanyy.activity.MusicSearchActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.database.DbOpenHelper;
import com.calretor.tuodanyy.group.GroupInviteManager;
import com.calretor.tuodanyy.group.MessageHandler;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.CountdownTimer2;
import com.calretor.tuodanyy.view.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared base of the job tests: starts the replacement server once, points the app at it
 * (system property tuodanyy.server), and follows the screens that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected static BackendServer server;

    static {
        try {
            server = BackendServer.start(0, "stubs/backend/seed.json");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("tuodanyy.server", server.baseUrl());
    }

    /**
     * One JVM runs every test: what the app keeps for its process starts anew, as on a new start
     * of the app, and the server starts afresh.
     */
    @Before
    public void newProcess() throws java.io.IOException {
        // and a server that knows only its seed, at the same address
        int port = server.getPort();
        server.stop();
        server = BackendServer.start(port, "stubs/backend/seed.json");
        AppPaths.initialized = false;
        ReflectionHelpers.setStaticField(MainTabActivity.class, "groupListenerInited", false);
        ReflectionHelpers.setStaticField(GroupInviteManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicSearchActivity.class, "keyword", "");
        ReflectionHelpers.setStaticField(MusicSearchActivity.class, "searchResults", null);
        ReflectionHelpers.setStaticField(CountdownTimer2.class, "instance", null);
    }

    /**
     * Gives the installed package a signing certificate, as every installed app has one (this
     * build is not signed with the app's own key, so the app's signature check fails).
     */
    @Before
    public void signPackage() {
        Application app = app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a user on the server through the app's own API calls and saves it as the app's
     * logged-in user, as the login screens do.
     */
    protected static UserInfo registerAndSave(String phone, String nick) {
        UserInfo user = register(phone, nick);
        CommonUtils.saveUserInfo(app(), user, true);
        return user;
    }

    /** Registers a user through the app's API without logging in as it (as on another phone); answers its id. */
    protected static int newUser(String phone, String nick) {
        return register(phone, nick).getUserID();
    }

    private static UserInfo register(String phone, String nick) {
        WebApi.fetchServerStamp(app());
        WebApi.sendMobileCode(phone, 0);
        return WebApi.registerUser(phone, "123456", server.smsCode(phone), nick, 1, "").getInfo();
    }

    /** What a phone has: a media store, a mounted card, and the camera, microphone and storage permissions. */
    protected static void prepareDevice() {
        MediaStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Gives the device a location fix (its extras name the province and city) and the permission to read it. */
    protected static void locate(double latitude, double longitude, String province, String city) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", city);
        fix.setExtras(extras);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the app from the launcher and opens the screen the splash starts under the guide picture. */
    protected static Activity startApp() {
        open(launcherIntent());
        run(2500);
        Intent screen = null;
        for (Intent intent; (intent = nextStarted()) != null; ) {
            screen = intent.getComponent().getClassName().equals(Guide2Activity.class.getName()) ? screen : intent;
        }
        return open(screen);
    }

    /** The main tabs, as the splash opens them for a saved user. */
    protected static Activity mainTabs() {
        Activity tabs = open(new Intent(app(), MainTabActivity.class));
        run(1000);
        while (nextStarted() != null) {
        }
        return tabs;
    }

    /** Opens the screen of a main tab as the tab host shows it (Robolectric's keeps tabs without starting them). */
    protected static Activity openTab(Activity tabs, String tag) {
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(tag);
        Activity screen = open(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent());
        run(1500);
        return screen;
    }

    /** Opens the main tabs and the screen of one of them. */
    protected static Activity openTab(String tag) {
        return openTab(mainTabs(), tag);
    }

    /** The screen of a TabActivity's tab, hosted by it. */
    protected static Activity tabChild(Activity host, String tag) throws Exception {
        Intent content = shadowOf(shadowOf(((TabActivity) host).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends Activity> child = Robolectric.buildActivity(
                Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
        shadowOf(child.get()).setParent(host);
        Activity screen = child.setup().get();
        run(500);
        return screen;
    }

    /** Hands the result that a finished screen set to the screen that started it. */
    protected static void deliver(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps a row of a list or grid. */
    protected static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(500);
    }

    /** A view of the popup window shown last. */
    protected static View popup(int id) {
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Turns the wheels of the picker shown last to the given items and confirms. */
    protected static void choose(int... items) {
        ViewGroup root = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.length; i++) {
            ((WheelView) ((ViewGroup) root.getChildAt(1)).getChildAt(i)).setCurrentItem(items[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        run(1000);
    }

    /** Answers the dialog shown last with its positive button. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1500);
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text a view (under a screen or a row) shows. */
    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The text of a view (under a screen or a row) that the screen shows. */
    protected static String shown(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        org.junit.Assert.assertTrue(v.isShown());
        return ((TextView) v).getText().toString();
    }

    /** Types the text into a field (under a screen or a view). */
    protected static void type(Object in, int id, String text) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        ((EditText) v).setText(text);
    }

    /** Answers the camera the screen started with a picture in the file it asked for; answers the file. */
    protected static File takePicture(Activity screen) {
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = MediaStoreProvider.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        MediaStoreProvider.writePicture(photo.getPath(), 0);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        run(1500);
        return photo;
    }

    /** Holds the record button for two seconds; the microphone of the test device writes a few bytes. */
    protected static void recordVoice(View button) throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        run(2500);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
        for (File f : new File(app().getFilesDir(), "easemob/voice").listFiles()) {
            Files.write(f.toPath(), "#!AMR\n".getBytes());
        }
    }

    /** A form POST to the server, as another user's phone makes it to the chat relay. */
    protected static JSONObject relay(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Another user's phone sends a message (the relay's JSON) to a user through the chat relay. */
    protected static void chatFrom(UserInfo from, UserInfo to, String message) throws Exception {
        relay("chat/send", "from", "" + from.getUserID(), "to", "" + to.getUserID(), "chatType", "single", "body", message);
    }

    /** The intent of the activity that the manifest's MAIN/LAUNCHER filter names. */
    protected static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Runs the main looper and the app's background work for the given time. */
    protected static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Builds and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits up to the given time for the app to start a screen and opens it. */
    protected static Activity follow(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        while ((intent = nextStarted()) == null && System.currentTimeMillis() < end) {
            run(100);
        }
        return intent == null ? null : open(intent);
    }

    /** Writes what the screen shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
