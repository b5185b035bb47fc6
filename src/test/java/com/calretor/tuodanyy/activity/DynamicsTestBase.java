package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.api.WebApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the dynamics tests: the device's media store, pictures and list rows. */
public abstract class DynamicsTestBase extends AppTestBase {

    /** The phone's media store: the videos a test puts there; a camera file is scanned as it is. */
    public static class Media extends ContentProvider {
        static final List<Object[]> videos = new ArrayList<>();
        static final List<Object[]> pictures = new ArrayList<>();
        /** The file scanned last: the camera's output file. */
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean video = uri.toString().contains("video");
            MatrixCursor cursor = new MatrixCursor(video ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE}
                    : new String[]{MediaStore.Images.Media.DATA});
            for (Object[] row : video ? videos : pictures) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installMedia() {
        // each test is a fresh start of the app: the once-per-session work (stamp, location) runs again
        com.calretor.tuodanyy.application.AppPaths.initialized = false;
        Media.videos.clear();
        Media.pictures.clear();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a user through the app's API without logging in as it; answers its id. */
    static int newUser(String phone, String nick) {
        WebApi.fetchServerStamp(app());
        WebApi.sendMobileCode(phone, 0);
        return WebApi.registerUser(phone, "123456", server.smsCode(phone), nick, 1, "").getInfo().getUserID();
    }

    /** Posts a text as the user through the app's API (show type 0 dynamic, 1 topic); answers the topic. */
    static JSONObject post(int userId, String text, int showType) {
        WebApi.addTopic(userId, 0, text, "", "", "", 0, "", 0, "", "", "", showType);
        return lastStored("topics");
    }

    static JSONObject lastStored(String list) {
        JSONArray stored = server.dynamics(list);
        return stored.isEmpty() ? null : stored.getJSONObject(stored.size() - 1);
    }

    /** Opens the main tabs and the screen of one of them. */
    static Activity openTab(String tag) {
        Activity tabs = open(new Intent(app(), MainTabActivity.class));
        run(300);
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        Activity screen = open(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
        run(1500);
        return screen;
    }

    /** Clicks a view of the popup shown last. */
    static void clickInPopup(int id) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Hands the result that a finished screen set to the screen that started it. */
    static void deliver(Activity to, Intent started, Activity from) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The rows of a list's own adapter (headers and footers left out). */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Writes a small picture to the path, as the camera does. */
    static void writePicture(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the camera the screen started with a picture in the file it asked for. */
    static void takePicture(Activity screen) throws Exception {
        Intent camera = nextStarted();
        org.junit.Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(Media.scanned);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** Holds the record button for two seconds; the microphone writes a few bytes. */
    static void recordVoice(View button) throws Exception {
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        run(2500);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        run(300);
        for (File f : new File(app().getFilesDir(), "easemob/voice").listFiles()) {
            java.nio.file.Files.write(f.toPath(), "#!AMR\n".getBytes());
        }
    }

    /** Gives the device a location fix in the province and city. */
    static void locate(String province, String city) {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", city);
        fix.setExtras(extras);
        shadowOf(app().getSystemService(android.location.LocationManager.class)).setLastKnownLocation("gps", fix);
    }

    /** Scrolls the list to its last row (which loads the next page) and answers whether "查看更多" still shows. */
    static boolean scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        run(1500);
        list.setSelection(list.getCount() - 1);
        run(300);
        View footer = list.getChildAt(list.getChildCount() - 1);
        return footer instanceof ViewGroup && ((ViewGroup) footer).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** The first shown row of a list that holds a view with the id. */
    static View rowWith(ViewGroup list, int id) {
        return rowWith(list, id, 0);
    }

    /** The shown row (0 the first) among those of a list that hold a view with the id. */
    static View rowWith(ViewGroup list, int id, int n) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
