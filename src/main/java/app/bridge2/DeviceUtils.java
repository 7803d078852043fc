/*
 * Static helpers that expose device and app facts, UI actions, image sharing and file copies, all
 * reaching the running activity through AppActivity.getContext(). The queries for installed apps
 * and device info return JSON built with Gson, or a fixed message string on failure, so callers
 * must handle both forms. Actions that change the window or clipboard are posted to the UI thread.
 * The notify methods and saveToPhotos report back through ScriptUtils.evalCallback, and file
 * copies delegate to ScriptUtils.
 */
package app.bridge2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.utils.CommentReader;

import com.cyvovia.game.AppActivity;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
    /**
     * Values accepted by setOrientation; any other number matches no case and leaves the
     * orientation unchanged.
     */
    static final int LANDSCAPE = 2;
    static final int PORTRAIT = 1;
    private static final String TAG = "DeviceUtils";

    /**
     * Reads the ANDROID_ID key through Settings.System on the activity's content resolver and
     * returns the string as is.
     */
    public static String getAndroidId() {
        return Settings.System.getString(AppActivity.getContext().getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Posts to the UI thread because setRequestedOrientation changes the activity window, so this
     * returns before the change happens. Only 1 and 2 map to a request; for example 3 falls
     * through the switch and nothing is requested.
     */
    public static void setOrientation(int orientation) {
        AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                switch (orientation) {
                    case PORTRAIT:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case LANDSCAPE:
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });
    }

    /**
     * The clipboard work is posted to the UI thread; the clip gets a null label and replaces the
     * current primary clip with the text.
     */
    public static void copyToClipboard(String text) {
        AppActivity ctx = AppActivity.getContext();
        ctx.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });
    }

    public static void copyFile(String oldPath, String newPath) {
        ScriptUtils.copyFile(oldPath, newPath);
    }

    /**
     * Returns a JSON array of objects with appName, packageName and installTime, or a plain
     * message string when the API level is above Q or the query throws, so the result is not
     * always valid JSON.
     */
    public static String getInstalledApps() {
        String ret = null;

        // Above API 29 the method returns the warning text before touching PackageManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Log.w(TAG, "Android 11 does not allow you to get a list of apps");
            return "Android 11 does not allow you to get a list of apps";
        }
        try {
            List apps = new LinkedList();
            PackageManager pm = AppActivity.getContext().getPackageManager();
            // 获取手机内所有应用
            List<PackageInfo> packlist = pm.getInstalledPackages(0);
            for (int i = 0; i < packlist.size(); i++) {
                PackageInfo packageInfo = packlist.get(i);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                String appName = pm.getApplicationLabel(applicationInfo).toString();
                // 仅统计非系统应用
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                    Map map = new HashMap<>();
                    map.put("appName", appName);
                    map.put("packageName", packageInfo.packageName);
                    // firstInstallTime is milliseconds since the epoch, stored as a decimal
                    // string.
                    map.put("installTime", String.valueOf(packageInfo.firstInstallTime));
                    apps.add(map);
                }
            }
            Gson gson = new Gson();
            ret = gson.toJson(apps);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "Failed to obtain the application list information";
            Log.e(TAG, "Failed to obtain the application list information");
        }

        return ret;
    }

    /**
     * Forwards the code to the notifyRtmpError callback as a string parameter, so 3 arrives as
     * '3'.
     */
    public static void notifyRtmpError(int what) {
        ScriptUtils.evalCallback("notifyRtmpError", String.valueOf(what));
    }

    public static void copyFolder(String oldPath, String newPath) {
        ScriptUtils.copyFolder(oldPath, newPath);
    }

    /**
     * getPackageInfo throws when the package is absent; the catch turns that, or any other
     * failure, into false.
     */
    public static boolean isAppInstalled(String pkg) {
        AppActivity ctx = AppActivity.getContext();
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Builds a flat JSON object of build properties, locale language, SIM operator name and total
     * memory; if the telephony lookup or any other step throws, a fixed error sentence is returned
     * instead of JSON.
     */
    public static String getDeviceInfo() {
        String ret = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simOpera = tm.getSimOperatorName();
            HashMap map = new HashMap<String, String>();
            map.put("fingerprint", Build.FINGERPRINT);
            map.put("hardware", Build.HARDWARE);
            map.put("buildHost", Build.HOST);
            // Build.TIME is milliseconds, written as a decimal string.
            map.put("buildTime", String.valueOf(Build.TIME));
            map.put("language", Locale.getDefault().getLanguage());
            map.put("osVersion", Build.VERSION.RELEASE);
            map.put("model", Build.MODEL);
            map.put("brand", Build.BRAND);
            map.put("simopera", simOpera);
            // getMemoryMb catches its own failures and yields "", so the memory field is then
            // empty rather than missing.
            map.put("memory", getMemoryMb());

            Gson gson = new Gson();
            ret = gson.toJson(map);
        } catch (Exception e) {
            ret = "Error obtaining device details";
        }
        return ret;
    }


    /**
     * Same pattern as notifyRtmpError under the notifyRtmpInfo callback name.
     */
    public static void notifyRtmpInfo(int what) {
        ScriptUtils.evalCallback("notifyRtmpInfo", String.valueOf(what));
    }

    /**
     * Inserts the image into the media store, then broadcasts a scan request for the file URI so
     * the gallery picks it up. The result goes to onSaveToPhotosCallback as "0" when every step
     * finishes and "2" when any step throws.
     */
    public static void saveToPhotos(String imagePath) {
        Activity activity = AppActivity.getContext();
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), imagePath, "", "");
            // 最后通知图库更新
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(imagePath));
            scanIntent.setData(uri);
            activity.sendBroadcast(scanIntent);

            ScriptUtils.evalCallback("onSaveToPhotosCallback", "0");
        } catch (Exception ex) {
            ex.printStackTrace();
            ScriptUtils.evalCallback("onSaveToPhotosCallback", "2");
        }

    }

    /**
     * Joins language and country with a hyphen, for example "en-US"; a locale with no country
     * gives "en-". From API 24 the first entry of the locale list is used, otherwise the single
     * legacy locale field.
     */
    public static String getLanguage2() {
        Activity activity = AppActivity.getContext();
        int sdkInt = Build.VERSION.SDK_INT;
        Locale locale = null;
        Configuration config = activity.getResources().getConfiguration();
        if (sdkInt >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }


    /**
     * 直接分享指定图片到微信好友
     *
     * @param fileName 待分享的图片文件路径
     */
    public static void shareToWechat(String fileName) {
        // Sends ACTION_SEND with the image as a file URI straight to the explicit component below,
        // with no chooser; if that component is absent startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        Activity activity = AppActivity.getContext();
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信好友");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
        activity.startActivity(intent);
    }

    /**
     * Total device RAM in whole mebibytes with an M suffix: 4294967296 bytes / 1048576 = 4096,
     * giving "4096M"; integer division drops any remainder, and any exception gives "".
     */
    private static String getMemoryMb() {
        String memLen;
        try {
            AppActivity ctx = AppActivity.getContext();
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long memSize = (mi.totalMem / (1024 * 1024));
            memLen = String.format("%dM", memSize);
        } catch (Exception e) {
            memLen = "";
        }
        return memLen;
    }

    /**
     * Same explicit image share as shareToWechat, aimed at another activity of the same package
     * with its own EXTRA_TEXT label.
     */
    public static void shareToTimeline(String fileName) {
        Activity activity = AppActivity.getContext();
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信朋友圈");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
        activity.startActivity(intent);
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED; any other state,
     * including a read-only mount, gives "".
     */
    public static  String getExternalStoragePath() {
        // 判断存储卡是否可以用
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
        } else {
            return "";
        }
    }

    /**
     * Unlike setOrientation this does not switch threads, so it must be called on a thread with a
     * Looper, normally the UI thread, or Toast.makeText throws.
     */
    static void showToast(String msg) {
        Context ctx = AppActivity.getContext();
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes null params, which String.format in evalCallback renders as the text 'null'.
     */
    public static void notifyCompletion() {
        ScriptUtils.evalCallback("notifyRtmpCompletion", null);
    }

    public static void notifyPrepared() {
        ScriptUtils.evalCallback("notifyRtmpPrepared", null);
    }

    /**
     * Delegates to CommentReader with the activity context; any exception is logged and becomes
     * "", so an empty result means either no value or a failed read.
     */
    public static String getComment() {
        String ret;
        try {
            ret = CommentReader.readComment(AppActivity.getContext());
        } catch (Exception e) {
            Log.e(TAG, "读取comment的属性错误");
            ret = "";
        }

        return ret;
    }
}
