/*
 * Performs HTTP GET requests off the calling thread and returns results to script as JSON
 * callbacks. One static instance, created by init, owns a HandlerThread; fetch queues request on
 * it, request wraps the status and Base64 body in a ResponseBean, and JsCallbackBridge delivers it
 * under the caller's callback id. Calling init again quits the previous instance's thread, and
 * getInstance returns null until init has run.
 */
package app.proxy;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import app.utils.JsCallbackBridge;

import com.cyvovia.lib.common.JsonBeans;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ProxyHttp {
    private static String TAG = "ProxyHttp";

    Cocos2dxActivity activity = null;
    private static ProxyHttp instance = null;
    private HandlerThread thread;
    private Handler handler;


    /**
     * Starts the worker thread at once and binds the handler to its looper, so fetch can post as
     * soon as construction returns.
     */
    ProxyHttp(Cocos2dxActivity ctx){
        activity = ctx;
        thread = new HandlerThread("proxyHttp");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Quitting the old looper discards requests still queued on it, so those never get a callback.
     */
    public static void init(Cocos2dxActivity ctx) {
        if (instance != null) {
            instance.stopThread();
        }
        instance = new ProxyHttp(ctx);
    }

    public static ProxyHttp getInstance(){
        return instance;
    }


    /**
     * errCode is 0 for success, -2 for a non-200 status and -1 for an exception. The body is UTF-8
     * encoded, then Base64 without line breaks; null or empty gives "", and "ok" becomes "b2s=".
     */
    ResponseBean buildResult(int retcode, int httpcode, String resp) {
        var bean = new ResponseBean();
        bean.errCode = retcode;
        bean.httpCode = httpcode;
        bean.responseB64 = "";

        if (resp != null && resp.length() != 0) {
            bean.responseB64 = Base64.encodeToString(resp.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        return bean;
    }


    void stopThread() {
        if (thread != null) {
            thread.quit();
        }
    }

    /**
     * The request is posted to the "proxyHttp" thread, since Android rejects network I/O on the
     * main thread. NO_PROXY bypasses any system proxy.
     */
    public void fetch(String url, int callback) {
        // activity is null only if init was given null; the request is then not queued and no
        // callback fires.
        if (activity == null) {
            Log.e(TAG,"ctx not inited");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                request(url, callback);
            }
        });
    }

    /**
     * Runs on the worker thread. A bad URL, connection error or read failure still sends a
     * callback with errCode -1 and httpCode 0, and the finally releases the connection in every
     * case.
     */
    private void request(String url, int callback) {
        ResponseBean ret = null;
        HttpURLConnection conn = null;
        try {
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection(Proxy.NO_PROXY);
            conn.setRequestMethod("GET");
            var responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Only a 200 response has its body read; other codes such as 204 are reported as
                // -2. readLine strips line breaks, so a body of "a\nb" arrives as "ab".
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                ret = buildResult(0, responseCode, response.toString());
            } else {
                ret = buildResult(-2, responseCode, null);
            }
            JsCallbackBridge.sendJsonCodeCallback(activity, callback, ret);
        } catch (Exception e) {
            ret = buildResult(-1, 0, null);
            JsCallbackBridge.sendJsonCodeCallback(activity, callback, ret);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }


    /**
     * Fields sent to script: the result code, the HTTP status and the Base64 body.
     */
    class ResponseBean extends JsonBeans {
        int errCode;
        int        httpCode;
        String responseB64;
    }
}
