/*
 * Recursive helpers for deleting, copying and moving files, returning true or false instead of
 * throwing. Copy and move both clear an existing destination with delete first, so either one
 * replaces what was there. Directory copies recurse through copyDirectory, and plain files are
 * streamed by copyFile.
 */
package com.cyvovia.lib.asyncio;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class FileOps {

    private static final String TAG = "FileOps";

    /**
     * Deletes depth-first: directory contents go before the directory itself, because File.delete
     * fails on a non-empty directory; a missing path counts as success.
     */
    static boolean delete(File f) {
        if (!f.exists()) return true;

        boolean success = true;

        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // Stops at the first child that cannot be deleted, leaving the directory and its
            // remaining entries in place.
            for (File x : files) {
                success = delete(x);
                if (!success) break;
            }
            if (success) {
                success = f.delete();
            }
            if (!success) {
                Log.w(TAG, "Failed to delete a directory:" + f.getPath());
            }
            return success;
        }


        //delete file
        success = f.delete();
        if (!success) {
            Log.w(TAG, "Failed to delete file:" + f.getPath());
        }
        return success;
    }

    /**
     * dst is created first, so an empty source directory gives an empty directory at dst.
     */
    static boolean copyDirectory(File src, File dst) {
        boolean success = true;
        dst.mkdirs();
        //拷贝当前目录
        File files[] = src.listFiles();
        for (File f : files) {
            // Each entry keeps its name under dst, so src/x/y.png is copied to dst/x/y.png.
            File df = new File(dst.getPath() + File.separator + f.getName());
            success = f.isDirectory() ? copyDirectory(f, df) : copyFile(f, df);
            if (!success) break;
        }
        return success;
    }

    /**
     * Fails without writing anything if dst already exists, because createNewFile then returns
     * false; copy deletes dst first to avoid that.
     */
    static boolean copyFile(File src, File dst) {
        boolean success = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            dst.getParentFile().mkdirs();//先创建父目录，否则createNewFile失败
            boolean ok = dst.createNewFile();
            if (!ok) {
                Log.w(TAG, "File creation error:" + dst.getPath());
                return false;
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // Copies in 5120-byte chunks, writing only the bytes each read returned, so the last
            // partial chunk is not padded.
            byte[] buffer = new byte[1024 * 5];
            int next;
            while ((next = in.read(buffer)) != -1) {
                out.write(buffer, 0, next);
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG, "Error copying file");
        } finally {
            try {
                // Both streams are closed in finally on every path; errors while closing are
                // ignored.
                if (null != in) in.close();
                if (null != out) out.close();
            } catch (Exception ex) {

            }
        }
        return success;
    }

    static boolean copy(File src, File dst) {
        if (!src.exists()) {
            Log.w(TAG, "The target does not exist and cannot be copied");
            return false;
        }

        //如果目标存在，删除目标
        boolean success = false;
        if (dst.exists()) {
            // If dst cannot be cleared, the copy is abandoned before any data moves.
            success = delete(dst);
            if (!success) return false;
        }

        //拷贝目录
        if (src.isDirectory()) {
            success = copyDirectory(src, dst);
            return success;
        }

        //拷贝文件
        success = copyFile(src, dst);
        return success;
    }

    static boolean move(File src, File dst) {
        if (!src.exists()) {
            Log.w(TAG, "The source file does not exist and cannot be moved. " + src.getPath());
            return false;
        }

        //如果目标存在，删除目标
        boolean success = false;
        // Clearing dst first matters because renameTo can fail when the destination already
        // exists.
        if (dst.exists()) {
            success = delete(dst);
            if (!success) return false;
        }

        //创建分层目录
        if (!dst.getParentFile().exists()) {
            if (!dst.getParentFile().mkdirs()) {
                Log.w(TAG, "Failed to create a hierarchical directory");
                return false;
            }
        }

        //移动src到dst
        success = src.renameTo(dst);
        if (!success) {
            Log.w(TAG, "Moving target failure");
        }
        return success;
    }
}
