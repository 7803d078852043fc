package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {
    private Cocos2dxActivity activity = null;

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Returning true after result.confirm tells the WebView the prompt is handled, so no
        // dialog is shown. activity is null until setContext runs.
        if (message.startsWith("native://")) {
            result.confirm("call natvie api success");
            Log.i("MyWebChromeClient", "符合native://协议 - " + url);
            activity.webview2native(message);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * Throws ClassCastException if the context is not a Cocos2dxActivity.
     */
    public void setContext(Context context) {
        this.activity = (Cocos2dxActivity) context;
    }
}
