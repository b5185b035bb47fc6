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

    /** The phone's media store: the videos and pictures a test puts there; scanning answers a content uri. */
    public static class Media extends ContentProvider {
        static final List<Object[]> videos = new ArrayList<>();
        static final List<Object[]> pictures = new ArrayList<>();
        static String scanned; // the camera's output file

        @Override public boolean onCreate() { return true; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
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

        // nothing is written to it
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void installMedia() {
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

    /** What the server keeps in a list under the id, or null. */
    static JSONObject stored(String list, String key, int id) {
        for (Object o : server.dynamics(list)) {
            if (((JSONObject) o).getIntValue(key) == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The text a view (under a screen or a row) shows. */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((android.widget.TextView) v).getText().toString();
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

    /** Taps the list screen's "+" and one of its choices; answers the screen started. */
    static Intent plus(Activity list, int choice) {
        list.findViewById(com.calretor.tuodanyy.R.id.toolbar_iv_right).performClick();
        clickInPopup(choice);
        return nextStarted();
    }

    static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks a view of the popup shown last. */
    static void clickInPopup(int id) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Opens the screen the app started last and lets it load. */
    static Activity next() {
        Activity screen = open(nextStarted());
        run(1000);
        return screen;
    }

    /** Hands the result that a finished screen set to the screen that started it. */
    static void deliver(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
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
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("province", province);
        extras.putString("city", city);
        fix.setExtras(extras);
        shadowOf(app().getSystemService(android.location.LocationManager.class)).setLastKnownLocation("gps", fix);
    }

    /** Scrolls to the last row (which loads the next page); answers whether "查看更多" still shows. */
    static boolean scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        run(1500);
        list.setSelection(list.getCount() - 1);
        run(300);
        View footer = list.getChildAt(list.getChildCount() - 1);
        return footer instanceof ViewGroup && ((ViewGroup) footer).getChildAt(0).getVisibility() == View.VISIBLE;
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
