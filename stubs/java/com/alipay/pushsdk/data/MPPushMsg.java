// Stand-in for the mPaaS push SDK's MPPushMsg: the message of a tapped notification, passed to
// the launch activity as the "mp_push_msg" extra.
package com.alipay.pushsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MPPushMsg implements Parcelable {
    private final String url;
    private final String params;

    public MPPushMsg(String url, String params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(params);
    }

    public static final Creator<MPPushMsg> CREATOR = new Creator<MPPushMsg>() {
        @Override
        public MPPushMsg createFromParcel(Parcel in) {
            return new MPPushMsg(in.readString(), in.readString());
        }

        @Override
        public MPPushMsg[] newArray(int size) {
            return new MPPushMsg[size];
        }
    };
}
