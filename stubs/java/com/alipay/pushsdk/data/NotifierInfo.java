// Stand-in for the mPaaS push SDK's NotifierInfo: a notification decoded from a vendor payload.
package com.alipay.pushsdk.data;

public class NotifierInfo {
    public static NotifierInfo create(String payload) {
        return new NotifierInfo();
    }
}
