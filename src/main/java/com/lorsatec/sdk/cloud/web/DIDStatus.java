/*
 * Holds one device's drive type plus an access token, a refresh token and an expiry date, all kept
 * as strings except the type. Anyone can read the values, but the protected setters let only this
 * package or subclasses fill them in.
 */
package com.lorsatec.sdk.cloud.web;

public class DIDStatus {
    private int driveType;
    private String accessToken;
    private String refreshToken;
    private String expireDate;

    public String getAccessToken() {
        return accessToken;
    }

    public int getDriveType() {
        return driveType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    protected void setAccessToken(String __accessToken) {
        accessToken = __accessToken;
    }

    protected void setDriveType(int __driveType) {
        driveType = __driveType;
    }

    protected void setExpireDate(String __expireDate) {
        expireDate = __expireDate;
    }

    protected void setRefreshToken(String __refreshToken) {
        refreshToken = __refreshToken;
    }
}
