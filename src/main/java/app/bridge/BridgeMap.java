/*
 * Produces the JSON table from names to class paths that the script reads. It is built from class
 * objects at run time, so the paths follow the names the build actually gives.
 */
package app.bridge;

import app.bridge2.DeviceUtils;
import app.bridge2.ScriptUtils;
import app.device.DeviceInfo;
import app.util.file.FileUtils;

import com.cyvovia.game.AppActivity;
import com.cyvovia.lib.asyncio.AsyncIo;
import com.cyvovia.lib.url.UrlRequesterBridge;

import java.util.HashMap;
import java.util.Map;

public class BridgeMap {

    /**
     * Release builds rename the classes, so the script asks for their class paths here: each
     * name it knows maps to the path that the reflection bridge takes, e.g. "app/bridge2/DeviceUtils".
     */
    public static String buildBridgeMap() {
        Map<String, String> map = new HashMap<>();
        map.put("AppActivity", classPath(AppActivity.class));
        map.put("DeviceUtils", classPath(DeviceUtils.class));
        map.put("ScriptUtils", classPath(ScriptUtils.class));
        map.put("DeviceInfo", classPath(DeviceInfo.class));
        map.put("FileUtils", classPath(FileUtils.class));
        map.put("AsyncIo", classPath(AsyncIo.class));
        map.put("UrlRequesterBridge", classPath(UrlRequesterBridge.class));
        // toJson2 writes the map as one JSON object; HashMap fixes no key order.
        return ScriptUtils.toJson2(map);
    }

    private static String classPath(Class<?> c) {
        // Swaps dots for slashes, e.g. app.bridge2.DeviceUtils becomes app/bridge2/DeviceUtils;
        // Launch undoes this with replace('/', '.').
        return c.getName().replace('.', '/');
    }
}
