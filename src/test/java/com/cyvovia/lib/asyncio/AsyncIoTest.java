/*
 * Calls AsyncIo's static operations and checks their answers. Each answer is an onAsyncIoCallback
 * script carrying a JSON object with the caller's session number and a result. The operations run
 * in order on one worker, so a test may queue a chain where later calls use files that earlier
 * ones made. It then waits only for the last session. Cases cover success, refusals answering
 * false, batches with relative names, and copy or move over an existing destination.
 */
package com.cyvovia.lib.asyncio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvovia.game.AppActivity;
import com.cyvovia.game.Scripts;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncIoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String root;

    @Before
    public void launch() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Every operation path below is built under this temporary folder.
        root = folder.getRoot().getPath();
    }

    /**
     * The operations run in order on one worker, so once the last session has answered, all have.
     */
    private Map<Integer, JsonElement> results(int last) throws InterruptedException {
        // The trailing comma keeps, say, session 1 from matching a reply for session 15.
        Scripts.await("\"session\":" + last + ",");
        Map<Integer, JsonElement> results = new HashMap<>();
        for (String script : Scripts.all()) {
            String prefix = "if(window.onNativeCallScript){window.onNativeCallScript('onAsyncIoCallback','";
            // Every logged script must be a reply. Cutting the prefix and the three closing
            // characters ')} leaves the bare JSON text.
            assertTrue(script, script.startsWith(prefix) && script.endsWith("')}"));
            JsonObject reply = JsonParser.parseString(script.substring(prefix.length(), script.length() - 3)).getAsJsonObject();
            results.put(reply.get("session").getAsInt(), reply.get("result"));
        }
        return results;
    }

    @Test
    public void everyOperationAnswersTheScriptWithItsSession() throws Exception {
        AsyncIo.createDirectory(1, root + "/d");
        AsyncIo.createFile(2, root + "/d/a.txt");
        AsyncIo.writeString(3, root + "/d/a.txt", "héllo");
        AsyncIo.readString(4, root + "/d/a.txt");
        AsyncIo.listFiles(5, root + "/d");
        AsyncIo.isFile(6, root + "/d/a.txt");
        AsyncIo.isDir(7, root + "/d");
        AsyncIo.fileSize(8, root + "/d/a.txt");
        // Copying a directory copies its tree, so e/a.txt exists for session 10.
        AsyncIo.copyFile(9, root + "/d", root + "/e");
        AsyncIo.existsFile(10, root + "/e/a.txt");
        // The move makes the missing f directory and renames the file to b.txt, leaving e empty.
        AsyncIo.move(11, root + "/e/a.txt", root + "/f/b.txt");
        // With an empty base the names stay absolute. e/a.txt is gone after the move, giving
        // [true,false].
        AsyncIo.existsBatch(12, "[\"" + root + "/d/a.txt\",\"" + root + "/e/a.txt\"]", "");
        AsyncIo.deleteFile(13, root + "/f");
        // Renames a.txt to c.txt inside d, which the next batch deletes, leaving d empty.
        AsyncIo.moveBatch(14, "[\"a.txt\"]", "[\"c.txt\"]", root + "/d", root + "/d");
        AsyncIo.deleteBatch(15, "[\"c.txt\"]", root + "/d");

        Map<Integer, JsonElement> r = results(15);
        assertEquals("true", r.get(1).toString());
        assertEquals("true", r.get(2).toString());
        assertEquals("true", r.get(3).toString());
        assertEquals("{\"success\":true,\"content\":\"héllo\"}", r.get(4).toString());
        assertEquals("{\"success\":true,\"files\":[\"a.txt\"]}", r.get(5).toString());
        assertEquals("true", r.get(6).toString());
        assertEquals("true", r.get(7).toString());
        // héllo is 6 bytes in UTF-8 because é takes two.
        assertEquals("6", r.get(8).toString());
        assertEquals("true", r.get(9).toString());
        assertEquals("true", r.get(10).toString());
        assertEquals("true", r.get(11).toString());
        assertEquals("[true,false]", r.get(12).toString());
        assertEquals("true", r.get(13).toString());
        assertEquals("true", r.get(14).toString());
        assertEquals("true", r.get(15).toString());
        assertEquals(0, new File(root, "d").list().length);
        assertTrue(new File(root, "e").isDirectory());
        assertFalse(new File(root, "f").exists());
    }

    @Test
    public void refusedOperationsAnswerFalse() throws Exception {
        File file = folder.newFile("file.txt");
        // Each of these asks for something impossible: a directory or a file where a file exists,
        // writing or reading a missing file, or listing a file.
        AsyncIo.createDirectory(1, file.getPath());
        AsyncIo.createFile(2, file.getPath());
        AsyncIo.writeString(3, root + "/missing.txt", "x");
        AsyncIo.readString(4, root + "/missing.txt");
        AsyncIo.listFiles(5, file.getPath());
        // A list that isn't JSON is refused with false.
        AsyncIo.deleteBatch(6, "not json", "");
        AsyncIo.moveBatch(7, "not json", "[]", "", "");
        // One source with two destination names is a count mismatch, refused with false.
        AsyncIo.moveBatch(8, "[\"file.txt\"]", "[\"a\",\"b\"]", root, root);
        AsyncIo.copyFile(9, root + "/missing.txt", root + "/copy.txt");
        AsyncIo.move(10, root + "/missing.txt", root + "/moved.txt");

        Map<Integer, JsonElement> r = results(10);
        for (int session : new int[]{1, 2, 3, 6, 7, 8, 9, 10}) {
            assertEquals("session " + session, "false", r.get(session).toString());
        }
        // readString and listFiles answer with objects, so their refusal is success false with no
        // content or files key.
        assertEquals("{\"success\":false}", r.get(4).toString());
        assertEquals("{\"success\":false}", r.get(5).toString());
        // None of the refused calls changed file.txt, not even the mismatched batch that named it.
        assertTrue(file.isFile());
    }

    @Test
    public void batchesJoinTheirRelativePaths() throws Exception {
        folder.newFolder("x");
        folder.newFolder("y");
        folder.newFile("x/a");
        folder.newFile("x/gone");
        // Relative names are joined to the base directory, so a resolves to x/a, and b, which is
        // absent, gives false.
        AsyncIo.existsBatch(1, "[\"a\",\"b\"]", root + "/x");
        // A name that was never there does not turn the batch's answer to false.
        AsyncIo.deleteBatch(2, "[\"gone\",\"never-there\"]", root + "/x");
        // An empty destination list keeps each name under the destination's relative path.
        AsyncIo.moveBatch(3, "[\"a\"]", "[]", root + "/x", root + "/y");

        Map<Integer, JsonElement> r = results(3);
        assertEquals("[true,false]", r.get(1).toString());
        assertEquals("true", r.get(2).toString());
        assertEquals("true", r.get(3).toString());
        assertFalse(new File(root, "x/gone").exists());
        assertFalse(new File(root, "x/a").exists());
        // a left x and keeps its name under y.
        assertTrue(new File(root, "y/a").isFile());
    }

    @Test
    public void copyAndMoveReplaceAnExistingDestination() throws Exception {
        File src = folder.newFolder("src");
        Files.writeString(src.toPath().resolve("new.txt"), "new");
        new File(src, "empty").mkdir();
        File dst = folder.newFolder("dst");
        Files.writeString(dst.toPath().resolve("old.txt"), "old");
        File file = folder.newFile("file.txt");
        Files.writeString(file.toPath(), "moved");
        Files.writeString(folder.newFile("target.txt").toPath(), "replaced");

        // Copying onto an existing directory replaces it: old.txt is gone, while new.txt and the
        // empty subdirectory are copied.
        AsyncIo.copyFile(1, src.getPath(), dst.getPath());
        // Moving onto an existing file overwrites its content and removes the source.
        AsyncIo.move(2, file.getPath(), root + "/target.txt");

        Map<Integer, JsonElement> r = results(2);
        assertEquals("true", r.get(1).toString());
        assertEquals("true", r.get(2).toString());
        assertFalse(new File(dst, "old.txt").exists());
        assertEquals("new", Files.readString(dst.toPath().resolve("new.txt")));
        assertTrue(new File(dst, "empty").isDirectory());
        assertEquals("moved", Files.readString(folder.getRoot().toPath().resolve("target.txt")));
        assertFalse(file.exists());
    }
}
