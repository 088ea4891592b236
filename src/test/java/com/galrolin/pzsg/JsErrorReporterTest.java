/*
 * Checks that a JS error sent through the @onJSError interface posts one JSON report over https,
 * and that the empty message sent first posts none. A static URL stream handler swaps https
 * connections for ones that keep the written body and, when the response code is read, add the
 * request line and body to posts. The test then waits for that post to arrive and compares the
 * report's fields with the app's package, names, versions, key and runtime version.
 */
package com.galrolin.pzsg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsErrorReporterTest {
    /** Each https request that the reporter sends: its URL, method and Content-Length, then its body. */
    static final List<String> posts = new CopyOnWriteArrayList<String>();

    static {
        // No network is used: https connections record what is written to them.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    final ByteArrayOutputStream body = new ByteArrayOutputStream();

                    @Override
                    public OutputStream getOutputStream() {
                        return body;
                    }

                    @Override
                    public int getResponseCode() {
                        // Recorded when the response code is read, after the body is written, so
                        // body.size() is the byte count actually sent and can be set beside the
                        // declared Content-Length.
                        posts.add(url + " " + method + " " + getRequestProperty("Content-Length") + "=" + body.size());
                        posts.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
                        return HTTP_OK;
                    }

                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    @Test
    public void jsErrorPostsOneReport() throws Exception {
        MainActivityTest.start();

        NativePlayer.jsCall("@onJSError", "");
        String message = "Error: \"b\u00f6se\" C:\\x\n    at main.js:1";
        NativePlayer.jsCall("@onJSError", message);
        // Polls up to 100 times at 50 ms, about five seconds, for one report's two entries; the
        // extra 200 ms below gives a second post time to show up before the count is checked.
        for (int i = 0; i < 100 && posts.size() < 2; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(2, posts.size());
        String body = posts.get(1);
        // The expected length is the body's UTF-8 byte count, not the message's char count: ö
        // takes two bytes, and the quotes, backslash and newline are escaped in the JSON.
        int bytes = body.getBytes("UTF-8").length;
        assertEquals("https://bug-cloud.egret.com/micro-bug.php POST " + bytes + "=" + bytes, posts.get(0));
        JSONObject report = new JSONObject(body);
        // Quotes, a backslash, a newline and a non-ASCII letter must come back unchanged after the
        // JSON round trip.
        assertEquals(message, report.getString("stack_contents"));
        assertEquals("com.galrolin.pzsg", report.getString("package_name"));
        assertEquals("pzsg", report.getString("app_name"));
        assertEquals("1", report.getString("build_version"));
        assertEquals("1.0", report.getString("app_version"));
        assertEquals("android", report.getString("device"));
        assertEquals("stand-in-key", report.getString("uid"));
        assertEquals("stand-in", report.getString("runtime_version"));
    }
}
