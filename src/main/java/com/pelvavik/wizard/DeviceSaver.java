/*
 * Stores a device's name, dev_id1 and view_pwd in TabCameras, updating the row with the device's
 * _id for edit or inserting a row and appending the device to ar_devs for add, and returns an
 * index for the saved device.
 */
package com.pelvavik.wizard;

import android.content.ContentValues;
import android.content.Context;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.List;

public class DeviceSaver {
    public int saveDevice(Context context, P2PDev dev, String name, String mode, List<P2PDev> ar_devs, int deviceId) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(dev.getDev_id1()));
        values.put("view_pwd", DatabaseHelper.encodeString(dev.getView_pwd()));

        // Edit returns deviceId even if the update throws; any mode other than the two known ones
        // returns 0.
        if (mode.equals("edit_device")) {
            dev.assembleUID();
            try {
                DatabaseHelper.update(context, "TabCameras", values, (int) dev.get_id());
                return deviceId;
            } catch (Exception e) {
                e.printStackTrace();
                return deviceId;
            }
        } else if (!mode.equals("add_device")) {
            return 0;
        } else {
            try {
                dev.set_id(DatabaseHelper.insert(context, "TabCameras", values));
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0;
            }
            // This check decides success from the value returned by insert.
            if (dev.get_id() < 0) {
                return 0;
            }
            dev.assembleUID();
            ar_devs.add(dev);
            // Index of the appended device, e.g. 3 after three existing ones; an empty list gives
            // 0, the same value the failure paths return.
            return ar_devs.size() - 1;
        }
    }
}
