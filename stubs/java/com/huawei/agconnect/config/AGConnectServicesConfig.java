// Stand-in for Huawei AGConnect's AGConnectServicesConfig: the app's AGConnect settings, read
// from overlaid JSON sources (agconnect-services.json) and looked up by slash paths.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class AGConnectServicesConfig {
    private static final String TAG = "AGConnectConfig";
    private static AGConnectServicesConfig instance;
    private JSONObject config = new JSONObject();

    private AGConnectServicesConfig() {
    }

    /** One config per process, whatever the context. */
    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    /** Merges the JSON of the stream over the current settings; a null stream changes nothing. */
    public synchronized void overlayWith(LazyInputStream input) {
        InputStream in = input.get(input.context);
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject overlay = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = overlay.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, overlay.get(key));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "config not read: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Walks a path such as "client/app_id"; null when any part is missing. */
    public synchronized String getString(String path) {
        Object node = config;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node == null || node == JSONObject.NULL || node instanceof JSONObject ? null : node.toString();
    }
}
