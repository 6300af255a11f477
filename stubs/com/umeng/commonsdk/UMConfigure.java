// Stand-in for the Umeng analytics SDK, which can't be had here: it only records that the app
// started it. No data is collected or sent.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
