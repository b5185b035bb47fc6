/*
 * Static helpers used across the app, grouped loosely: screen-unit conversions, dialogs and a
 * shared toast, soft-keyboard control, network checks, preference reads and writes, bitmap
 * decoding and compression, string and number formatting, emoticon set building, and Qiniu upload
 * setup. Most methods are stateless. The exceptions are the single static Toast reused by both
 * showToast overloads and the keyboard height cached in a static field, which getKeyboardHeight
 * and setKeyboardHeight keep in step with a default SharedPreferences entry. The preference
 * helpers read and write the "userinfo" file, and getServerTime reads the "shared_key_setting"
 * file. ImageLoader must be set up through initImageLoader before any other code uses
 * ImageLoader.getInstance().
 */
package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.EmoticonSetBean;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.emoji.EmojiPackXml;
import com.calretor.tuodanyy.emoji.EmojiXmlIO;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Final class of static methods; the only state it holds is the shared Toast and the cached
 * keyboard height.
 */
@SuppressLint("NewApi")
public final class CommonUtils {
    /**
     * Created on the first showToast call and reused afterwards, so a new message replaces the one
     * on screen instead of queueing behind it.
     */
    private static Toast toast;
    /**
     * 键盘高度
     */
    private static int keyboardHeight = 276;
    public static int defaultTabCount = 7;
    public static int defaultType = 3;

