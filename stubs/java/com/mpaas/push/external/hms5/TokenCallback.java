// Stand-in for the mPaaS push-hms5 adapter's TokenCallback: the answer to a Huawei token request.
package com.mpaas.push.external.hms5;

import com.huawei.hms.common.ApiException;

public interface TokenCallback {
    void onSuccess(String token);

    void onFailure(ApiException e);
}
