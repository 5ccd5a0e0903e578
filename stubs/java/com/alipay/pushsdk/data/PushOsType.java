// Stand-in for the mPaaS push SDK's PushOsType: the vendor channel of an external push proxy.
package com.alipay.pushsdk.data;

public enum PushOsType {
    HUAWEI
}
