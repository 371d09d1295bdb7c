package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.push.PushServerRegistration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one arm setting object per device in mArmMap; the AV and IO control callbacks do nothing
 * here.
 */
public class MainHelper implements IRecvIOCtrlListener, IAVListener {

	private String TAG = MainHelper.class.getSimpleName();
	private Context mContext = null;
	private PushServerRegistration mPushServerRegistration;
	private Map<P2PDev, Ex_IOCTRL_ArmSetting> mArmMap = new HashMap<P2PDev, Ex_IOCTRL_ArmSetting>();
	private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;

	public MainHelper(Context context) {
		mContext = context;
		mPushServerRegistration = new PushServerRegistration(mContext);
	}

	public void getArmSettingStatus(Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting) {
		Log.d(TAG, "getArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		mEx_IOCTRL_ArmSetting.getArmSettingStatus();
	}

	/**
	 * Returns the arm setting object of the device. If mArmMap does not have it yet,
	 * it is created and stored there.
	 */
	public Ex_IOCTRL_ArmSetting getEx_IOCTRL_ArmSetting(P2PDev device) {
		// Check if this device already exists in mArmMap (Map)
		if(mArmMap.containsKey(device)) {
			// Reuses the stored object so state set through setData stays with that device across
			// calls.
			mEx_IOCTRL_ArmSetting = mArmMap.get(device);
		} else {
			// Create a new Ex_IOCTRL_ArmSetting class
			mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);

			// Store it in map
			mArmMap.put(device, mEx_IOCTRL_ArmSetting);
		}

		Log.d(TAG, "getEx_IOCTRL_ArmSetting:\n" +
			"  mDevice = " + device.hashCode() + "\n" +
			"  mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		return mEx_IOCTRL_ArmSetting;
	}

	/**
	 * Always returns a P2PDev; when the lookup throws or finds no row, it is a fresh object with
	 * no fields set.
	 */
	public P2PDev getLastDeviceFromDatabase(String mDID) {
		Log.d(TAG, "getLastDeviceFromDatabase: mDID = " + mDID);

		DatabaseHelper db = new DatabaseHelper(mContext);
		P2PDev device = new P2PDev();
		Cursor cursor = null;

		try {
			cursor = db.loadSpecificDivice(mDID);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Column positions 0, 1, 5 and 7 are read as id, name, encoded view password and model.
		if(cursor != null && cursor.moveToFirst()) {
			Log.d(TAG, "***getLastDeviceFromDatabase: set_id = " + cursor.getLong(0) + "\n" +
				"  setCam_name = " + cursor.getString(1));
			device.set_id(cursor.getLong(0));
			device.setCam_name(cursor.getString(1));
			device.setDev_id1(mDID);
			// Called after setDev_id1 so the UID is assembled from the given DID.
			device.assembleUID();
			device.setView_pwd(DatabaseHelper.decodeString(cursor.getString(5)));
			device.setModelOfDevInfo(cursor.getString(7));
		}

		// The cursor and the database are closed in both cases.
		if (cursor != null) {
			cursor.close();
		}
		db.close();

		return device;
	}

	public String getSDKversionName() {
		return "1.0.64";
	}

	public String getUniqueIdType() {
		return mPushServerRegistration.getUniqueIdType();
	}

	public boolean isArmEnable(Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting) {
		Log.d(TAG, "getArmStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		return mEx_IOCTRL_ArmSetting.isArmEnable();
	}

	public boolean isShowArmFunction(P2PDev curCamera) {
		Log.d(TAG, "isShowArmFunction: getMaxVideoMode = " + curCamera.getParam().getMaxVideoMode() + "\n" +
			" getPackageName() = " + mContext.getPackageName());

		// Same 720p check and package order as the live view helper's isShowArmFunction.
		if ("720p".equals(curCamera.getParam().getMaxVideoMode())) {
			return false;
		}

		if (mContext.getPackageName().equals("com.abus.app2camplus.gcm")) {
			return true;
		} else if (mContext.getPackageName().equals("com.smartwares.smartwaresview.gcm")) {
			return false;
		} else {
			Log.d(TAG, "**isShowArmFunction: isSupportSecurityDisable = " + curCamera.getParam().isSupportSecurityDisable());
			return curCamera.getParam().isSupportSecurityDisable();
		}
	}

	@Override
	public void onRecvIOCtrlData(int aID, Object mDevice, byte[] byteResponse) {
	}

	public void regGCM(String mGmailAccount) {
		mPushServerRegistration.registerGCM(mGmailAccount);
	}

	/**
	 * Runs only when stack.trace exists on external storage, where CrashReporter writes it; that
	 * file is read and offered by mail.
	 */
	public void reportBug(Context context) {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/stack.trace");

		// Report bug.
		if (file.exists()) {
			// Exist, show the error report UI for user
			String longText = "";
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(file));
				String line;

				// An IOException stops reading and the mail is still sent with whatever text was
				// collected.
				while((line = input.readLine()) != null) {
					longText += line + "\n";
				}
			} catch (IOException e) {
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}

			// Use mail to send stack trace log
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			String aEmailList[] = {"reports@vendor.example"};
			String msg = "Mail this to reports@vendor.example: \n" + longText + "\n";

			intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error report");
			intent.setType("message/rfc822");
			context.startActivity(Intent.createChooser(intent, "Title:"));

			// The file is deleted once the chooser is started, so the same trace is offered once.
			file.delete();
		}
	}

	public void setArmSettingStatus(Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting, byte[] byteResponse) {
		Log.d(TAG, "setArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		mEx_IOCTRL_ArmSetting.setData(byteResponse);
	}

	@Override
	public void updateAVInfo(int arg0, Object arg1, int arg2, int arg3) {
	}

	@Override
	public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3) {
	}

	@Override
	public void updateVFrame(Bitmap frame, Object data) {
	}
}
