// Stand-in for the mPaaS push SDK's MPPush: gives the app a stable device token, starts the
// external (Huawei) push proxy, and keeps user bindings in the "mpaas_push" preferences.
package com.mpaas.mps.adapter.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.pushsdk.v2.IExternalPushProxy;

import java.lang.reflect.Method;
import java.util.UUID;

public final class MPPush {
    private static final String TAG = "MPPush";
    private static final String PREFS = "mpaas_push";
    private static final String KEY_TOKEN = "device_token";
    private static final String KEY_BIND_PREFIX = "bind_";

    public interface TokenListener {
        void onToken(String token);
    }

    private MPPush() {
    }

    /** Hands the device token to the listener on the main thread. */
    public static void init(Context context, final TokenListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        startExternalProxy(app);
        final String result = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onToken(result);
            }
        });
    }

    /** Binds userId to the token; fails with a code when either is empty. */
    public static ResultPbPB bind(Context context, String userId, String token) {
        ResultPbPB invalid = check(userId, token);
        if (invalid != null) {
            return invalid;
        }
        // This stub only stores the binding in local preferences, while the SDK's bind sends it to
        // the push server.
        prefs(context).edit().putString(KEY_BIND_PREFIX + userId, token).commit();
        return new ResultPbPB(true, "0");
    }

    /** Removes the binding of userId to the token; fails with a code when either is empty. */
    public static ResultPbPB unbind(Context context, String userId, String token) {
        ResultPbPB invalid = check(userId, token);
        if (invalid != null) {
            return invalid;
        }
        prefs(context).edit().remove(KEY_BIND_PREFIX + userId).commit();
        return new ResultPbPB(true, "0");
    }

    private static ResultPbPB check(String userId, String token) {
        if (TextUtils.isEmpty(userId)) {
            return new ResultPbPB(false, "USER_ID_EMPTY");
        }
        if (TextUtils.isEmpty(token)) {
            return new ResultPbPB(false, "TOKEN_EMPTY");
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the vendor push adapter if it is packaged, as the SDK does; a failure is only logged. */
    private static void startExternalProxy(Context context) {
        try {
            Class<?> cls = Class.forName("com.mpaas.push.external.hms5.HmsPushProxy");
            Method getInstance = cls.getDeclaredMethod("getInstance", Context.class);
            getInstance.setAccessible(true);
            ((IExternalPushProxy) getInstance.invoke(null, context)).init();
        } catch (Throwable e) {
            Log.w(TAG, "external push proxy not started: " + e);
        }
    }
}
