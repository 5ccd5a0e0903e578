/*
 * Plugs HMS push into the mPaaS push framework. getInstance lazily builds one shared proxy, whose
 * constructor points the AGConnect config at agconnect-services.json in the app assets. init only
 * launches BridgeActivity. requestToken runs on a single background thread: it reads the app id
 * from that config, fetches an HCM token and reports the result through a TokenCallback.
 * processMessage turns the payload extra of a push intent into a NotifierInfo.
 */
package com.mpaas.push.external.hms5;

import android.content.Context;
import android.content.Intent;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.util.log.LogUtil;
import com.alipay.pushsdk.v2.IExternalPushProxy;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":com-mpaas-push-hms5")
final class HmsPushProxy implements IExternalPushProxy {
    private static final String TAG = "mHMS.HmsPushProxy";
    /**
     * One worker thread runs token requests one after another, in the order they were submitted,
     * so the blocking getToken call stays off the caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;
    private static HmsPushProxy instance;

    /**
     * Only the first call's context is kept; later calls get the existing instance and their
     * argument is used only for the null check.
     */
    public static HmsPushProxy getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (instance == null) {
            instance = new HmsPushProxy(context);
        }
        return instance;
    }

    private HmsPushProxy(Context context) {
        this.context = context;
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(this.context);
        // Supplies the config from the asset file whenever it is read; if the file can't be opened
        // the failure is logged and the stream is null.
        config.overlayWith(
                new LazyInputStream(this.context) {
                    @Override
                    public InputStream get(Context context) {
                        try {
                            return context.getAssets().open("agconnect-services.json");
                        } catch (IOException e) {
                            LogUtil.w(TAG, "error in opening config file");
                            return null;
                        }
                    }
                });
        LogUtil.d(TAG, "HmsPushProxy is created.");
    }

    @Override
    public void init() {
        LogUtil.d(TAG, "start fetching token...");
        // The token is not fetched here; starting BridgeActivity is the only step init takes.
        launchBridgeActivity();
    }

    @Override
    public NotifierInfo processMessage(Intent intent) {
        String payload;
        if (intent != null && intent.getExtras() != null) {
            // A missing key yields an empty payload, which is still passed to NotifierInfo.create;
            // a null intent or null extras returns null instead.
            payload = intent.getExtras().getString("com_huawei_push", "");
            LogUtil.d(TAG, "nc router handle" + payload);
            return NotifierInfo.create(payload);
        }
        return null;
    }

    @Override
    public PushOsType getType() {
        return PushOsType.HUAWEI;
    }

    private void launchBridgeActivity() {
        Intent intent = new Intent(context, BridgeActivity.class);
        // NEW_TASK is required because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void requestToken(final Context context, final TokenCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both callbacks run on the executor thread, and only ApiException is routed
                    // to onFailure.
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    LogUtil.d(TAG, "get token success");
                    callback.onSuccess(token);
                } catch(ApiException e) {
                    LogUtil.w(TAG, "get token failed, " + e);
                    callback.onFailure(e);
                }
            }
        });
    }

}
