/*
 * Wraps a player built by reflection from the class RuntimeClassLoader.getNativePlayerClass
 * returns, and forwards each lifecycle, interface and cache call to that one player. An instance
 * exists only through create, and only once the player's initialize has returned true, so every
 * forwarding method can use player without a null check.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

/**
 * Makes the runtime's player from the class that RuntimeClassLoader loads, and hands each call on
 * to it.
 */
public class NativeRuntime {
    private final INativePlayer player;

    private NativeRuntime(INativePlayer player) {
        this.player = player;
    }

    /**
     * Returns null when the player class is missing or the player does not start.
     */
    static NativeRuntime create(Context context, HashMap<String, String> options, String nativeKey) {
        Class<?> klass = RuntimeClassLoader.getNativePlayerClass(context);
        if (null == klass) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; a missing constructor, one that throws, or a
            // class that does not implement INativePlayer ends in the catch below and yields null.
            INativePlayer player = (INativePlayer) klass.getConstructor().newInstance();
            // A player whose initialize returns false is dropped here and gets no further calls.
            if (player.initialize(context, options, nativeKey)) {
                return new NativeRuntime(player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void registerInterface(String functionName, INativeInterface callback) {
        player.registerInterface(functionName, callback);
    }

    public void callExternalInterface(String functionName, String value) {
        player.callExternalInterface(functionName, value);
    }

    public String[] getVersions() {
        return player.getVersions();
    }

    public void clearCache() {
        player.clearCache();
    }

    public FrameLayout getRootFrameLayout() {
        return player.getRootFrameLayout();
    }

    public void resume() {
        player.resume();
    }

    public void pause() {
        player.pause();
    }

    public void exit() {
        player.exit();
    }
}
