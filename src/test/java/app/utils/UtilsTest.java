/*
 * Checks the small helpers through their visible effects. These are FileUtils on a temporary
 * folder, ConsumeStatusRecord across two instances, TimeFormatter's parsing and formats, and
 * ScriptUtils' JSON and timestamp output.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.bridge2.ScriptUtils;
import app.util.file.FileUtils;

import com.cyvovia.game.AppActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileHelpersWriteOnlyFilesThatExist() {
        String path = folder.getRoot() + "/new/dir/save.json";

        assertFalse(FileUtils.exists2(path));
        // Writing fails while the file doesn't exist, and reading a missing file yields an empty
        // string.
        assertFalse(FileUtils.writeFile(path, "lost"));
        assertEquals("", FileUtils.readFile(path));
        // createFile makes the missing new/dir parents. A second call answers false because the
        // file is already there.
        assertTrue(FileUtils.createFile(path));
        assertFalse(FileUtils.createFile(path));
        assertTrue(FileUtils.exists2(path));
        assertTrue(FileUtils.writeFile(path, "{\"level\":3}"));
        // The second write replaces the first rather than appending to it.
        assertTrue(FileUtils.writeFile(path, "{\"lv\":4}"));
        assertEquals("{\"lv\":4}", FileUtils.readFile(path));

        // The path stays empty until the external storage state is set to mounted.
        assertEquals("", FileUtils.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FileUtils.getExternalStoragePath());
    }

    @Test
    public void consumeStatusRecordKeepsItsStatusAcrossInstances() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ConsumeStatusRecord record = new ConsumeStatusRecord(activity, "consume.rec");
        assertTrue(record.isReady());
        assertEquals("", record.loadStatus());
        assertTrue(record.saveStatus("order-1:consumed"));

        // A new record opened on the same name reads what the first one saved, so the status
        // outlives the object.
        ConsumeStatusRecord again = new ConsumeStatusRecord(activity, "consume.rec");
        assertTrue(again.isReady());
        assertEquals("order-1:consumed", again.loadStatus());
    }

    @Test
    public void timeFormats() {
        TimeFormatter formatter = new TimeFormatter();

        // Single-digit fields are accepted. The compact form pads them and appends three
        // millisecond digits, 17 digits in all.
        assertEquals("20150430085152000", formatter.formatCompact("2015-4-30 8:51:52"));
        // A slash date doesn't fit the expected pattern, so both the parse and the compact format
        // give null.
        assertNull(formatter.parseDateTime("30/04/2015"));
        assertNull(formatter.formatCompact("30/04/2015"));
        assertTrue(formatter.formatNow().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(formatter.formatCurrentCompact().matches("\\d{17}"));
    }

    @Test
    public void scriptHelpers() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Seconds with a fraction of one to three digits.
        assertTrue(ScriptUtils.currentTimestamp().matches("\\d+\\.\\d{1,3}"));
        assertEquals("com.cyvovia.game", ScriptUtils.getPackageName(activity));
        assertEquals("{\"k\":[1,2]}", ScriptUtils.toJson2(Map.of("k", List.of(1, 2))));
        assertEquals("[\"a\",{\"b\":true}]", ScriptUtils.toJson3(List.of("a", Map.of("b", true))));

        ScriptUtils.logTimestamp("loaded");
        // The log line is the label, a dash, then a decimal timestamp, under tag ScriptUtils.
        assertTrue(ShadowLog.getLogsForTag("ScriptUtils").get(0).msg.matches("loaded-\\d+\\.\\d+"));
    }
}
