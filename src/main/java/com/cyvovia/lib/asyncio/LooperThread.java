/*
 * Thread that runs an Android message loop; its Handler posts work to that thread and stays null
 * until run has prepared the looper.
 */
package com.cyvovia.lib.asyncio;

import android.os.Handler;
import android.os.Looper;

class LooperThread extends Thread {
    public volatile Handler handler;

    @Override
    public void run() {
        Looper.prepare();

        handler = new Handler(Looper.myLooper());

        Looper.loop();
    }
}
