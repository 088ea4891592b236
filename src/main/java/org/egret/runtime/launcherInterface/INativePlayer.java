package org.egret.runtime.launcherInterface;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The launcher's interface to the runtime's player, which is loaded from the runtime's jar.
 */
public interface INativePlayer {
    /**
     * Receives a message that the game's JS sends to the interface registered under a name.
     */
    interface INativeInterface {
        void callback(String message);
    }

    /**
     * Starts the player with the launcher's options; false when it can't start.
     */
    boolean initialize(Context context, HashMap<String, String> options, String nativeKey);

    void registerInterface(String functionName, INativeInterface callback);

    void callExternalInterface(String functionName, String value);

    /**
     * The jar's version, then the native library's.
     */
    String[] getVersions();

    void clearCache();

    FrameLayout getRootFrameLayout();

    void resume();

    void pause();

    void exit();
}
