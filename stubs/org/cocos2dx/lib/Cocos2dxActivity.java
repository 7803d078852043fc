// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: no script engine, no
// renderer, only the members that the project calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    /**
     * Returns a bare view; the engine's version also picks an EGL configuration for it.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * There is no GL thread here: the runnable runs at once on the calling thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void webview2native(String message) {
        Log.i("Cocos2dxActivity", "webview2native: " + message);
    }
}
