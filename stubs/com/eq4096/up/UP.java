package com.eq4096.up;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel/ad SDK UP, which is not rebuilt: it logs each call, keeps the
 * registered handler and answers every request on it with ret 1, not available here.
 */
public class UP {
    private static final String TAG = "UP";
    private static Handler handler;

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public static void registerHandler(Handler h) {
        handler = h;
    }

    public static void req(String json) {
        Log.d(TAG, "req " + json);
        try {
            reply(new JSONObject().put("method", new JSONObject(json).optString("method")).put("ret", 1).toString());
        } catch (JSONException e) {
            Log.w(TAG, "bad request " + json);
        }
    }

    /**
     * Hands a reply to the registered handler, as the SDK does.
     */
    public static void reply(String json) {
        if (null != handler) {
            handler.obtainMessage(0, json).sendToTarget();
        }
    }
}
