/*
 * Drives MainActivity under Robolectric and checks its effects through log lines, toasts and the
 * content view. The player and the UP class log each call under their own tags, so the tests
 * compare those logs. start sets a GL ES 2.0 device and runs the activity through setup, and other
 * tests reuse it. reply hands a JSON reply to UP and then runs the main looper, so the activity's
 * registered handler sees it before anything is asserted.
 */
package com.galrolin.pzsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.eq4096.up.UP;

import org.egret.runtime.launcherInterface.NativePlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void showLog() {
        // Mirrors captured logs to stdout for failing runs; getLogsForTag still reads them.
        ShadowLog.stream = System.out;
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and 0x10000
     * is 1.0; the activity reads it from ActivityManager's device configuration.
     */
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

    static ActivityController<MainActivity> start() {
        setGlEsVersion(0x20000);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startShowsRuntimeRootAndEntersScreen() {
        MainActivity activity = start().get();
        assertTrue(shadowOf(activity).getContentView() instanceof FrameLayout);
        // The player's first log is its initialize line, which starts with load and the Entry
        // option, so this shows the URL the activity passes in.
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
        // A file at the downloaded library path takes precedence over the bundled library, so
        // bytes that are not a library make System.load fail; UP.onCreate still runs, but no
        // player starts.
        Files.write(lib.toPath(), "not a library".getBytes());
        start();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("UP").contains("onCreate"));
        assertTrue(logs("NativePlayer").isEmpty());
    }

    @Test
    public void jsToNativeToastsOnlyForShowAd() {
        start();
        // Neither malformed JSON nor an unknown act shows a toast; the unknown act is only logged
        // under KLTSG.
        NativePlayer.jsCall("sendToNative", "not json");
        NativePlayer.jsCall("sendToNative", "{\"act\":\"share\"}");
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(logs("KLTSG").contains("unkonow act :{\"act\":\"share\"}"));
        NativePlayer.jsCall("sendToNative", "{\"act\":\"showAd\"}");
        assertEquals("广告功能暂未开放", ShadowToast.getTextOfLatestToast());
    }

    static void reply(String json) {
        UP.reply(json);
        // UP.reply only posts to the handler; idling the main looper delivers the message before
        // the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upAdRepliesReachJs() {
        start();
        ShadowLog.clear();
        // A get_ad reply with ret 1 and one with event finish each reach JS as an ad act with that
        // ret; the show event and the reply with no method send nothing, and the last is only
        // logged by the handler.
        reply("{\"method\":\"get_ad\",\"ret\":1}");
        reply("{\"method\":\"get_ad\",\"ret\":0,\"event\":\"show\"}");
        reply("{\"method\":\"get_ad\",\"ret\":0,\"event\":\"finish\"}");
        reply("{\"ret\":0}");
        assertEquals(List.of("sendToJS {\"act\":\"ad\",\"ret\":1}", "sendToJS {\"act\":\"ad\",\"ret\":0}"),
                logs("NativePlayer"));
        assertTrue(logs("KLTSG").get(logs("KLTSG").size() - 1).startsWith("sdk on handleMessage"));
    }

    @Test
    public void backExitsRuntimeUntilUpSupportsExit() {
        MainActivity activity = start().get();
        // Until UP reports exit_game support, back exits the player directly.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logs("NativePlayer").contains("exit"));

        // Once get_support lists exit_game, back is consumed and sent to UP as an exit_game
        // request, and the player is not exited.
        reply("{\"method\":\"get_support\",\"ret\":0,\"data\":[\"get_ad\",\"exit_game\"]}");
        ShadowLog.clear();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("req {\"method\":\"exit_game\",\"action\":\"\"}"), logs("UP"));
        assertFalse(logs("NativePlayer").contains("exit"));
    }

    @Test
    public void lifecycleReachesRuntimeAndUp() {
        ActivityController<MainActivity> controller = start();
        ShadowLog.clear();
        // pause and resume reach both the player and UP, while newIntent and the activity result
        // reach only UP; destroy reaches UP without an exit on the player, and stop is logged by
        // neither.
        controller.pause().resume().newIntent(new Intent("again"));
        Intent pick = new Intent("pick");
        controller.get().startActivityForResult(pick, 7);
        // Delivers result code 3 with no data for request code 7; UP logs both codes.
        shadowOf(controller.get()).receiveResult(pick, 3, null);
        controller.pause().stop().destroy();
        assertEquals(List.of("pause", "resume", "pause"), logs("NativePlayer"));
        assertEquals(List.of("onPause", "onResume", "onNewIntent Intent { act=again }", "onActivityResult 7 3",
                "onPause", "onDestroy"), logs("UP"));
    }
}
