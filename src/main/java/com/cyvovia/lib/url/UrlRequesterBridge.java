/*
 * Exposes static GET and POST entry points that run an HTTP request and report the outcome as a
 * RequestResult, tagged with the caller's callbackId, through
 * JsCallbackBridge.sendJsonCodeCallback. Each entry point builds a Callback, hands it to the
 * shared HttpRequester and returns before the request finishes. A transport failure reports
 * errCode -1, a failure while reading or sending the response reports errCode -2, and any received
 * HTTP response, whatever its status, reports errCode 0 with httpCode and a Base64 body.
 */
package com.cyvovia.lib.url;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import app.utils.JsCallbackBridge;

import com.cyvovia.game.AppActivity;
import com.cyvovia.lib.common.JsonBeans;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UrlRequesterBridge {
    static final String TAG = UrlRequesterBridge.class.getSimpleName();

    /**
     * Unset fields stay null, so an error result carries only errCode and errMsg, and a success
     * carries errCode, httpCode and possibly responseB64.
     */
    static class RequestResult extends JsonBeans {

        /**
         * Leaves httpCode and responseB64 null because no response was received or read.
         */
        public static RequestResult createErrorResult(int code, String errMsg){
            final RequestResult result = new RequestResult();
            result.errCode = code;
            result.errMsg = errMsg;
            return result;
        }

        public Integer errCode = null;
        public String errMsg = null;

        public Integer httpCode = null;
        public String responseB64 = null;

    }

    /**
     * errCode is 0 even for statuses such as 404 or 500, so the receiver must check httpCode.
     * body.bytes() reads the whole body into memory and may throw IOException, which the callers
     * turn into errCode -2. With NO_WRAP the Base64 text has no line breaks, for example the bytes
     * of "hi" become "aGk=". A null body leaves responseB64 null.
     */
    static RequestResult toRequestResult(@NonNull Response response) throws IOException {
        final RequestResult result = new RequestResult();
        result.errCode = 0;
        result.httpCode = response.code();
        final ResponseBody body = response.body();
        if (body != null){
            result.responseB64 = Base64.encodeToString(body.bytes(), Base64.NO_WRAP);
            Log.i(TAG, "responseB64:" + result.responseB64);
        }
        return result;
    }

    /**
     * The result arrives later, on an OkHttp thread, under the same callbackId.
     */
    public static void doGet(String url, final int callbackId){
        Log.i(TAG, "doGet: " + url);


        final Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                // The send is wrapped so that an exception while reporting the failure is only
                // printed.
                try{
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(), callbackId, RequestResult.createErrorResult(-1, "Request failed."));
                }catch (Exception ie){
                    ie.printStackTrace();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try{
                    Log.i(TAG, "onResponse");

                    // Any exception here, whether from reading the body or from the first send,
                    // falls through to the -2 report.
                    final RequestResult result = toRequestResult(response);
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(), callbackId, result);
                }catch (Exception e){
                    e.printStackTrace();
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(),
                            callbackId,
                            RequestResult.createErrorResult(-2, "Read response failed."));
                }
            }
        };

        final HttpRequester requester = HttpRequester.getInstance();
        requester.get(url, callback);
    }

    public static void doPost(String url, String content, String contentType, final int callbackId){
        // Logs the full request content along with the URL and content type.
        Log.i(TAG, String.format(Locale.US, "doPost: %s | %s | %s", url, content, contentType));

        final Callback callback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                try{
                    // Reports errCode -1, the same value that doGet uses for a transport failure.
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(), callbackId, RequestResult.createErrorResult(-1, "Request failed."));
                }catch (Exception ie){
                    ie.printStackTrace();
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try{
                    Log.i(TAG, "onResponse");

                    final RequestResult result = toRequestResult(response);
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(), callbackId, result);
                }catch (Exception e){
                    e.printStackTrace();
                    JsCallbackBridge.sendJsonCodeCallback(AppActivity.getContext(),
                            callbackId,
                            RequestResult.createErrorResult(-2, "Read response failed."));
                }
            }
        };

        final HttpRequester requester = HttpRequester.getInstance();
        requester.post(url, content, contentType, callback);
    }

}
