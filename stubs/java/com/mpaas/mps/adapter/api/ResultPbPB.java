// Stand-in for the mPaaS push SDK's ResultPbPB: the answer to a bind/unbind request.
package com.mpaas.mps.adapter.api;

public class ResultPbPB {
    public boolean success;
    public String code;

    public ResultPbPB(boolean success, String code) {
        this.success = success;
        this.code = code;
    }
}
