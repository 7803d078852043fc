/*
 * Full-screen splash activity that fades in and then closes itself, either when the game calls
 * killSplash or after eight seconds. The single live splash is tracked in a static field, so
 * killSplash can close it from any caller.
 */
package com.cyvovia.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Points at the live splash between onCreate and onDestroy, so killSplash does nothing while
     * no splash exists.
     */
    private static SplashActivity instance = null;
    private Timer timer = null;

    public static void killSplash() {
        SplashActivity splash = instance;
        if (null != splash) {
            splash.finish();
            try {
                // Asks for a fade-out on close; any exception here is logged and ignored, since
                // finish has already been requested.
                splash.overridePendingTransition(0, android.R.anim.fade_out);
            } catch (Exception e) {
                Log.e("SplashActivity", "kill: " + e);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the fade-in applies when the activity is entered.
        overridePendingTransition(android.R.anim.fade_in, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_splash);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Adds the hide-navigation flag with OR, which keeps the system UI flags already set on
        // the decor view.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);

        instance = this;

        timer = new Timer();
        // Fallback close after 1000 * 8 = 8000 ms in case the game never calls killSplash.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SplashActivity.killSplash();
            }
        }, 1000 * 8);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        // Cancelling the timer stops a pending fallback close once the splash is already gone.
        timer.cancel();
        timer = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the splash by pressing
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
