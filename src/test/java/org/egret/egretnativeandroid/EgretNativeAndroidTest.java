/*
 * Checks how EgretNativeAndroid registers interfaces and turns its config into player options, and
 * that Md5Hasher gives a file's digest as lower-case hex.
 */
package org.egret.egretnativeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EgretNativeAndroidTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void interfacesAndOptionsFollowTheRules() {
        EgretNativeAndroid nativeAndroid = new EgretNativeAndroid(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> got = new ArrayList<String>();
        // A name containing | never becomes reachable from JS, while an interface added after
        // initialize still does.
        nativeAndroid.setExternalInterface("bad|name", message -> got.add("bad " + message));
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.loadingTimeout = 5;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.enableGLBatch = true;
        assertTrue(nativeAndroid.initialize("http://localhost/game/index.html"));
        nativeAndroid.setExternalInterface("late", message -> got.add("late " + message));

        NativePlayer.jsCall("bad|name", "1");
        NativePlayer.jsCall("late", "2");
        assertEquals(List.of("late 2"), got);

        // The player's first log line prints the options map: a timeout of 5 seconds becomes 5000
        // ms, the true flags become nativeRender=NO and nativeGLBatch=YES, and showFPS false
        // leaves its key out.
        String options = ShadowLog.getLogsForTag("NativePlayer").get(0).msg;
        assertTrue(options, options.contains("loadingTimeout=5000") && options.contains("nativeRender=NO")
                && options.contains("nativeGLBatch=YES") && !options.contains("egret.showFPS"));
    }

    @Test
    public void md5OfFileIsLowerCaseHexOrEmpty() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "abc".getBytes());
        // The well-known MD5 of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Hasher.md5OfFile(file));
        // A missing file yields an empty string, not an exception.
        assertEquals("", Md5Hasher.md5OfFile(new File(folder.getRoot(), "missing")));
    }
}
