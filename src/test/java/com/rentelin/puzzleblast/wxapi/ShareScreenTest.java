/*
 * Tests WXEntryActivity with no game instance: sharing to WeChat, making thumbnails through Util,
 * turning WeChat's answers and requests into Lua calls or a game launch, billing, the exit
 * question and the version string. With no game, answers go to the Lua global function
 * wechatResponse instead of a registered listener, and the screen stays open.
 */
package com.rentelin.puzzleblast.wxapi;

import static com.rentelin.puzzleblast.GameTest.installWechat;
import static com.rentelin.puzzleblast.GameTest.lastLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.rentelin.puzzleblast.Puzzleblast;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screen's own jobs, with no game running. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private ActivityController<WXEntryActivity> screen;

    @Before
    public void openScreen() {
        GameInterface.setBillingResult(2, null);
        // Clearing the shared instance keeps a game launched in another test from being reached by
        // the screen.
        Puzzleblast._sharedInstance = null;
        screen = Robolectric.buildActivity(WXEntryActivity.class).setup();
    }

    private Intent sentToWechat() {
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void sharesReachWechatWithTheirSceneAndThumbnail() {
        installWechat(1);
        // Text shares carry their body in "text", and the timeline scene arrives as 1.
        WXEntryActivity.sendTextToWechat("Puzzle", "I scored 900", WXEntryActivity.kWechatSceneTimeline);
        Intent text = sentToWechat();
        assertEquals("com.tencent.mm", text.getPackage());
        assertEquals("Puzzle", text.getStringExtra("title"));
        assertEquals("I scored 900", text.getStringExtra("text"));
        assertEquals(1, text.getIntExtra("scene", -1));

        // The favourite scene arrives at WeChat as scene 0.
        WXEntryActivity.sendAppToWechat("Puzzle", "Come and play", "icon.png", WXEntryActivity.kWechatSceneFavourite);
        Intent app = sentToWechat();
        assertEquals(0, app.getIntExtra("scene", -1));
        assertNotNull(app.getByteArrayExtra("thumbData"));

        // A picture that cannot be found still sends the share, only with no thumbData.
        WXEntryActivity.sendAppToWechat("Puzzle", "Come and play", "missing.png", WXEntryActivity.kWechatSceneSession);
        Intent bare = sentToWechat();
        assertEquals("Come and play", bare.getStringExtra("description"));
        assertNull(bare.getByteArrayExtra("thumbData"));
    }

    @Test
    public void thumbnailFitsOrFillsTheBox() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is 300x100. To fill a 150x150 box, the scale is max(0.5, 1.5) = 1.5, giving
        // 450x150, cut to 150x150 starting at x 150. To fit, the scale is min = 0.5, giving
        // 150x50.
        Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] data = png.toByteArray();
        Bitmap filled = Util.extractThumbNailWithData(data, data.length, 150, 150, true);
        assertEquals(150, filled.getWidth());
        assertEquals(150, filled.getHeight());
        Bitmap fitted = Util.extractThumbNailWithData(data, data.length, 150, 150, false);
        assertEquals(150, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
    }

    @Test
    public void wechatAnswerGoesToLuaWechatResponse() {
        // errCode 7 is none of the known codes and maps to "unknown"; -4 maps to "denied".
        int[] errCodes = {0, -2, -4, 7};
        String[] codes = {"successed", "cancelled", "denied", "unknown"};
        for (int i = 0; i < errCodes.length; i++) {
            screen.newIntent(new Intent().putExtra("errCode", errCodes[i]));
            assertEquals(codes[i], ShadowToast.getTextOfLatestToast());
            assertEquals("callLuaGlobalFunctionWithString wechatResponse " + codes[i], lastLua());
        }
        // Unlike a share the game started, answers here leave the screen open.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void wechatRequestsToShowOrGetOpenTheGame() {
        // Request types 3 and 4 both start Puzzleblast, while type 1 starts nothing.
        for (int type : new int[] {3, 4}) {
            WXEntryActivity opened = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            assertEquals(Puzzleblast.class.getName(),
                    shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        }
        WXEntryActivity ignored = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        assertNull(shadowOf(ignored).getNextStartedActivity());
    }

    @Test
    public void payBillShowsTheAnswerAndHandsItsCodeToLua() {
        WXEntryActivity.registerBillListener(8);
        WXEntryActivity.payBill("002");
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertEquals("callLuaFunctionWithString 8 failed", lastLua());
        // Result 1 with "10" is the timeout answer.
        GameInterface.setBillingResult(1, "10");
        WXEntryActivity.payBill("002");
        assertEquals("购买超时", ShadowToast.getTextOfLatestToast());
        assertEquals("callLuaFunctionWithString 8 timeout", lastLua());
    }

    @Test
    public void exitAnsweredNoKeepsPlaying() {
        WXEntryActivity.exitGame();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        // The negative button is "继续游戏", which reaches onCancelExit, so the screen keeps running
        // after the dialog closes.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void wechatVersionIsLowerCaseHex() {
        // With no WeChat the supported API is 0, shown as "0". A version is shown in lower-case
        // hex with no prefix.
        assertEquals("0", WXEntryActivity.getWechatSDKVersion());
        installWechat(0x2700fb51);
        assertEquals("2700fb51", WXEntryActivity.getWechatSDKVersion());
    }
}
