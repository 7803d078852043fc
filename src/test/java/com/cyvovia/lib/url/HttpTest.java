/*
 * Checks that UrlRequesterBridge and ProxyHttp fetch from a local MockWebServer and report each
 * result as a callback script with a numbered id. Each request waits for its own callback before
 * the next is sent, so the queued responses are used in order, and the recorded requests are
 * checked afterwards.
 */
package com.cyvovia.lib.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.proxy.ProxyHttp;

import com.cyvovia.game.AppActivity;
import com.cyvovia.game.Scripts;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void launch() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds the exact expected script; the Scripts.await key, such as "](1,", is the text this
     * format puts just before the id.
     */
    private static String codeCallback(int code, String json) {
        return "if(window['onNativeFunctionCodeCallback']){window['onNativeFunctionCodeCallback'](" + code + "," + json + ")}";
    }

    private static String refusedUrl() throws Exception {
        // The port is freed when the try block closes the socket, so a connect to the returned URL
        // is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void urlRequesterAnswersWithTheBodyInBase64() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        server.enqueue(new MockResponse().setResponseCode(404));

        UrlRequesterBridge.doGet(server.url("/get").toString(), 1);
        assertEquals(codeCallback(1, "{\"errCode\":0,\"httpCode\":200,\"responseB64\":\"b2s=\"}"), Scripts.await("](1,"));
        UrlRequesterBridge.doPost(server.url("/post").toString(), "{\"a\":1}", "application/json", 2);
        assertEquals(codeCallback(2, "{\"errCode\":0,\"httpCode\":201,\"responseB64\":\"bWFkZQ==\"}"), Scripts.await("](2,"));
        UrlRequesterBridge.doGet(server.url("/missing").toString(), 3);
        // A 404 still gives errCode 0 with the status and an empty body; only the refused connect
        // gives -1 with an errMsg.
        assertEquals(codeCallback(3, "{\"errCode\":0,\"httpCode\":404,\"responseB64\":\"\"}"), Scripts.await("](3,"));
        UrlRequesterBridge.doGet(refusedUrl(), 4);
        assertEquals(codeCallback(4, "{\"errCode\":-1,\"errMsg\":\"Request failed.\"}"), Scripts.await("](4,"));

        assertEquals("/get", server.takeRequest().getPath());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        // The header carries "; charset=utf-8" beyond the "application/json" passed to doPost.
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
    }

    @Test
    public void proxyHttpFetchesOffTheCallersThread() throws Exception {
        server.enqueue(new MockResponse().setBody("line1\nline2").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));

        ProxyHttp.getInstance().fetch(server.url("/a").toString(), 1);
        // With the 300 ms header delay, an empty list shows that fetch returned before the
        // response arrived.
        assertTrue(Scripts.all().isEmpty());
        // The expected Base64 is that of "line1line2": the line break in the served body does not
        // reach the callback.
        assertEquals(codeCallback(1, "{\"errCode\":0,\"httpCode\":200,\"responseB64\":\"bGluZTFsaW5lMg==\"}"), Scripts.await("](1,"));
        ProxyHttp.getInstance().fetch(server.url("/b").toString(), 2);
        // Unlike UrlRequesterBridge, a 500 gives errCode -2 and drops the "error" body.
        assertEquals(codeCallback(2, "{\"errCode\":-2,\"httpCode\":500,\"responseB64\":\"\"}"), Scripts.await("](2,"));
        ProxyHttp.getInstance().fetch(refusedUrl(), 3);
        // A refused connect here gives errCode -1 with httpCode 0 and no errMsg.
        assertEquals(codeCallback(3, "{\"errCode\":-1,\"httpCode\":0,\"responseB64\":\"\"}"), Scripts.await("](3,"));
    }
}
