/*
 * Callback for a login outcome: a failure cause from JswOmgWebFailEnum, or success with no data.
 */
package com.lorsatec.sdk.cloud.web;

public interface OnOmgWebListener {

    void onLoginFail(JswOmgWebFailEnum failEnum);
    void onLoginSuccess();
}
