/*
 * Replays a file of JSON call lines against the running app. Each line gives a slash class path, a
 * static method name and its arguments. The arguments are converted to the method's parameter
 * types, the method is invoked by reflection, and the call is echoed before and after. The main
 * looper is drained after every call, so work posted to it runs before the next line.
 */
package com.cyvovia.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity as Android does, then makes the script's calls from the file
 * that -Dcalls names, as the engine's reflection bridge does, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Routes Android log output to standard output, so the app's own logs appear between the
        // echoed lines.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // ["class/path", "method", arguments...]
            JsonArray call = JsonParser.parseString(line).getAsJsonArray();
            // The slash form, e.g. app/bridge2/DeviceUtils, is turned back into the dotted name
            // Class.forName takes.
            Class<?> type = Class.forName(call.get(0).getAsString().replace('/', '.'));
            // The first two elements are the class and the method, so a line of four elements
            // looks for a two-parameter method.
            Method method = find(type, call.get(1).getAsString(), call.size() - 2);
            Object[] args = new Object[call.size() - 2];
            for (int i = 0; i < args.length; i++) {
                JsonElement arg = call.get(i + 2);
                Class<?> parameter = method.getParameterTypes()[i];
                // Only int and boolean parameters get converted values; every other parameter
                // receives the JSON value as a string.
                args[i] = parameter == int.class ? arg.getAsInt()
                        : parameter == boolean.class ? arg.getAsBoolean() : arg.getAsString();
            }
            System.out.println(">> " + line);
            // The target is null because find only returns static methods.
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("<< " + result);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The worker threads answer later: wait until the log has been quiet for half a second.
        int seen = -1;
        // seen starts at -1 so at least one pass runs; the loop ends when the log size is
        // unchanged after the sleep and drain.
        while (ShadowLog.getLogs().size() != seen) {
            seen = ShadowLog.getLogs().size();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Takes the first public static method, inherited ones included, that has the name and
     * parameter count. Overloads with the same count are not told apart, so getMethods' order
     * decides.
     */
    private static Method find(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count
                    && Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "/" + count);
    }
}
