// Stand-in for the mPaaS push-hms5 adapter's BridgeActivity: asks HmsPushProxy for the Huawei
// push token, then closes.
package com.mpaas.push.external.hms5;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.common.ApiException;

public class BridgeActivity extends Activity {
    private static final String TAG = "mHMS.BridgeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HmsPushProxy.getInstance(getApplicationContext()).requestToken(getApplicationContext(), new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                Log.d(TAG, "HMS token received: " + token);
            }

            @Override
            public void onFailure(ApiException e) {
                Log.w(TAG, "HMS token request failed, status " + e.getStatusCode() + ": " + e.getMessage());
            }
        });
        finish();
    }
}