    /**
     * 判断SDCard是否挂载
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int getScreenHeight(Context context) {
        // The pixel height comes from the default display, as getScreenWidth below does for width.
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getHeight();
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // 返回宽度(像素值)
        return manager.getDefaultDisplay().getWidth();
    }

    /**
     * Translates scaled pixel to screen pixel
     *
     * @param spValue the scaled pixel to convert to screen pixel
     * @return the converted value in screen pixel
     */
    public static int spToPx(float spValue, Context context) {
        Resources r;

        // With no Context the system Resources are used, so the result still follows the device
        // font scale.
        if (context == null)
            r = Resources.getSystem();
        else
            r = context.getResources();

        // Adding 0.5 before the int cast rounds half up for positive values. For example, 14.2sp
        // at scaledDensity 3.0 gives 42.6 + 0.5 = 43.1, which truncates to 43.
        return (int) (spValue * r.getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Translates density pixel to screen pixel
     *
     * @param dpValue the density pixel to convert to screen pixel
     * @param ctx     the application context
     * @return the converted value in screen pixel
     */
    public static int dpToPx(Context ctx, float dpValue) {
        // Rounds like spToPx but uses density, so the user font scale has no effect. For example,
        // 1.3dp at density 2.0 gives 2.6 + 0.5, which truncates to 3.
        return (int) (dpValue * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Translates screen pixel to density pixel
     *
     * @param pxValue the screen pixel to convert to density pixel
     * @param ctx     the application context
     * @return the converted value in density pixel
     */
    public static int pxToDp(Context ctx, float pxValue) {
        // The inverse of dpToPx with the same half-up rounding. For example, 25px at density 2.0
        // gives 12.5 + 0.5, which truncates to 13.
        return (int) (pxValue / ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 显示加载界面的dialog.
     *
     * @param context
     * @return
     */
    public static Dialog showLoadingDialog(Context context) {
        Dialog progress = new AlertDialog.Builder(context, R.style.round_dialog).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first created, which would replace a layout set earlier.
        progress.show();
        progress.setContentView(
                R.layout.dlg_loading_process);
        progress.setCanceledOnTouchOutside(false);
        return progress;
    }

    /**
     * 显示具有进度条的dialog.
     *
     * @param context         上下文.
     * @param msg             显示的特定消息.
     * @param CanceledOnTouch 进度条外部是否可以取消.
     * @return 返回创建的dialog.
     */
    public static ProgressDialog showProgressDialog(Context context, String msg,
                                                    boolean CanceledOnTouch) {
        ProgressDialog progress;
        // API 21 and later use the Material light alert theme and older versions use Holo light.
        // createAlertDialogBuilder makes the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress = new ProgressDialog(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            progress = new ProgressDialog(context,
                    AlertDialog.THEME_HOLO_LIGHT);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.setMessage(msg);
        // Only a touch outside the dialog is governed here; the back key can still cancel it. The
        // int overload instead uses setCancelable, which covers both.
        progress.setCanceledOnTouchOutside(CanceledOnTouch);
        progress.show();
        return progress;
    }

    /**
     * 显示具有进度条的dialog.
     *
     * @param context                    上下文.
     * @param msgId                      显示的特定消息ID.
     * @param CanceledOnTouchOutsideFlag 是否可以取消.
     * @return 返回创建的dialog
     */
    public static ProgressDialog showProgressDialog(Context context, int msgId,
                                                    boolean CanceledOnTouchOutsideFlag) {
        ProgressDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new ProgressDialog(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialog = new ProgressDialog(context,
                    AlertDialog.THEME_HOLO_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getResources().getString(msgId));
        dialog.setCancelable(CanceledOnTouchOutsideFlag);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭dialog.
     *
     * @param dialog dialog.
     */
    public static void dismissDialog(Dialog dialog, Activity activity) {
        // A dialog of a finishing Activity is skipped, since dismissing it after the window is
        // gone can fail.
        if (dialog != null && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示提示信息
     *
     * @param context 应用上下文。
     * @param msg     消息。
     */
    public static void showToast(Context context, String msg) {

        // Later calls only change the text, so the context passed then is not used for the Toast.
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }

    /**
     * 显示提示信息
     *
     * @param context 应用上下文。
     * @param msgId   消息类型id。
     */
    public static void showToast(Context context, int msgId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getResources().getString(msgId),
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getResources().getString(msgId));
        }

        toast.show();

    }

    /**
     * 获取当前版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays -1 when the package lookup fails.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Stays an empty string when the package lookup fails.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /* 属于timer计时器方法 */
    public static void showSoftInput2(final EditText editText) {
        // The 200 ms delay gives the EditText time to be laid out and focused before the keyboard
        // is requested. Each call starts a new Timer.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /* 隐藏软键盘 */
    public static void hideSoftInput(Context context) {
        // The context must be an Activity, because it is cast to read the focused view. Nothing
        // happens when no view has focus.
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null
                && ((Activity) context).getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    ((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token, so it works even if that view is not the one that
        // currently has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param userInfo
     */
    public static void saveUserInfo(Context context, UserInfo userInfo, boolean isAudio) {
        // Every field is written to the private "userinfo" file. getPicSize and getPicPress read
        // the same file.
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("UserID", userInfo.getUserID());
        editor.putString("UserSecret", userInfo.getUserSecret());
        editor.putString("PhoneNum", userInfo.getPhone());
        editor.putString("Province", userInfo.getProvince());
        editor.putString("City", userInfo.getCity());
        editor.putString("NickName", userInfo.getNick());
        editor.putString("Sign", userInfo.getSign());
        editor.putString("Face", userInfo.getFace());
        editor.putString("Face1", userInfo.getFace1());
        editor.putString("Face2", userInfo.getFace2());
        editor.putString("Face3", userInfo.getFace3());
        editor.putString("Body_height", userInfo.getHeight());
        editor.putString("Tag", userInfo.getTag());
        editor.putInt("BirthYear", userInfo.getBirthYear());
        editor.putInt("BirthMonth", userInfo.getBirthMonth());
        editor.putInt("BirthDay", userInfo.getBirthDay());
        editor.putInt("sex", userInfo.getSex());
        editor.putString("UserAudioFile", userInfo.getUserAudioFile());
        editor.putInt("UserAudioSec", userInfo.getUserAudioSec());
        editor.putString("Intro", userInfo.getIntro());
        editor.putInt("VIP", userInfo.getUserVip());
        editor.putString("Job", userInfo.getJob());
        editor.putString("SongName", userInfo.getSongName());
        editor.putString("ArtistName", userInfo.getArtistName());
        editor.putString("SongUrl", userInfo.getSongUrl());
        editor.putInt("SongTime", userInfo.getSongTime());
        editor.putString("Love_State", userInfo.getLove());
        editor.putString("income", userInfo.getIncome());
        editor.putInt("setting_tuodan", userInfo.getIsTD());
        // commit writes synchronously, so the values are on disk when this method returns.
        editor.commit();
    }

    /**
     * 初始化图片加载工具
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Builds the image loader setup: 5 s connect and 30 s read timeouts, 3 worker threads, a 2
        // MB memory cache, at most 100 disk files named by MD5, and LIFO order so the newest
        // requests load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheFileCount(100)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context,
                        5 * 1000, 30 * 1000)).threadPoolSize(3).memoryCacheSize(2 * 1024 * 1024).writeDebugLogs().build();
        // ImageLoader is a singleton; this must run before any display call that uses it.
        ImageLoader.getInstance()
                .init(config);
    }

    /**
     * 判断当前网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context or when there is no active network.
        boolean r = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                r = networkInfo.isAvailable();
            }
        }
        return r;
    }

    /**
     * 判断WiFi连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi. With no active network it returns false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 根据月、日得到星座
     *
     * @param month
     * @param day
     * @return
     */
    public static String getConstellation(int month, int day) {
        // Thirteen names are used so that late December can index past the last month and get
        // Capricorn again.
        String[] starArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
                "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
                "射手座", "摩羯座"};
        // Each entry is the first day of the next sign in that month (index 0 is January).
        int[] DayArr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // month is expected to be 1 to 12. Example: month 3, day 15 gives DayArr[2] = 21; since 15
        // < 21 the result is starArr[2], 双鱼座. Day 25 gives starArr[3], 白羊座. Month 12, day 25 gives
        // starArr[12], 摩羯座.
        return day < DayArr[month >= 1 ? month - 1 : 0] ? starArr[month - 1]
                : starArr[month];
    }

    /**
     * 返回根据本地时间与服务器时间差推算出的当前服务器时间（毫秒）
     *
     * @return
     */
    public static Long getServerTime() {
        Long currTime = new Date().getTime();
        Context context = MyApplication.getInstance().getApplicationContext();
        SharedPreferences settingPrefs = context.getSharedPreferences(
                "shared_key_setting", Context.MODE_PRIVATE);
        // 当前的本地时间加上（保存的服务器时间 - 保存的本地时间）
        long serverTime = settingPrefs.getLong(PreferenceKeys.keyServerStamp, 0l);
        long localTime = settingPrefs.getLong(PreferenceKeys.keyLocalStamp, 0l);
        // When neither stamp has been saved, both default to 0 and the result is plain local time.
        // Example: a saved server stamp of 1,000,500 and a saved local stamp of 1,000,000 add 500
        // ms to the current time.
        long diffTime = serverTime - localTime;
        return (currTime + diffTime);
    }

    /**
     * 将16进制的颜色转换为10进制的颜色
     *
     * @param colorValue
     * @return
     */
    public static int parseColor(String colorValue) {
        // Returned unchanged for empty input or text that fails to parse as hex.
        int color = 0xFFFFFF;
        if (!TextUtils.isEmpty(colorValue)) {
            String theColorValue;
            if (colorValue.charAt(0) == '#') {
                theColorValue = colorValue.substring(1);
            } else
                theColorValue = colorValue;

            try {
                // Example: "#FF8800" parses to 0xFF8800 and becomes rgb(255, 136, 0), fully
                // opaque. Color.rgb always sets alpha to 0xFF. An eight-digit value above 7FFFFFFF
                // overflows int parsing and falls back to the default.
                int colorValue16 = Integer.parseInt(theColorValue, 16);
                color = Color.rgb(Color.red(colorValue16), Color.green(colorValue16), Color.blue(colorValue16));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return color;
    }

    /**
     * 遍历文件夹及其子目录中所有子文件并删除,同时在MediaStore数据库中删除已被删除文件的记录
     *
     * @param file
     * @return
     */
    public static void deleteFile(File file, Context context) {
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            if (file.isFile()) {
                // The MediaStore row is matched by the exact absolute path captured before
                // deletion.
                file.delete();
                // Also removes the MediaStore image row whose DATA equals this path.
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + " = ?", new String[]{path});
            } else if (file.isDirectory()) {
                // Recursion goes depth-first so the children are gone before the directory itself
                // is deleted, because File.delete does not remove a non-empty directory.
                File files[] = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (File f : files) {
                        deleteFile(f, context);
                    }
                    file.delete();
                }
                // Directories also get a MediaStore delete by path. Rows of the files inside were
                // already removed during the recursion.
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + " = ?", new String[]{path});
            }
        }
    }

    /**
     * 获取保存的图片大小设置
     *
     * @param context
     * @return
     */
    public static int getPicSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Falls back to 750 when the key has never been written.
        return sp.getInt("PicSize", 750);
    }

    public static int getPicPress(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Falls back to 60 when the key has never been written.
        return sp.getInt("PicPress", 60);
    }

    public static int getTextHeight(TextView view) {
        // A fresh Paint matches only the view's text size, not its typeface. The result is the
        // full font box, bottom minus top, rounded up.
        Paint paint = new Paint();
        paint.setTextSize(view.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * 以RGB_565格式解码资源图片。
     *
     * @param context  context.
     * @param resource 要解码的图片资源
     * @return 解码后的Bitmap对象。
     */
    public static Bitmap decodeBitmapFromResource(Context context, int resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparent areas will
        // not survive.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resource);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
        try {
            // The raw resource stream is closed here, after decoding has finished reading it.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * 将double型数字保留两位小数后转为字符串，整数时不带小数部分。
     *
     * @param x 要格式化的数字。
     * @return 格式化后的字符串。
     */
    public static String formatDouble(double x) {
        // 四舍五入保留两位小数
        x = Math.round(x * 100) / 100.0;
        // Worked cases: 3.14159 becomes 3.14; since round gives 3, which differs, the result is
        // "3.14". 2.999 becomes 3.0, which equals its rounding, so the result is "3". 2.5 stays
        // 2.5 and rounds to 3, so the result is "2.5".
        double y = Math.round(x);
        String result = null;
        if (y - x == 0) {
            // 如果四舍五入后得到了整数
            result = String.valueOf((long) x);
        } else {
            result = String.valueOf(x);
        }

        return result;
    }

    public static String streamToString(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until end of stream. On an IOException, whatever was read so far is
        // returned.
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
        } catch (IOException e) {
        }
        // Decodes the bytes with the platform default charset.
        return baos.toString();
    }

    /**
     * 对秒数进行格式化并转为显示用的字符串格式，如：将250s转为04:10
     *
     * @param seconds
     * @return
     */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 250 gives "04:10", while 3700 gives "61:40".
        int min = seconds / 60;
        int sec = seconds % 60;

        return (min < 10 ? "0" + min : "" + min)
                + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }

    /**
     * keyboardHeight is a static cache that starts at 276. A positive saved value that differs
     * from the cache replaces it. A saved value of 0 (never stored) keeps the cached one.
     */
    public static int getKeyboardHeight(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int h = sp.getInt("DEF_KEYBOARDHEIGHT", 0);
        if (h > 0 && keyboardHeight != h) {
            setKeyboardHeight(context, h);
        }
        return keyboardHeight;
    }

    public static void setKeyboardHeight(Context context, int h) {
        // The preference is written only when the value changes, but the cache is always updated.
        if (keyboardHeight != h) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt("DEF_KEYBOARDHEIGHT", h)
                    .commit();
        }
        keyboardHeight = h;
    }

    /**
     * The set list always starts with the built-in set of 80 entries named "m0" to "m79". Each
     * installed pack then adds one set, whose image paths point into picDir/<digest of the user
     * id>/<packID>/.
     */
    public static com.calretor.tuodanyy.view.emoji.EmoticonBuilder buildEmojiSets(Context context) {

        // 构建表情数据
        ArrayList<EmoticonSetBean> sets = new ArrayList<>();
        // 表情包的表情
        ArrayList<EmoticonBean> emojis = new ArrayList<>();
        // 默认包
        for (int i = 0; i < 80; i++) {

            emojis.add(new EmoticonBean(0L, "", "m" + i, "emoji"));
        }
        sets.add(new EmoticonSetBean("emoji", 3, 7, "", "", true, 20, 0, 10, emojis));

        // 获取下载安装到本地的表情包结构
        List<EmojiTypeInfo> userPackList = EmojiPackXml.loadPackList();
        for (int i = 0; i < userPackList.size(); i++) {
            int packID = userPackList.get(i).getPackID();
            EmojiTypeInfo packInfo = EmojiXmlIO.loadEmojiInfo(packID);
            ArrayList<EmoticonBean> Picemojis = new ArrayList<EmoticonBean>();

            // 添加表情, 传递小图和大图的本地路径
            for (int j = 0; j < packInfo.getPicListSmalls().size(); j++) {
                String imagePathSmall;
                String imageUrl;
                // The folder name is a digest of "tdyy_" plus the current user id, so each user's
                // packs live in a separate directory.
                String userDirName = DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString());
                imagePathSmall = "file://" + AppPaths.picDir + userDirName + "/" + packID
                        + "/" + packInfo.getPicListSmalls().get(j);
                imageUrl = "file://" + AppPaths.picDir + userDirName + "/" + packID
                        + "/" + packInfo.getPicListBigs().get(j);

                Picemojis.add(new EmoticonBean(2L, imagePathSmall, imageUrl, packID,
                        packInfo.getPicListSmalls().get(j),
                        packInfo.getPicListBigs().get(j), "pic"));
            }

            // 表情包头部图标的本地路径
            String HeadIconPath = "file://" + AppPaths.picDir + DigestUtil.digest("tdyy_" + MyApplication.getInstance().getUserIdString())
                    + "/" + packID + "/head.png";
            sets.add(new EmoticonSetBean("pic", 2, 4, HeadIconPath, packInfo.getPackName(), false, 20,
                    0, 5, Picemojis));
        }


        return new com.calretor.tuodanyy.view.emoji.EmoticonBuilder.Builder().setSets(sets).build();
    }

    /**
     * 仅构造系统默认Emoji表
     *
     * @param context
     * @return
     */
    public static com.calretor.tuodanyy.view.emoji.EmoticonBuilder buildDefaultEmojiSets(Context context) {

        // 构建表情数据
        ArrayList<EmoticonSetBean> sets = new ArrayList<>();
        // 表情包的表情
        ArrayList<EmoticonBean> emojis = new ArrayList<>();
        // 默认包
        for (int i = 0; i < 80; i++) {

            // Same built-in 80-entry set as in buildEmojiSets, without installed packs.
            emojis.add(new EmoticonBean(0L, "", "m" + i, "emoji"));
        }
        sets.add(new EmoticonSetBean("emoji", 3, 7, "", "", true, 20, 0, 10, emojis));

        return new com.calretor.tuodanyy.view.emoji.EmoticonBuilder.Builder().setSets(sets).build();
    }

    /**
     * 停止或播放后台正在播放的歌曲
     *
     * @param context
     * @param bMute
     * @return
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean setMusicMuted(Context context, boolean bMute) {
        boolean bResult = false;
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                // Asking for transient focus with no listener makes other players pause or duck.
                // The result is true only if focus is granted.
                bResult = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                // Giving up focus lets a paused player resume. True when the request is granted.
                bResult = am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }

            Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bResult);

        } else {
            Log.d("ANDROID_LAB", "context is null.");
        }
        return bResult;
    }

    public static String shortenFileName(String sUrl) {
        // Only the last path segment is changed, and only when it has at least 12 characters.
        // Input without a slash is returned as is.
        int index = sUrl.lastIndexOf("/");
        if (index >= 0) {
            String sFile = sUrl.substring(index + 1);
            if (sFile.length() >= 12) {
                String sResultFile = "";
                // Keeps the characters at positions 0, 2, 4, 6, 8 and 10, then appends everything
                // from position 12. Example: "abcdefghijklmn.jpg" becomes "acegik" + "mn.jpg".
                for (int i = 0; i < 12; i += 2) {
                    sResultFile += sFile.charAt(i);
                }

                sResultFile += sFile.substring(12);

                sUrl = sUrl.substring(0, index + 1) + sResultFile;
            }

        }

        return sUrl;
    }

    public static Bitmap compressBitmap(Bitmap bit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop tries quality 50, 40, and so on down to 0, stopping once the JPEG is 32 KB or
        // smaller or the quality steps below zero. The output is decoded from JPEG, so any alpha
        // is lost.
        int options = 50;
        bit.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // 循环判断压缩后图片是否大于32kb,大于且质量未降到0时继续压缩
        while (baos.toByteArray().length / 1024 > 32 && options >= 0) {
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap dstBit = BitmapFactory.decodeStream(isBm, null, null);
        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dstBit;
    }

    /**
     * 将分享所需图片保存到SD卡中
     *
     * @param context
     * @return 图片的存储路径（绝对路径）
     */
    public static String saveShareIcon(Context context) {
        String imagePath = null;
        if (isSdCardMounted()) {
            // The share directory is created on demand before the file is written.
            File file = new File(AppPaths.shareDir);
            if (!file.exists()) {
                file.mkdirs(); // 文件夹不存在则需要首先创建文件夹
            }
            final File imageF = new File(file, "QQShareIcon.jpg");
            // The launcher icon is written as full-quality JPEG to QQShareIcon.jpg, overwriting
            // any earlier copy.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageF);
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    // The path is returned only if compress reports success.
                    imagePath = imageF.getPath();
                }
            } catch (FileNotFoundException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        // A failed flush or close also returns null, so a returned path means the
                        // file was fully written.
                        imagePath = null;
                    }
                }
            }
        }

        return imagePath;
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    /**
     * 去掉图片名中的“_320”标志（如有）
     *
     * @param imgNames 所有要处理的图片名
     * @return 处理后的图片名
     */
    public static String[] stripSuffix320(String[] imgNames) {
        // A null array returns null. Elements must not be null.
        String[] result = null;
        if (imgNames == null) {
            result = null;
        } else {
            result = new String[imgNames.length];
            for (int i = 0; i < result.length; i++) {
                // replace removes every "_320" in the name, not only a trailing one.
                result[i] = imgNames[i].replace("_320", "");
            }
        }

        return result;
    }

    /**
     * 七牛上传管理器: 设置了 tuodanyy.server 时上传到该服务器, 否则用七牛默认的上传地址
     */
    public static UploadManager newUploadManager() {
        // Without the system property, the SDK default upload zone is used.
        String server = System.getProperty("tuodanyy.server");
        if (server == null) {
            return new UploadManager();
        }
        // These Qiniu collection flags are static, so they stay off for every UploadManager
        // created afterwards.
        com.qiniu.android.collect.Config.isUpload = false;
        com.qiniu.android.collect.Config.isRecord = false;
        return new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{Uri.parse(server).getEncodedAuthority()}))
                .useHttps(false).build());
    }
}
