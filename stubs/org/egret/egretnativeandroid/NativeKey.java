package org.egret.egretnativeandroid;

/**
 * Stand-in for the runtime's NativeKey, which on a device comes from runtime-dex.jar: a fixed
 * placeholder key.
 */
public class NativeKey {
    public static String getKey() {
        return "stand-in-key";
    }
}
