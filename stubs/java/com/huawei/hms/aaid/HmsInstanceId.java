// Stand-in for Huawei HMS Core's HmsInstanceId: issues push tokens for an app id, stable per
// install (the install id is kept in the "hms_aaid" preferences).
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HmsInstanceId {
    private static final String PREFS = "hms_aaid";
    private static final String KEY_AAID = "aaid";
    private static final int STATUS_NO_APP_ID = 1;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** A token derived from the app id, the scope and this install; fails without an app id. */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(STATUS_NO_APP_ID, "app id is empty");
        }
        // Unlike HMS Core, which fetches tokens from the push service, this stub hashes them
        // locally and needs no network.
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((appId + "|" + scope + "|" + installId(context)).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : hash) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_AAID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_AAID, id).commit();
        }
        return id;
    }
}
