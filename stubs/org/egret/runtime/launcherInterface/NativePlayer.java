package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Stand-in for the runtime engine's player, which on a device comes from runtime-dex.jar; the
 * engine is not rebuilt. It loads and renders nothing: it logs what it is told, keeps the
 * interfaces registered on it and shows an empty FrameLayout. jsCall plays the game's JS side.
 */
public class NativePlayer implements INativePlayer {
    private static final String TAG = "NativePlayer";
    private static NativePlayer last;

    private final HashMap<String, INativeInterface> interfaces = new HashMap<String, INativeInterface>();
    private FrameLayout root;

    @Override
    public boolean initialize(Context context, HashMap<String, String> options, String nativeKey) {
        Log.d(TAG, "load " + options.get("Entry") + " with " + options);
        root = new FrameLayout(context);
        last = this;
        return true;
    }

    /**
     * Calls the interface registered under functionName on the last player started, as the
     * game's JS would.
     */
    public static void jsCall(String functionName, String message) {
        INativeInterface callback = last.interfaces.get(functionName);
        if (null == callback) {
            Log.w(TAG, "no interface " + functionName);
        } else {
            callback.callback(message);
        }
    }

    @Override
    public void registerInterface(String functionName, INativeInterface callback) {
        interfaces.put(functionName, callback);
    }

    @Override
    public void callExternalInterface(String functionName, String value) {
        Log.d(TAG, functionName + " " + value);
    }

    @Override
    public String[] getVersions() {
        return new String[] {"stand-in", "stand-in"};
    }

    @Override
    public void clearCache() {
        Log.d(TAG, "clearCache");
    }

    @Override
    public FrameLayout getRootFrameLayout() {
        return root;
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
    }

    @Override
    public void exit() {
        Log.d(TAG, "exit");
    }
}
