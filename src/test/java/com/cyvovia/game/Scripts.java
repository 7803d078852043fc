/*
 * Reads back the scripts in log order, and lets tests poll for one that arrives from a worker
 * thread.
 */
package com.cyvovia.game;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * What reached the script side: the scripts that the Cocos2dxJavascriptJavaBridge stand-in logged.
 */
public final class Scripts {

    public static List<String> all() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Worker threads answer later: waits up to 10 s for a script that contains the text.
     */
    public static String await(String text) throws InterruptedException {
        // 200 polls 50 ms apart give the 10 s limit. Each poll re-reads the whole log, and on
        // failure every script seen is listed.
        for (int i = 0; i < 200; i++) {
            for (String script : all()) {
                if (script.contains(text)) {
                    return script;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no script with " + text + " in " + all());
    }
}
