/*
 * Registers this phone with a push server. It reads the stored phone id, has ServerUtilities fetch
 * a Firebase instance token, and on success starts a client registration and then a mapping of
 * every locally stored device. The phone id comes from DeviceUniqueID preferences, and the device
 * list comes from DatabaseHelper rows.
 */
package com.lorsatec.sdk.push;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsatec.sdk.database.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PushServerRegistration {
    private Context mActivity;
    private DeviceUniqueID mDeviceUniqueID;

    public PushServerRegistration(Context activity){
        mActivity = activity;
        // Constructing DeviceUniqueID may save the id now, or leave a Wi-Fi receiver behind that
        // saves it later.
        mDeviceUniqueID = new DeviceUniqueID(mActivity);
    }

    public String getUniqueIdType(){
        return mDeviceUniqueID.getPreference("key_unique_id_type");
    }

    /*
     * get CUID and send it to the push notification server
     */
    public void registerGCM(String SERVER_URL) {
        // Null when no id has been saved yet; the null is passed on, and ServerUtilities then
        // keeps its previous cuid value.
        String CUID = mDeviceUniqueID.getPreference("key_unique_id");

        String encodeWifiMAC = null;
        try {
            if (CUID != null) {
                encodeWifiMAC = URLEncoder.encode(CUID, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final ServerUtilities fcmUtil = ServerUtilities.getInstance();
        // The URL must be set here, before the token callback builds both requests from it.
        fcmUtil.setServerURL(SERVER_URL);
        fcmUtil.getRegID(mActivity, encodeWifiMAC, new OnCompleteListener<InstanceIdResult>() {

            // Builds two comma-joined lists in row order: column 1 values as names and decoded
            // column 2 values as ids. For rows named "Cam 1" and "Cam 2" with ids D1 and D2, that
            // gives ids "D1,D2" and names "Cam 1,Cam 2". Only the names are URL-encoded, which
            // turns them into "Cam+1%2CCam+2".
            private void registerMapping() {
                DatabaseHelper mDatabaseHelper;
                mDatabaseHelper = new DatabaseHelper(mActivity);
                Cursor cursor = null;

                StringBuilder entry = new StringBuilder();
                StringBuilder entryName = new StringBuilder();

                try {
                    cursor = mDatabaseHelper.loadAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If loadAll threw, cursor is still null here. With zero rows, empty strings are
                // sent.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    entryName = new StringBuilder(cursor.getString(1));
                    entry = new StringBuilder(DatabaseHelper.decodeString(cursor.getString(2)));
                    for (int i = 1; i < cursor.getCount(); i++) {
                        cursor.moveToNext();
                        entryName.append(",");
                        entryName.append(cursor.getString(1));

                        entry.append(",");
                        entry.append(DatabaseHelper.decodeString(cursor.getString(2)));
                    }

                    try {
                        entryName = new StringBuilder(URLEncoder.encode(entryName.toString(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Cursor and database are closed before the mapping request is started.
                cursor.close();
                mDatabaseHelper.close();
                fcmUtil.registerAllDevice(entry.toString(), entryName.toString());
            }

            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure both cached entries are reset, so the next successful run sends both
                // requests regardless of their 24-hour expiry.
                if (!task.isSuccessful()) {
                    Log.w("ContentValues", "getInstanceId failed", task.getException());
                    fcmUtil.setRegisteredOnServer(mActivity, false);
                    fcmUtil.setDIDListOnServer(mActivity, null);
                    return;
                }

                // Get new Instance ID token
                ServerUtilities.regId = task.getResult().getToken();

                Log.d("ContentValues", "InstanceID Token:" + ServerUtilities.regId);

                fcmUtil.registClient();

                /*
                 * register all device accounts to the push server.
				 */
                registerMapping();

            }
        });
    }
}
