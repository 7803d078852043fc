/*
 * Sends native results to JavaScript running in the Cocos2d-x engine. Each public method posts a
 * Runnable to the GL thread, builds a JavaScript snippet and evaluates it there; the snippet calls
 * a global window function only if that function exists. Plain string arguments are escaped and
 * placed inside quoted literals. JSON payloads are serialized with Gson and embedded unquoted as
 * object literals, passed to the fixed code callback or name callback.
 */
package app.utils;

import android.util.Log;

import app.payload.JsMethodTable;

import com.cyvovia.game.AppActivity;
import com.cyvovia.lib.common.JsonBeans;
import com.google.gson.GsonBuilder;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsCallbackBridge {

    static String TAG = "JsCallbackBridge";

    /**
     * Global JavaScript function names that the two JSON callback paths always target.
     */
    static String NATIVE_NAME_CALLBACK = "onNativeFunctionNameCallback";
    static String NATIVE_CODE_CALLBACK = "onNativeFunctionCodeCallback";

    /**
     * Makes text safe inside a quoted JavaScript literal by escaping backslashes, both quote kinds
     * and line breaks, for example it's becomes it\'s. Each character is handled once, so an added
     * backslash is never escaped again.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end lines in older JavaScript engines, so left raw they would
                // split the literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Accepts ids from 1 to length-1 of the method table; any other id is logged and yields null,
     * which makes the caller skip the call.
     */
    static String getMethodNameById(int methodId) {
        String methodName = null;
        if(methodId > 0 && methodId < JsMethodTable.methodNames.length) {
            methodName = JsMethodTable.methodNames[methodId];
        } else {
            Log.e(TAG, "getMethodNameById: The method id is not defined:" + methodId);
        }
        return methodName;
    }

    public static void callJsByMethodId(final AppActivity activity, final int methodId, final int code, final String data) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String methodName = getMethodNameById(methodId);
                if(methodName == null) {
                    return;
                }
                // escape for a single-quoted JS string literal
                final String safeData = escapeJsString(data.replace('\n', '-'));
                // Here the code is passed quoted as a string: code 3 with data x gives
                // window['m']('3','x').
                final String str = String.format(Locale.US,"if(window['%s']){window['%s']('%d','%s')}", methodName, methodName, code, safeData);
                Log.i(TAG, "callJs: " + str);
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static void callJsByName(final AppActivity activity, final String name, final int code, final String data) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // escape for a single-quoted JS string literal
                final String safeData = data == null ? null : escapeJsString(data);
                final String jsName = name == null ? null : escapeJsString(name);
                // Unlike the id path, the code goes in as a number; a null name or data is
                // formatted by String.format as the text null, so JavaScript receives 'null'.
                final String str = String.format(Locale.US,"if(window['%s']){window['%s'](%d,'%s')}", jsName, jsName, code, safeData);
                Log.i("CallJsUtils", str);
                Cocos2dxJavascriptJavaBridge.evalString(str);
            }
        });
    }

    public static void sendJsonCodeCallback(Cocos2dxActivity activity, int code, JsonBeans jsonBeans) {
        try {
            String jsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonBeans);
            evalCodeCallback(activity, code, jsonData);
        } catch (Exception e) {
            Log.e(TAG, "json error");
        }
    }

    private static void evalCodeCallback(Cocos2dxActivity activity, final int code, final String data) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // data is inserted unquoted, so it must already be a valid JavaScript expression:
                // code 0 with {"a":1} becomes onNativeFunctionCodeCallback(0,{"a":1}).
                String strCall = String.format(Locale.US, "if(window['%s']){window['%s'](%d,%s)}", NATIVE_CODE_CALLBACK, NATIVE_CODE_CALLBACK, code, data);
                Log.i(TAG, strCall);
                Cocos2dxJavascriptJavaBridge.evalString(strCall);
            }
        });
    }

    public static void sendJsonNameCallback(Cocos2dxActivity activity, String functionName, Object jsonBeans) {
        try {
            String jsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonBeans);
            evalNameCallback(activity, functionName, jsonData);
        } catch (Exception e) {
            Log.e(TAG, "json error");
        }
    }

    private static void evalNameCallback(Cocos2dxActivity activity, final String name, final String data) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The function name is escaped and quoted as the first argument, and the JSON goes
                // in raw as the second, the same as in the code callback.
                String strCall = String.format(Locale.US, "if(window['%s']){window['%s']('%s',%s)}", NATIVE_NAME_CALLBACK, NATIVE_NAME_CALLBACK, name == null ? null : escapeJsString(name), data);
                Log.i(TAG, strCall);
                Cocos2dxJavascriptJavaBridge.evalString(strCall);
            }
        });
    }

}
