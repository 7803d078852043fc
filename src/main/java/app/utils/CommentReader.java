/*
 * Scans the last bytes of the APK backwards for the end record nearest the file's end, and returns
 * the comment after it, decoded as UTF-8.
 */
package app.utils;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel comment from the end of central directory record of the app's APK.
 */
public class CommentReader {

    public static String readComment(Context context) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // The record is END_RECORD_SIZE bytes, followed by at most MAX_COMMENT_SIZE bytes of
            // comment, so only that tail of the file is searched.
            int tail = (int) Math.min(apk.length(), ZipConstants.END_RECORD_SIZE + ZipConstants.MAX_COMMENT_SIZE);
            byte[] bytes = new byte[tail];
            apk.seek(apk.length() - tail);
            apk.readFully(bytes);
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // pos starts at the last offset where a whole record fits, so a record with an empty
            // comment is matched there at once with left 0.
            for (int pos = tail - ZipConstants.END_RECORD_SIZE; pos >= 0; pos--) {
                // left counts the bytes after this record, e.g. 10 when the record ends 10 bytes
                // before the file does. The stored length is read as unsigned through the 0xffff
                // mask.
                int left = tail - pos - ZipConstants.END_RECORD_SIZE;
                // A signature counts only where the comment length at offset 20 matches the bytes
                // left after the record, so comment bytes that look like one are passed over.
                if (buffer.getInt(pos) == ZipConstants.END_RECORD_SIGNATURE
                        && (buffer.getShort(pos + 20) & 0xffff) == left) {
                    return new String(bytes, pos + ZipConstants.END_RECORD_SIZE, left, StandardCharsets.UTF_8);
                }
            }
        }
        // Reached when no offset passes both checks, and also when the file is shorter than a
        // record, since the loop then never runs.
        throw new IOException("No zip end record found");
    }
}
