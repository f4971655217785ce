/*
 * Starts the game activity under Robolectric and calls its static entry points the way Lua, the
 * billing SDK and WeChat would, then checks the toast shown and the lines the Lua bridge logged.
 * Each test begins from a launched Puzzleblast with a failed billing answer and sound on. The
 * helpers lua, lastLua and installWechat are shared with ShareScreenTest. openShareScreen takes
 * the intent the game started and builds WXEntryActivity from it, the way the system would, so a
 * share can be followed from the game to WeChat and back.
 */
package com.rentelin.puzzleblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.rentelin.puzzleblast.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, run as the system, Lua and WeChat run them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Puzzleblast game;

    @Before
    public void launchGame() {
        // GameInterface keeps its answer and sound switch in static fields, so both are reset
        // here; otherwise an answer or switch set by an earlier test would carry over. Result 2
        // with null is the failed answer.
        GameInterface.setBillingResult(2, null);
        GameInterface.setMusicEnabled(true);
        // The launch intent is resolved from the manifest, so this assert checks that Puzzleblast
        // is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rentelin.puzzleblast");
        assertEquals(Puzzleblast.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch does.
        game = Robolectric.buildActivity(Puzzleblast.class, launch).setup().get();
    }

    /**
     * Gives every line the bridge logged, in order. The last test expects exactly the two lines it
     * made, so the log starts empty for each test.
     */
    public static List<String> lua() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing reached Lua, because size() - 1 is then -1.
     */
    public static String lastLua() {
        List<String> lines = lua();
        return lines.get(lines.size() - 1);
    }

    /**
     * WeChat counts as installed once a package named com.tencent.mm is known to the package
     * manager. versionCode is what the WeChat API reports as its supported API, and
     * ShareScreenTest shows it as hex.
     */
    public static void installWechat(long versionCode) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Opens the share screen that the game started, as the system does. */
    private ActivityController<WXEntryActivity> openShareScreen() {
        // Consumes the next started intent, so call this once per share, before any later activity
        // start.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, started).setup();
    }

    @Test
    public void startMakesTheGame() {
        assertSame(game, Puzzleblast.getSharedInstance());
        assertEquals(CmgameApplication.class, game.getApplication().getClass());
    }

    @Test
    public void payBillShowsEachAnswerAndHandsItsCodeToLua() {
        // With the default answer 2, one payBill shows the failed toast and hands "failed" to the
        // Lua function registered as 7.
        Puzzleblast.registerBillListener(7);
        Puzzleblast.payBill("001");
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals("callLuaFunctionWithString 7 failed", lastLua());

        // Each row holds a result code, the object the SDK passes, the expected toast and the code
        // Lua gets. For example, 1 with "0" is a success, while 1 with "10" is a timeout.
        Object[][] answers = {
            {1, "0", "购买成功", "successed"},
            {1, "10", "购买超时", "timeout"},
            {3, null, "已取消购买", "cancelled"},
        };
        for (Object[] answer : answers) {
            GameInterface.setBillingResult((Integer) answer[0], answer[1]);
            Puzzleblast.payBill("001");
            assertEquals(answer[2], ShadowToast.getTextOfLatestToast());
            assertEquals("callLuaFunctionWithString 7 " + answer[3], lastLua());
        }
    }

    @Test
    public void billActivityBillsTheGamesItemAndCloses() throws Exception {
        Puzzleblast.registerBillListener(7);
        // The index given to payBill is the one BillActivity bills later. Its log line "doBilling
        // 005 1" shows index 005 and answer 1.
        Puzzleblast.payBill("005");
        GameInterface.setBillingResult(1, "0");
        // Clearing the log makes entry 0 the BillActivity's doBilling call rather than the earlier
        // payBill one.
        ShadowLog.clear();

        BillActivity bill = Robolectric.buildActivity(BillActivity.class).setup().get();
        assertEquals("doBilling 005 1", ShadowLog.getLogsForTag("GameInterface").get(0).msg);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("callLuaFunctionWithString 7 successed", lastLua());
        assertTrue(bill.isFinishing());

        // The billing SDK may answer on its own thread.
        FutureTask<Void> answer = new FutureTask<>(() -> BillActivity._payCallback.onResult(2, "005", null), null);
        new Thread(answer).start();
        answer.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals("callLuaFunctionWithString 7 failed", lastLua());
    }

    @Test
    public void unregisterBillListenerReleasesTheHandler() {
        Puzzleblast.registerBillListener(7);
        Puzzleblast.unregisterBillListener();
        assertEquals("releaseLuaFunction 7", lastLua());

        // The share screen is created before its static listener methods are called.
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        WXEntryActivity.registerBillListener(8);
        WXEntryActivity.unregisterBillListener();
        assertEquals("releaseLuaFunction 8", lastLua());
    }

    @Test
    public void musicFollowsTheBillingSoundSwitch() {
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        assertTrue(Puzzleblast.isMusicEnabled());
        assertTrue(WXEntryActivity.isMusicEnabled());
        GameInterface.setMusicEnabled(false);
        assertFalse(Puzzleblast.isMusicEnabled());
        assertFalse(WXEntryActivity.isMusicEnabled());
    }

    @Test
    public void wechatIsInstalledOnlyWithItsPackage() {
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        assertFalse(Puzzleblast.isWechatInstalled());
        assertFalse(WXEntryActivity.isWechatInstalled());
        installWechat(1);
        assertTrue(Puzzleblast.isWechatInstalled());
        assertTrue(WXEntryActivity.isWechatInstalled());
    }

    @Test
    public void appShareReachesWechatTimelineAndItsAnswerTheGame() {
        // Version 1 is enough here; this share checks no version.
        installWechat(1);
        Puzzleblast.registerWechatListener(5);
        Puzzleblast.sendAppToWechat("Puzzle", "Come and play", "icon.png", WXEntryActivity.kWechatSceneTimeline);
        ActivityController<WXEntryActivity> screen = openShareScreen();

        Intent sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Puzzle", sent.getStringExtra("title"));
        assertEquals("Come and play", sent.getStringExtra("description"));
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals("来自《" + WXEntryActivity.kAppName + "》的邀请", sent.getStringExtra("extInfo"));
        assertEquals(250, sent.getByteArrayExtra("fileData").length);
        byte[] thumbData = sent.getByteArrayExtra("thumbData");
        Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        // An intent carrying errCode stands for WeChat's reply. The WeChat API turns it into
        // onResp, 0 gives "successed", and the screen closes after passing the reply to listener
        // 5.
        screen.newIntent(new Intent().putExtra("errCode", 0));
        assertEquals("successed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        assertEquals("callLuaFunctionWithString 5 successed", lastLua());
    }

    @Test
    public void textShareReachesWechatChatAndItsAnswerTheGame() {
        installWechat(1);
        Puzzleblast.registerWechatListener(5);
        Puzzleblast.sendTextToWechat("Puzzle", "I scored 900", WXEntryActivity.kWechatSceneSession);
        ActivityController<WXEntryActivity> screen = openShareScreen();

        Intent sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("I scored 900", sent.getStringExtra("text"));
        assertEquals(0, sent.getIntExtra("scene", -1));
        assertNull(sent.getByteArrayExtra("thumbData"));
        // The game's pending-share flag is cleared once the share screen has taken the share.
        assertFalse(game._wechatSharePending);

        // errCode -2 is the user-cancel code and arrives at Lua as "cancelled".
        screen.newIntent(new Intent().putExtra("errCode", -2));
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        assertEquals("callLuaFunctionWithString 5 cancelled", lastLua());
    }

    @Test
    public void unregisterWechatListenerReleasesTheHandler() {
        Puzzleblast.registerWechatListener(5);
        Puzzleblast.unregisterWechatListener();
        assertEquals("releaseLuaFunction 5", lastLua());

        Robolectric.buildActivity(WXEntryActivity.class).setup();
        WXEntryActivity.registerWechatListener(6);
        WXEntryActivity.unregisterWechatListener();
        // The second unregister logs nothing, so only two release lines are logged.
        WXEntryActivity.unregisterWechatListener();
        assertEquals(List.of("releaseLuaFunction 5", "releaseLuaFunction 6"), lua());
    }
}
