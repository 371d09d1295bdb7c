/*
 * Callback that receives an int status together with a DIDStatus result.
 */
package com.lorsatec.sdk.cloud.web;

public interface OnGetDIDStatusListener {

    void onResponse(int status, DIDStatus didStatus);
}
