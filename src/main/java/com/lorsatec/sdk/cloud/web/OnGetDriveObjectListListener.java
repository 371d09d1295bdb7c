/*
 * Callback that receives a list of DriveObject results in one call.
 */
package com.lorsatec.sdk.cloud.web;

import com.lorsatec.sdk.cloud.drive.DriveObject;

import java.util.List;

public interface OnGetDriveObjectListListener {

    void onResponse(List<DriveObject> driveObjects);
}
