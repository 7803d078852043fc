/*
 * Static file helpers over java.io for locating external storage and for checking, creating,
 * reading and overwriting files. Most failures come back as false or "" plus a log line, so a ""
 * from readFile cannot be told apart from an empty file.
 */
package app.util.file;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件工具类
 *
 */
public class FileUtils {
    static String TAG = "FileUtils";
    

    /**
     * Same check as DeviceUtils.getExternalStoragePath: the root path only when mounted, otherwise
     * "".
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
     * True for directories as well as files.
     */
    public static  boolean exists2(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 写字符串内容到指定文件
     *
     * @param fileName 文件绝对路径
     * @param content  写入的内容
     * @return 写入结果
     */
    public static  boolean writeFile(String fileName, String content) {
        // Does not create files: a missing path returns false, so createFile must run first. An
        // existing file is truncated and replaced, not appended to, and the text is encoded with
        // the platform default charset.
        File file = new File(fileName);
        if (!file.exists()){
            Log.w(TAG, "The file does not exist and cannot be written");
            return false;
        }
        if (!file.canWrite()) {
            Log.e(TAG, "File cannot be written");
            return false;
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "File write failure");
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {
                    Log.e(TAG, "The file flow is closed abnormally");
                }
            }
            return false;
        }
    }

    /**
     * 创建空文件
     *
     * @param fileName 文件绝对路径
     * @return 创建结果
     */
    public static  boolean createFile(String fileName) {
        // Returns false when the path already exists or missing parent directories cannot be made;
        // otherwise the result of createNewFile.
        File file = new File(fileName);
        // 如果文件已经存在，则放弃创建
        if (file.exists()) {
            Log.w(TAG, "The file already exists and cannot be created");
            return false;
        }
        File parentFile = file.getParentFile();
        // 如果当前文件的上层目录不存在，则创建上层目录
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                Log.w(TAG, "Failed to create the upper-level directory");
                return false;
            }
        }
        try {
            return file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "File creation failure");
            return false;
        }
    }


    /**
     * 读取指定文件的内容
     *
     * @param fileName 文件绝对路径
     * @return 文件内容
     */
    public static  String readFile(String fileName) {
        // Missing files and read errors both return "". The buffer is sized from file.length(),
        // filled by one read call and decoded as UTF-8.
        File file = new File(fileName);
        if (!file.exists()) {
            return "";
        }
        FileInputStream inputStream = null;
        try {
            byte[] buffer = new byte[(int) file.length()];
            inputStream = new FileInputStream(file);
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Read file exception");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    Log.e(TAG, "The file flow is closed abnormally");
                }
            }
        }
        return "";
    }
}
