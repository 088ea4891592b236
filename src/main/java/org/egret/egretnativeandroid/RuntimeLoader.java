package org.egret.egretnativeandroid;

import android.content.Context;

import java.io.File;

/**
 * Loads the runtime's native library: a downloaded one in the files dir's lib folder if it is
 * there, else the app's own.
 */
public class RuntimeLoader {
    static boolean loadLibraries(Context context) {
        File downloaded = new File(context.getFilesDir(), "lib/libegret.so");
        try {
            if (downloaded.exists()) {
                System.load(downloaded.getAbsolutePath());
            } else {
                System.loadLibrary("egret");
                RuntimeClassLoader.markLibDirUsed();
            }
            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }
}
