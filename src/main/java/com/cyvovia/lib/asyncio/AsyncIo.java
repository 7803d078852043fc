/*
 * Exposes file-system operations to script code as fire-and-forget static calls. Each call wraps
 * its work in a Runnable for the shared worker and returns at once. When the work finishes, it
 * reports through sendResult, which encodes the operation name, the caller's callback number and
 * the result as JSON and passes them to the script callback onAsyncIoCallback. The script side
 * matches replies by that number. Copy, delete and move logic is delegated to FileOps, and the
 * batch variants take JSON string arrays with an optional directory prefix. init must be called
 * before any operation.
 */
package com.cyvovia.lib.asyncio;

import android.util.Log;

import app.bridge2.ScriptUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 文件层操作，均在工作线程上异步执行，结果通过 onAsyncIoCallback 回传
 */
public class AsyncIo {

    final static String TAG = AsyncIo.class.getName();

    final static String CALLBACK_NAME = "onAsyncIoCallback";

    /**
     * Shared by every operation and null until init runs, so any call made before init fails with
     * a NullPointerException when it submits its task.
     */
    static AsyncWorker worker;

    //初始化工作线程
    public static void init() {
        worker = AsyncWorker.create();
    }

    //创建目录
    public static void createDirectory(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // An existing directory counts as success; an existing plain file gives false
                // without any attempt to create anything.
                if (file.exists()) {
                    boolean success = file.isDirectory();
                    if (!success) {
                        Log.w(TAG, "The target is a file, you cannot create a folder");
                    }
                    // The reply name is "mkdirp" in both branches, so the script side sees the
                    // same operation name whether the directory was found or created.
                    sendResult("mkdirp", callback, success);
                } else {
                    boolean success = file.mkdirs();
                    sendResult("mkdirp", callback, success);
                }
            }
        });
    }

    //创建文件
    public static void createFile(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // An existing file is not overwritten or truncated; the task falls through to the
                // final reply and reports false.
                if (file.exists()) {
                    Log.w(TAG, "The file already exists and cannot be created");
                } else {
                    File folder = file.getParentFile();
                    // Missing parent directories are created first, because createNewFile fails
                    // when the parent directory does not exist.
                    boolean folderReady = folder.exists() || folder.mkdirs();
                    if (folderReady) {
                        try {
                            boolean success = file.createNewFile();
                            if (success) {
                                sendResult("createFile", callback, true);
                            } else {
                                sendResult("createFile", callback, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "File creation failure");
                            sendResult("createFile", callback, false);
                        }
                        // Returns here so that each call sends exactly one reply; the final false
                        // below is only for the existence and folder failures.
                        return;
                    } else {
                        Log.w(TAG, "Failed to create the upper-level directory");
                    }
                }
                sendResult("createFile", callback, false);
            }
        });
    }

    //写入文件
    public static void writeString(final int callback, final String path, final String text) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Only existing, writable files are written; a missing file is not created here,
                // so callers must run createFile first.
                if (!file.exists()) {
                    Log.w(TAG, "The file does not exist and cannot be written");
                } else if (!file.canWrite()) {
                    Log.e(TAG, "文件不能写入");
                } else {
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(file);
                        // The FileOutputStream is opened without append, so the text replaces the
                        // whole file; getBytes uses the platform default charset.
                        stream.write(text.getBytes());
                        stream.flush();
                        stream.close();
                        sendResult("writeString", callback, true);
                        return;
                    } catch (Exception e) {
                        Log.e(TAG, "File write failure");
                        if (null != stream) {
                            try {
                                stream.close();
                            } catch (Exception ex) {
                                Log.e(TAG, "The file flow is closed abnormally");
                            }
                        }
                    }
                }

                sendResult("writeString", callback, false);
            }
        });
    }

    //读取文本文件
    public static void readString(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    Log.w(TAG, "The file does not exist and cannot be read");
                    // Replies to readString and list are maps rather than plain booleans: success
                    // is always present, and the content or files key only appears when it is
                    // true.
                    HashMap<String,Object> result = new HashMap<>();
                    result.put("success",false);
                    sendResult("readString", callback, result);
                    return;
                }
                FileInputStream stream = null;
                try {
                    // The buffer is sized from the file length, so the whole file is read in one
                    // call; for example, a 12-byte file gives a 12-byte buffer.
                    byte[] buffer = new byte[(int) file.length()];
                    stream = new FileInputStream(file);
                    stream.read(buffer);
                    stream.close();
                    // The content is decoded as UTF-8, whatever charset the file was written in.
                    String content = new String(buffer, "UTF-8");

                    //成功!
                    HashMap<String,Object> result = new HashMap<>();
                    result.put("success",true);
                    result.put("content",content);
                    sendResult("readString", callback, result);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Read file exception");
                    if (null != stream) {
                        try {
                            stream.close();
                        } catch (Exception ex) {
                            Log.e(TAG, "The file flow is closed abnormally");
                        }
                    }
                }

                HashMap<String,Object>  result = new HashMap<>();
                result.put("success",false);
                sendResult("readString", callback, result);
            }
        });
    }

    //列表文件以及目录
    public static void listFiles(final int callback,final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    Log.w(TAG, "Folder does not exist");
                    HashMap<String,Object> result =  new HashMap<>();
                    result.put("success",false);
                    sendResult("list", callback, result);
                    return;
                }

                if (!file.isDirectory()) {
                    Log.w(TAG, "Target is not a folder");
                    HashMap<String,Object> result =  new HashMap<>();
                    result.put("success",false);
                    sendResult("list", callback, result);
                    return;
                }

                //find
                String[] files = file.list();

                HashMap<String,Object> result =  new HashMap<>();
                result.put("success",true);
                // The list holds bare entry names without the directory prefix, so the script must
                // join them to path itself.
                result.put("files",files);
                sendResult("list", callback, result);
            }
        });
    }

    //是否是文件
    public static void isFile(final int callback,final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Both checks are combined, so a missing path and a directory both give false.
                boolean isFile = file.exists() && file.isFile();
                sendResult("isFile", callback, isFile);
            }
        });
    }

    //是否是目录
    public static void isDir(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                boolean isDir = file.exists() && file.isDirectory();
                sendResult("isDir", callback, isDir);
            }
        });
    }

    public static void fileSize(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // File.length returns 0 for a missing path, so a missing file reports size 0
                // rather than an error.
                int size = (int) file.length();
                sendResult("size", callback, size);
            }
        });
    }

    public static void copyFile(final int callback, final String src, final String dst) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File s = new File(src);
                File d = new File(dst);
                // FileOps.copy replaces whatever is at dst and copies directories recursively.
                boolean result = FileOps.copy(s, d);
                sendResult("copy", callback, result);
            }
        });
    }

    //判断是否存在
    public static void existsFile(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = new File(path).exists();
                sendResult("exists", callback, result);
            }
        });
    }

    /**
     * paths is a JSON array of strings; the reply is a list of booleans in the same order, or
     * false when paths does not parse.
     */
    public static void existsBatch(final int callback, final String paths, final String relativePath) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<String> pathList = null;
                try {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    pathList = new Gson().fromJson(paths, type);
                } catch (Exception ex) {
                    Log.w(TAG, "existsBatch 参数格式错误");
                    sendResult("existsBatch", callback, false);
                    return;
                }

                List<Boolean> list = new LinkedList<>();
                for (String p : pathList) {
                    String fullPath = p;
                    // An empty relativePath leaves entries as given; otherwise it is joined with a
                    // slash, so "data" and "a.txt" give "data/a.txt".
                    if (relativePath.length() > 0) {
                        fullPath = relativePath + "/" + p;
                    }
                    boolean result = new File(fullPath).exists();

                    list.add(result);
                }

                sendResult("existsBatch", callback, list);
            }
        });
    }

    //删除文件
    public static void deleteFile(final int callback, final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A missing path counts as a successful delete, and directories are removed
                // together with their contents.
                boolean result = FileOps.delete(new File(path));
                sendResult("delete", callback, result);
            }
        });
    }

    public static void deleteBatch(final int callback, final String paths, final String relativePath) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<String> pathList = null;
                try {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    pathList = new Gson().fromJson(paths, type);
                } catch (Exception ex) {
                    Log.e(TAG, "deleteBatch error");
                    sendResult("deleteBatch", callback, false);
                    return;
                }

                // Stops at the first failed delete and reports false; files deleted before it stay
                // deleted, and an empty list reports true.
                boolean result = true;

                for (String p : pathList) {
                    String fullPath = p;
                    if (relativePath.length() > 0) {
                        fullPath = relativePath + "/" + p;
                    }
                    result = FileOps.delete(new File(fullPath));
                    if (!result) break;
                }
                sendResult("deleteBatch", callback, result);
            }
        });
    }

    //移动文件
    public static void move(final int callback, final String src, final String dst) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = FileOps.move(new File(src), new File(dst));
                sendResult("move", callback, result);
            }
        });
    }

    public static void moveBatch(final int callback, final String srcPaths, final String dstPaths, final String srcRelativePath, final String dstRelativePath) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<String> srcList = null;
                List<String> dstList = null;
                try {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    srcList = new Gson().fromJson(srcPaths, type);
                    dstList = new Gson().fromJson(dstPaths, type);
                } catch (Exception ex) {
                    Log.w(TAG, "The format of the moveBatch parameter is incorrect");
                    sendResult("moveBatch", callback, false);
                    return;
                }

                //未给出目标路径时使用源路径
                if (dstList.size() == 0) dstList = srcList;

                // Each source pairs with the destination at the same index, so the lists must be
                // the same length; for example, 3 sources and 2 destinations fail before anything
                // moves.
                if (srcList.size() != dstList.size()) {
                    Log.w(TAG, "moveBatch. src and dst have different lengths");
                    sendResult("moveBatch", callback, false);
                    return;
                }

                boolean result = true;
                // With prefixes "in" and "out", the pair "a" and "b" moves "in/a" to "out/b"; with
                // an empty dstPaths list, "in/a" moves to "out/a".
                for (int i = 0; i < srcList.size(); i++) {
                    String src = srcList.get(i);
                    String dst = dstList.get(i);

                    if (srcRelativePath.length() > 0) {
                        src = srcRelativePath + "/" + src;
                    }

                    if (dstRelativePath.length() > 0) {
                        dst = dstRelativePath + "/" + dst;
                    }

                    result = FileOps.move(new File(src), new File(dst));
                    // Moves already done are not rolled back when a later one fails.
                    if (!result) break;
                }
                sendResult("moveBatch", callback, result);
            }
        });
    }

    /**
     * Every reply has the shape {"name", "session", "result"}, where session echoes the callback
     * number the script passed in, so replies to concurrent requests can be told apart.
     */
    static <T> void sendResult(String name, int callback,T result) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("session", callback);
        data.put("result", result);

        String json = ScriptUtils.toJson2(data);

        ScriptUtils.evalCallback(CALLBACK_NAME, json);
    }
}
