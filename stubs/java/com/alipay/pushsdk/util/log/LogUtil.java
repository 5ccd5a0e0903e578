// Stand-in for the mPaaS push SDK's LogUtil: writes to android.util.Log.
package com.alipay.pushsdk.util.log;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
