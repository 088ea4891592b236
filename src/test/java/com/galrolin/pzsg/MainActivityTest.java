package com.galrolin.pzsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void showLog() {
        ShadowLog.stream = System.out;
    }

    static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static MainActivity start() {
        setGlEsVersion(0x20000);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsRuntimeRootAndEntersScreen() {
        MainActivity activity = start();
        assertTrue(shadowOf(activity).getContentView() instanceof FrameLayout);
        assertTrue(logs("NativePlayer").get(0).startsWith("load https://tool.egret-labs.org/Weiduan/game/index.html"));
        assertTrue(logs("UP").contains("req {\"method\":\"enter_screen\",\"action\":\"\",\"screen\":\"homescreen\"}"));
    }

    @Test
    public void startWithoutGlEs2ToastsAndStartsNoRuntime() {
        setGlEsVersion(0x10000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("NativePlayer").isEmpty());
    }

    @Test
    public void startWithBrokenDownloadedLibraryToasts() throws Exception {
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lib/libegret.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), "not a library".getBytes());
        start();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("UP").contains("onCreate"));
        assertTrue(logs("NativePlayer").isEmpty());
    }
}
