/*
 * Hosts the Cocos2d-x game screen and connects it to native helpers. The first onCreate of the
 * task root shows SplashActivity, publishes itself in the static instance and starts the async
 * file I/O, downloader, HTTP proxy and device-info helpers. Script code then reaches the activity
 * through the static entry points: shareFromJs opens a share chooser, onBridge returns the bridge
 * map, and onCloseSplash hides the splash on the UI thread. Those entry points go through
 * instance, so they need the task-root onCreate to have run first.
 */
package com.cyvovia.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.bridge.BridgeMap;
import app.device.DeviceInfo;
import app.download.Downloader;
import app.proxy.ProxyHttp;

import com.cyvovia.lib.asyncio.AsyncIo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {

    private static String TAG = AppActivity.class.getSimpleName();

    /**
     * Set only by a task-root onCreate; the static share and splash entry points dereference it,
     * so it stays null until that has run.
     */
    protected static AppActivity instance = null;

    /**
     * Static entry for script code, which forwards the URL to share on the current instance.
     */
    public static void shareFromJs(String url) {
        AppActivity.instance.share(url);
    }

    public static AppActivity getContext() {
        return instance;
    }

    /**
     * Returns whatever string BridgeMap.buildBridgeMap builds, unchanged.
     */
    public static String onBridge() {
        return BridgeMap.buildBridgeMap();
    }

    public static void onCloseSplash() {
        AppActivity.instance.hideSplash();
    }

    View splashView = null;
    /**
     * Instance flag, so a recreated activity starts again at false and shows the splash again.
     */
    boolean splashShown = false;

    /**
     * Runs on the UI thread because it detaches a view; killSplash ends the splash activity first,
     * then any attached splash view is removed from its parent.
     */
    public void hideSplash() {
        runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    SplashActivity.killSplash();

                    if (null != splashView) {
                        ((ViewGroup) splashView.getParent()).removeView(splashView);
                        splashView = null;
                    }
                }
            }
        );
    }

    /**
     * Sends the URL as plain text through ACTION_SEND wrapped in a chooser, so the user picks the
     * receiving app each time.
     */
    public void share(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        final Intent chooser = Intent.createChooser(intent, "Please select the application to share");

        AppActivity.instance.startActivity(chooser);
    }

    public void showSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A copy that is not the task root returns straight after super.onCreate: it shows no
        // splash, does not replace instance and starts no helpers.
        if (!this.isTaskRoot()) {
            return;
        }

        if (!splashShown) {
            splashShown = true;
            this.showSplash();
        }

        // Published after showSplash and before the helpers start, so static calls made during
        // their setup already find this activity.
        instance = this;

        // AsyncIo.init must run before any AsyncIo file call, because every one of them submits to
        // the worker created here.
        AsyncIo.init();
        Downloader.getInstance();
        ProxyHttp.init(this);
        DeviceInfo.setContext(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        //RGB565 颜色，16 位深度，8 位模板
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // The fourth argument is the alpha size; 0 requests a surface with no alpha channel.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
