/*
 * Holds ZIP format constants; the end record lies within the archive's last 22 + 65535 bytes.
 */
package app.utils;

class ZipConstants {
    public static final int END_RECORD_SIGNATURE = 0x06054b50;
    public static final int MAX_COMMENT_SIZE = 0xffff;
    public static final int END_RECORD_SIZE = 22;
    public static final int ZIP64_LOCATOR_SIZE = 20;

    ZipConstants() {
    }
}
