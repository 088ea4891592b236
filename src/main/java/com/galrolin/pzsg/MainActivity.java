/*
 * Hosts a game page in the native runtime and links it to a Handler registered through UP, using
 * JSON strings in both directions. onCreate calls UP.onCreate first. It then configures
 * nativeAndroid, installs the page-facing interface and initializes the runtime. Only after that
 * does it show the runtime's root layout, register the Handler and send an enter_screen request.
 * Lifecycle callbacks are passed to both nativeAndroid and UP. The Handler turns get_ad replies
 * into ad results for the page, and a get_support reply listing exit_game changes what the back
 * key does.
 */
package com.galrolin.pzsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.eq4096.up.UP;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "KLTSG";

    private EgretNativeAndroid nativeAndroid;
    /**
     * Set only by the Handler when a get_support reply lists exit_game, and never reset; onKeyDown
     * reads it to choose how back is handled.
     */
    private boolean canExit = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on whatever its requestCode.
        UP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // Runs before the GL check, so it is called even when onCreate returns early on an
        // unsupported device.
        UP.onCreate(this, savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        // Returning here skips setContentView and the Handler, and leaves the runtime null, so the
        // pause, resume and exitGame calls later do nothing.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // 设置配置,必须在 initialize 之前设置
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        // initialize sends this value times 1000, so 0 becomes the option "0".
        nativeAndroid.config.loadingTimeout = 0;

        // Must come before initialize: while the runtime is not ready the interface is queued, and
        // initialize registers everything in that queue.
        setExternalInterfaces();

        // Fails when libraries are missing or broken or versions differ; the method then returns
        // before the content and the Handler are set up.
        if (!nativeAndroid.initialize("https://tool.egret-labs.org/Weiduan/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());
        // Logs the elapsed milliseconds, e.g. a start 350 ms earlier logs "init ok:350".
        out("init ok:"+(System.currentTimeMillis()-startTime));

        final MainActivity activity = this;
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in onCreate, so handleMessage and sendToJs run there.
        UP.registerHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = (String) msg.obj;

                activity.out("client receive from server: "+data);

                // Only what 0 is parsed; other codes are just logged.
                if (msg.what == 0) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        if ("get_ad".equals(obj.getString("method"))) {
                            // A nonzero ret sends ret 1 to the page, ret 0 with event "finish"
                            // sends ret 0, and ret 0 with any other event sends nothing.
                            if (obj.getInt("ret") != 0) {
                                activity.sendToJs("{\"act\":\"ad\",\"ret\":1}");
                            } else if ("finish".equals(obj.getString("event"))) {
                                activity.sendToJs("{\"act\":\"ad\",\"ret\":0}");
                            }
                        }
                        // Finding exit_game returns from handleMessage right away, so the rest of
                        // the array is not scanned.
                        if ("get_support".equals(obj.getString("method")) && obj.getInt("ret") == 0) {
                            JSONArray arr = obj.getJSONArray("data");
                            for (int i = 0; i < arr.length(); i++) {
                                if (arr.getString(i).equals("exit_game")) {
                                    activity.canExit = true;
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or a missing key, only produces a log line.
                        activity.out("sdk on handleMessage"+e);
                    }
                }

            }
        });

        // Sent once for each onCreate, after the Handler is registered.
        try {
            JSONObject param = new JSONObject();
            param.put("method", "enter_screen");
            param.put("action", "");
            param.put("screen", "homescreen");
            UP.req(param.toString());
        } catch (Exception e) {
            out(e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UP.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When canExit is set, the key is consumed and exit_game is requested. If building the
            // request throws, control falls through to super.
            if (canExit) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("method", "exit_game");
                    param.put("action", "");
                    UP.req(param.toString());
                    return true;
                } catch (Exception e) {
                    out(e.toString());
                }
            } else {
                // The runtime is exited here, and super still runs afterwards, so the default back
                // handling also applies.
                nativeAndroid.exitGame();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        UP.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        nativeAndroid.pause();

        UP.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        nativeAndroid.resume();

        UP.onResume();
    }

    private void setExternalInterfaces() {
        // The page calls this name. Because it is registered before initialize, it waits in the
        // pending map.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: " + message);

                try {
                    JSONObject obj = new JSONObject(message);

                    // A message that is not JSON, or has no act, is dropped silently by the empty
                    // catch.
                    String act = obj.getString("act");
                    if ("showAd".equals(act)) {
                        Toast.makeText(getApplicationContext(), "广告功能暂未开放", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "unkonow act :" + message);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Calls the page's "sendToJS" interface. This needs a successful initialize, because the
     * runtime is used here without a null check.
     */
    public void sendToJs(String obj) {
        nativeAndroid.callExternalInterface("sendToJS", obj);
    }

    public void out(String msg) {
        Log.d(TAG, msg);
    }
}
