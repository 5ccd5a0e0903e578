// Stand-in for the mPaaS push SDK's NotifierInfo: a notification decoded from a vendor payload.
package com.alipay.pushsdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifierInfo {
    public String url;
    public String params;

    /** Reads "url" and "params" from a JSON payload; other payloads leave both null. */
    public static NotifierInfo create(String payload) {
        NotifierInfo info = new NotifierInfo();
        if (payload == null) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(payload);
            info.url = json.optString("url", null);
            Object params = json.opt("params");
            info.params = params == null ? null : params.toString();
        } catch (JSONException e) {
            // not JSON
        }
        return info;
    }
}
