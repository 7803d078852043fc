package com.cyvovia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import app.proxy.ProxyHttp;

import com.google.gson.Gson;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.MyWebChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchStartsTheSplashWhichShowsItsLayout() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, AppActivity.getContext());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(ProxyHttp.getInstance() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The second poll is null, so launch started nothing besides the splash.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The splash is built from the very intent the launch sent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(0xFF1E3A5F, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void launchIntoAnExistingTaskKeepsTheEarlierInstance() {
        AppActivity first = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(first).getNextStartedActivity();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Not being the task root marks this as a relaunch into a running task. The stored context
        // stays the first instance and no splash is started.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();

        assertSame(first, AppActivity.getContext());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    @Test
    public void splashIgnoresBackAndClosesWhenTheScriptSays() {
        Robolectric.buildActivity(AppActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // onKeyDown answers true for back, consuming it, and the splash stays open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        AppActivity.onCloseSplash();
        // The main looper is drained before checking, so a close posted to it has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shareFromJsOpensTheChooserWithTheLink() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Takes the splash start off the queue so the next poll sees the chooser.
        shadowOf(activity).getNextStartedActivity();

        AppActivity.shareFromJs("https://example.com/game");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT, with the link as plain text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void onBridgeMapsEachNameToALoadableClassPath() throws Exception {
        Map<?, ?> map = new Gson().fromJson(AppActivity.onBridge(), Map.class);

        // Seven entries, one per class BridgeMap registers.
        assertEquals(7, map.size());
        assertEquals("app/bridge2/DeviceUtils", map.get("DeviceUtils"));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Each path must load as a class whose simple name is its key, so the slash form
            // reverses to a loadable name.
            Class<?> type = Class.forName(((String) entry.getValue()).replace('/', '.'));
            assertEquals(entry.getKey(), type.getSimpleName());
        }
    }

    @Test
    public void webPageNativePromptsReachTheActivity() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        MyWebChromeClient client = new MyWebChromeClient();
        client.setContext(activity);
        String[] confirmed = new String[1];
        // The callback stores the string the client confirms with, so the reply can be checked.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = ((JsPromptResult) r).getStringResult());

        assertTrue(client.onJsPrompt(null, "file:///page.html", "native://pay?id=3", "", result));
        assertEquals("call natvie api success", confirmed[0]);
        assertEquals("webview2native: native://pay?id=3", ShadowLog.getLogsForTag("Cocos2dxActivity").get(0).msg);

        JsPromptResult other = new JsPromptResult(r -> confirmed[0] = "other");
        // Any other message is not handled, so onJsPrompt returns false.
        assertFalse(client.onJsPrompt(null, "file:///page.html", "hello", "", other));
        assertNotSame("other", confirmed[0]);
    }
}
