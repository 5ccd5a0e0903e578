// Stand-in for the mPaaS push SDK's IExternalPushProxy: a vendor push channel adapter.
package com.alipay.pushsdk.v2;

import android.content.Intent;

import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;

public interface IExternalPushProxy {
    void init();

    NotifierInfo processMessage(Intent intent);

    PushOsType getType();
}
