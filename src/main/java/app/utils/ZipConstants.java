package app.utils;

class ZipConstants {
    /**
     * Same value as 0x06054b50.
     */
    public static final int END_RECORD_SIGNATURE = 101010256;
    /**
     * Largest value of the 16-bit comment length field.
     */
    public static final int MAX_COMMENT_SIZE = '\uffff';
    public static final int END_RECORD_SIZE = 22;
    public static final int ZIP64_LOCATOR_SIZE = 20;

    ZipConstants() {
    }
}
