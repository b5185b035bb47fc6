package com.calretor.tuodanyy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.calretor.tuodanyy.activity.MainTabActivity;
import com.calretor.tuodanyy.activity.MusicSearchActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.database.DbOpenHelper;
import com.calretor.tuodanyy.group.GroupInviteManager;
import com.calretor.tuodanyy.group.MessageHandler;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.CommonUtils;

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
    }

    /**
     * Gives the installed package a signing certificate, as every installed app has one (this
     * build is not signed with the app's own key, so the app's signature check fails).
     */
    @Before
    public void signPackage() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
    }

    /**
     * Registers a user on the server through the app's own API calls and saves it as the app's
     * logged-in user, as the login screens do.
     */
    protected static UserInfo registerAndSave(String phone, String nick) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        WebApi.fetchServerStamp(app);
        WebApi.sendMobileCode(phone, 0);
        UserInfo user = WebApi.registerUser(phone, "123456", server.smsCode(phone), nick, 1, "").getInfo();
        CommonUtils.saveUserInfo(app, user, true);
        return user;
    }

    /** The intent of the activity that the manifest's MAIN/LAUNCHER filter names. */
    protected static Intent launcherIntent() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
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
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
