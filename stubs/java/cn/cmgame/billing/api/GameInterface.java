/* Stand-in for the China Mobile game billing SDK, a billing service that is not rebuilt here.
 * doBilling logs the billing index under the tag "GameInterface" and answers unpaid (2, failed)
 * at once; only a test's own setBillingResult gives another answer. isMusicEnabled is the SDK's
 * sound switch; exit asks with a plain dialog. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    private static int billingResult = 2;
    private static Object billingObject;
    private static boolean musicEnabled = true;

    public static void initializeApp(Activity activity) {
    }

    public static void initializeApp(Activity activity, String appName, String vendorName,
            String telephone, String email, String extra) {
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated,
            String billingIndex, String cpParam, IPayCallback callback) {
        Log.i("GameInterface", "doBilling " + billingIndex + " " + billingResult);
        callback.onResult(billingResult, billingIndex, billingObject);
    }

    /** For tests only: the answer that doBilling gives from now on. */
    public static void setBillingResult(int resultCode, Object obj) {
        billingResult = resultCode;
        billingObject = obj;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /** For tests only: turns the sound switch. */
    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }
}
