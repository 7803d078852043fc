/*
 * Keeps one status string in a named file under the activity's private files directory. The
 * constructor makes sure the file exists and records whether that worked; saveStatus and
 * loadStatus do nothing and return false or null while the file is not ready.
 */
package app.utils;

import android.app.Activity;
import android.util.Log;

import app.util.file.FileUtils;

public class ConsumeStatusRecord {

    private final String TAG = ConsumeStatusRecord.class.getName();
    private boolean fileReady = false;
    private final Activity activity;
    private String recordPath;

    public ConsumeStatusRecord(Activity activity, String recordFileName) {
        this.activity = activity;
        // The file sits directly in getFilesDir(), so recordFileName must be a plain name the
        // directory can hold.
        this.recordPath = this.activity.getFilesDir() + "/" + recordFileName;
        try {
            if (!FileUtils.exists2(this.recordPath)) {
                if (!FileUtils.createFile(this.recordPath)) {
                    Log.e(TAG, "saveConsumeRequestStatusRecord: Window sandbox file failed path:" + this.recordPath);
                    return;
                }
            }
            // Reached only when the file already existed or was just created; a failed create
            // returns early and leaves the record unusable.
            this.fileReady = true;
        } catch (Exception e) {
            // Any exception here also leaves fileReady false, so later saves and loads are refused
            // instead of failing.
            Log.e(TAG, "saveConsumeRequestStatusRecord: file operation error", e);
        }
    }

    public boolean isReady(){
        return fileReady;
    }

    public boolean saveStatus(String status) {
        if (!isReady()) {
            return false;
        }
        return FileUtils.writeFile(recordPath, status);
    }

    public String loadStatus() {
        if(!isReady()){
            return null;
        }
        return FileUtils.readFile(recordPath);
    }
}
