/*
 * Wraps a native game runtime behind one object. The constructor fills config with defaults;
 * callers may change config and register page interfaces, then call initialize. initialize turns
 * config into an options map, loads the native libraries, creates NativeRuntime with a key read by
 * reflection, and requires the jar and .so versions to match. On success it registers the queued
 * interfaces, attaches a JsErrorReporter and sets ready, which makes setExternalInterface register
 * directly from then on. pause, resume and exitGame allow a null runtime; getRootFrameLayout and
 * callExternalInterface need it.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

public class EgretNativeAndroid {
    /**
     * Read only inside initialize, so changes made later have no effect.
     */
    public EgretNativeConfig config;
    /**
     * Keyed by function name, so registering the same name again replaces the callback waiting in
     * the queue.
     */
    private HashMap<String, INativeInterface> pendingInterfaces = new HashMap<String, INativeInterface>();
    private String runtimeVersion = "";
    private NativeRuntime runtime;
    private Context context;
    /**
     * Set to true only at the very end of a successful initialize.
     */
    private boolean ready;
    private JsErrorReporter reporter;
    public EgretNativeAndroid(Context context) {
        this.context = context;
        this.ready = false;
        this.config = new EgretNativeConfig();
        config.showFPS = true;
        config.fpsLogTime = 30;
        config.disableNativeRender = false;
        config.enableGLBatch = false;
        config.clearCache = false;
        config.loadingTimeout = 0;
        config.cachePath = this.context.getFilesDir().getAbsolutePath();
        config.preloadPath = "";
    }

    public boolean checkGlEsVersion() {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower.
        // So 3.0 (0x30000) passes and 1.1 (0x10001) fails.
        return info.reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String functionName, INativeInterface callback) {
        // A name containing '|' is dropped with only a warning.
        if (functionName.contains("|")) {
            Log.w("EgretNative", "function name ("+ functionName +") have illegal character");
            return;
        }

        if (ready) {
            runtime.registerInterface(functionName, callback);
        } else {
            pendingInterfaces.put(functionName, callback);
        }
    }

    public void callExternalInterface(String functionName, String value) {
        runtime.callExternalInterface(functionName, value);
    }

    public boolean initialize(String entryUrl) {
        HashMap<String, String> ops = new HashMap<String, String>();
        ops.put("Entry", entryUrl);
        // Seconds are turned into milliseconds, e.g. 5 becomes "5000".
        ops.put("loadingTimeout", (config.loadingTimeout * 1000) + "");
        // When showFPS is off the key is left out entirely rather than set to "false".
        if (config.showFPS) {
            ops.put("egret.showFPS", "true");
        }
        ops.put("egret.fpsLogTime", Long.valueOf(config.fpsLogTime).toString());

        // The flag is inverted: disableNativeRender false sends "YES".
        ops.put("nativeRender", config.disableNativeRender ? "NO" : "YES");
        ops.put("nativeGLBatch", config.enableGLBatch ? "YES" : "NO");
        ops.put("cachePath", config.cachePath);
        ops.put("preloadPath", config.preloadPath);

        // Throws ClassCastException if the context given to the constructor is not an Activity.
        Activity activity = (Activity)context;

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Each early false leaves ready false and the interfaces unregistered in the queue.
        if (!RuntimeLoader.loadLibraries(context)) {
            Log.w("EgretNative", "Libs not found.");
            return false;
        }

        // Becomes "unknown" if the key class or its getKey method cannot be reached.
        String nativeKey = loadNativeKey();
        runtime = NativeRuntime.create(context, ops, nativeKey);
        if (null == runtime) {
            Log.w("EgretNative", "Libs are broken.");
            return false;
        }

        String[] versions = runtime.getVersions();
        // The first two entries must be equal. On a mismatch runtime is already set, so pause,
        // resume and exitGame still act on it even though false is returned.
        if (versions.length >= 2 && versions[0].equals(versions[1])) {
            this.runtimeVersion = versions[0];
        } else {
            Log.w("EgretNative", "Versions of jar and so are different.");
            return false;
        }

        if (config.clearCache) {
            runtime.clearCache();
        }

        for (Map.Entry<String, INativeInterface> it : pendingInterfaces.entrySet()) {
            runtime.registerInterface(it.getKey(), it.getValue());
        }

        // The reporter installs its own error interface on the runtime and shares the native key
        // and version.
        reporter = new JsErrorReporter(context, nativeKey, runtimeVersion);
        reporter.registerErrorHandler(runtime);
        ready = true;

        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return runtime.getRootFrameLayout();
    }

    public void resume() {
        if (null != runtime) {
            runtime.resume();
        }
    }

    public void pause() {
        if (null != runtime) {
            runtime.pause();
        }
    }

    public void exitGame() {
        if (null != runtime) {
            runtime.exit();
        }
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    private String loadNativeKey() {
        // May be null when dex loading failed. The NullPointerException from getMethod is then
        // caught below, leaving "unknown".
        Class<?> klass = RuntimeClassLoader.getNativeKeyClass(context);
        String nativeKey = "unknown";
        try {
            Method methodGetNativeKey = klass.getMethod("getKey");
            // getKey is called as a static method, hence the null receiver.
            nativeKey = (String)methodGetNativeKey.invoke(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        return nativeKey;
    }


    /**
     * An inner (non-static) class, so each config belongs to one EgretNativeAndroid instance.
     */
    public class EgretNativeConfig {
        public String cachePath;
        public boolean clearCache;
        public boolean enableGLBatch;
        public String preloadPath;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public long loadingTimeout;
    }
}
