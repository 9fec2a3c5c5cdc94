/*
 * Receives the result of the payment log request sent by reportResponse; both handlers ignore the
 * data and return false.
 */
package com.solvoza.sdk;

import com.pp.httploader.LoadCallback;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;

class HttpResultListener implements LoadCallback {

    final PPSingleSDK sdk;

    HttpResultListener(PPSingleSDK singleSDK) {
        sdk = singleSDK;
    }

    @Override
    public boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData data) {
        return false;
    }

    @Override
    public boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData data) {
        return false;
    }
}
