/*
 * Callback that receives a single DriveObject result in one call.
 */
package com.lorsatec.sdk.cloud.web;

import com.lorsatec.sdk.cloud.drive.DriveObject;

public interface OnGetDriveObjectListener {

    void onResponse(DriveObject object);
}
