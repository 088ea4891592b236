/*
 * Loads three runtime classes from runtime-dex.jar in the app's files directory with a
 * DexClassLoader and caches them in static fields. Each getter calls loadDexClasses while loaded
 * is false. loaded is set only after NativeKey and NativePlayer both load, so a failed attempt is
 * retried on the next getter call. markLibDirUsed takes effect only if called before the first
 * successful load.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

public class RuntimeClassLoader {
    private static boolean loaded = false;

    private static Class<?> nativeKeyClass;
    private static Class<?> nativePlayerClass;
    private static Class<?> versionControllerClass;
    /**
     * Switches the native library directory from files/lib/ to a lib/ folder next to the files
     * directory.
     */
    private static boolean useLibDir = false;

    static Class<?> getNativeKeyClass(Context context) {
        if (!loaded) {
            loadDexClasses(context);
        }
        return nativeKeyClass;
    }

    static void markLibDirUsed(){ useLibDir = true; }

    static Class<?> getNativePlayerClass(Context context) {
        if (!loaded) {
            loadDexClasses(context);
        }
        return nativePlayerClass;
    }

    static Class<?> getVersionControllerClass(Context context) {
        if (!loaded) {
            loadDexClasses(context);
        }
        return versionControllerClass;
    }

    private static void loadDexClasses(Context context) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        String dexJar = filesDir + "/runtime-dex.jar";
        String optDir = filesDir;
        String libDir = filesDir + "/lib/";

        if (useLibDir){
            File dexFile = new File(dexJar);
            // The jar's parent is the files directory, and its parent gets "/lib/" added, e.g.
            // /data/x/files gives /data/x/lib/.
            libDir = dexFile.getParentFile().getParent()+"/lib/";
        }

        DexClassLoader dexClassLoader = null;
        try {
            // Optimized dex output goes into the files directory; the parent loader is the one
            // that loaded the context's class.
            dexClassLoader = new DexClassLoader(dexJar, optDir, libDir, context.getClass().getClassLoader());
            try {
                nativeKeyClass = dexClassLoader.loadClass("org.egret.egretnativeandroid.NativeKey");
            } catch (Exception e1) {
                nativeKeyClass = null;
                Log.e("NativeDexLoader", " need dex format jar");
                e1.printStackTrace();
                // Returning here leaves loaded false, so the next getter tries the whole load
                // again.
                return;
            }

            try {
                nativePlayerClass = dexClassLoader.loadClass("org.egret.runtime.launcherInterface.NativePlayer");
            } catch (Exception e2) {
                nativePlayerClass = null;
                Log.e("NativeDexLoader", "need dex format jar");
                e2.printStackTrace();
                return;
            }

            try {
                versionControllerClass = dexClassLoader.loadClass("org.egret.launcher.versioncontroller1_0.VersionController");
            } catch (Exception e3) {
                versionControllerClass = null;
                Log.e("NativeDexLoader", "need dex format jar.");
                e3.printStackTrace();
            }

            loaded = true;

        } catch (Exception e) {
            // If the loader itself cannot be built, loaded stays false and every class field keeps
            // its earlier value.
            e.printStackTrace();
        }
    }
}
