// Stand-in for the Cocos2d-x engine's script bridge, which is not rebuilt here: there is no
// script engine, so each script is written to the log under this class's tag, where a run or a
// test reads what the script side would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
