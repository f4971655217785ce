/* Stand-in for the engine's network helper, which is not rebuilt here: it keeps the activity. */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNetwork {
    static Activity activity;

    public static void init(Activity activity) {
        PSNetwork.activity = activity;
    }
}
