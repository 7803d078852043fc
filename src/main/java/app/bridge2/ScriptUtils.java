/*
 * Shared helpers for timestamps, Gson serialisation, file and folder copying, and calling back
 * into page script. evalCallback is the route results take back: it posts to the Cocos2d-x GL
 * thread and evaluates a snippet that calls window.onNativeCallScript with a name and one string
 * argument when that function exists. The copy helpers log and swallow exceptions, so callers get
 * no failure signal.
 */
package app.bridge2;

import android.content.Context;
import android.util.Log;

import com.cyvovia.game.AppActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ScriptUtils {
    final static String TAG = "ScriptUtils";
    /**
     * Seconds since the epoch with a three-digit millisecond part: 5007 ms gives "5.007";
     * Locale.US keeps the digits ASCII.
     */
    public static String currentTimestamp() {
        long time = System.currentTimeMillis();
        return String.format(Locale.US, "%d.%03d", time / 1000L, time % 1000L);
    }

    /**
     * 得到包名
     */
    public synchronized static String getPackageName(Context ctx) {
        // Looks the package up by its own name, so a success returns the same name as
        // ctx.getPackageName(); a failed lookup returns null.
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call builds a new Gson and serialises against the raw List type.
     */
    public static String toJson3(List list) {
        Gson gson = new Gson();
        return gson.toJson(list, List.class);
    }


    public static String toJson2(Map map) {
        Gson gson = new Gson();
        return gson.toJson(map, Map.class);
    }

    /**
     * Logs at info level as message, hyphen, timestamp, for example "start-5.007".
     */
    public static void logTimestamp(String logMsg) {
        String loggedVal = logMsg + "-" + currentTimestamp();
        Log.i(TAG, loggedVal);
    }

    /**
     * Copies only when the source exists; a missing source returns silently without creating the
     * target. An existing target is truncated and overwritten, and the running byte total is
     * printed to stdout after each read of up to 1444 bytes.
     */
    static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy a single file");
            e.printStackTrace();
        }
    }


    //复制整个文件夹内容
    static void copyFolder(String oldPath, String newPath) {
        // Creates newPath first, copies each plain file into it and recurses into each subfolder;
        // any exception stops the remaining entries and is only logged.
        try {
            //如果文件夹不存在 则建立新文件夹
            (new File(newPath)).mkdirs();
            File oldDir = new File(oldPath);
            String[] names = oldDir.list();
            File temp = null;
            for (int i = 0; i < names.length; i++) {
                // Avoids a doubled separator: "/a/" + "x" and "/a" + "/" + "x" both give "/a/x".
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + names[i]);
                } else {
                    temp = new File(oldPath + File.separator + names[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName())) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(oldPath + "/" + names[i], newPath + "/" + names[i]);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Copying entire folder contents");
            e.printStackTrace();

        }
    }

    /**
     * Posts to the GL thread so the script runs on the engine thread rather than the caller's.
     * Both values go inside single quotes as given: "notifyRtmpPrepared" with null params yields
     * onNativeCallScript('notifyRtmpPrepared','null').
     */
    public static  void evalCallback(String funcName, String params) {
        AppActivity ctx = AppActivity.getContext();

        ctx.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(
                        String.format("if(window.onNativeCallScript){window.onNativeCallScript('%s','%s')}", funcName, params)
                );
            }
        });
    }
}
