/*
 * Connects a P2P device's IO-control channel to cloud-storage settings. The request methods build
 * payloads with a shared Ex_IOCTRL_CloudStorage and send them through sendIOCtrl_outer. Replies
 * come in through onRecvIOCtrlData, which wraps them in Messages for the handler. The handler
 * decodes the deadline and parameter replies and reports them to the listener. The constructor
 * registers the helper with the device and destroy unregisters it.
 */
package com.lorsatec.sdk.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorsatec.sdk.general.DateFormat;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t;

public class CloudStorageHelper implements IRecvIOCtrlListener {

  private String					TAG				= CloudStorageHelper.class.getSimpleName();
  private P2PDev					m_curCamera		= null;

  /**
   * Builds the request payloads and keeps the decoded fields of the most recent
   * GET_CLOUD_PARM_RESP, which the handler reads right after setData.
   */
  private Ex_IOCTRL_CloudStorage	mEx_IOCTRL_CloudStorage	= null;

  /**
   * Stays null unless the constructor's callback object implements OnCloudStorageHelperListener.
   */
  private OnCloudStorageHelperListener	mCallBack		= null;

  public interface OnCloudStorageHelperListener {

    void getCloudLimitRESP(String deadline);

    void getCloudParmRESP(String oemId, int reserveEventIndex, boolean enable);

    void setCloudParmRESP();

  }

  /**
   * The no-argument Handler binds to the Looper of the thread that creates the helper, so decoding
   * and listener calls run on that thread, not on the device's delivery thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Log.d(TAG, "handler handleMessage: " + msg.what);
      Bundle data = msg.getData();
      byte[] dataBuf = null;
      if (data != null) {
        dataBuf = data.getByteArray("data");
      }
      // msg.what is the IO-control type copied in onRecvIOCtrlData, so replies of any other type,
      // including SET_CLOUD_PARM_RESP, reach default and are dropped.
      switch (msg.what) {
        case Ex_IOCTRL_CloudStorage.GET_CLOUD_LIMIT_RESP:
          Log.d(TAG, "GET_CLOUD_LIMIT_RESP");
          if (m_curCamera != null && dataBuf != null) {
            Ex_DayTime_t m_dataInventtime = new Ex_DayTime_t(dataBuf);
            m_dataInventtime.month--;// 月份的1~12轉換成0~11
            long localTime = m_dataInventtime.getTimeInMillis(false);// 傳進來是utc時間, 故寫false
            Log.d(TAG, "localTime = " + localTime);
            // A converted time of zero or less is reported as an empty deadline string instead of
            // a formatted local time.
            if (localTime > 0) {
              mCallBack.getCloudLimitRESP(DateFormat.getLocalTime(localTime));
            } else {
              mCallBack.getCloudLimitRESP("");
            }
          }
          break;

        case Ex_IOCTRL_CloudStorage.GET_CLOUD_PARM_RESP:
          Log.d(TAG, "GET_CLOUD_PARM_RESP");
          // setData resets every field to 0 when dataBuf is null or shorter than 4 bytes, so such
          // a reply reports "No bound any cloud storage", reserve event 0 and overwrite false.
          mEx_IOCTRL_CloudStorage.setData(dataBuf);
          String oemId;
          // Categories 3 to 5 (iCloud, OneDrive, Baidu) are not matched here and fall to default,
          // so they are reported as unbound.
          switch (mEx_IOCTRL_CloudStorage.getCloudCategory()) {
            case Ex_IOCTRL_CloudStorage.CLOUD_DROPBOX:
              oemId = "Dropbox";
              break;

            case Ex_IOCTRL_CloudStorage.CLOUD_GOOGLE:
              oemId = "Google Drive";
              break;

            case Ex_IOCTRL_CloudStorage.CLOUD_OFF:
            default:
              oemId = "No bound any cloud storage";
              break;
          }
          Log.d(TAG,
              "***IOCTRL_TYPE_GET_CLOUD_PARM_RESP mCloudStorageResp.getCloudCategory() = "
                  + mEx_IOCTRL_CloudStorage.getCloudCategory());

          // Passes the raw reserve-event byte from the reply, not its position in the
          // reserve-event list.
          mCallBack.getCloudParmRESP(oemId, mEx_IOCTRL_CloudStorage.getReserveEvent(),
              mEx_IOCTRL_CloudStorage.OverwriteEnable());

          break;

        default:
          break;
      }
    }
  };

  /**
   * Registers with the device at once, so replies can arrive from this point on, until destroy
   * unregisters the helper.
   */
  public CloudStorageHelper(P2PDev mCurCamera, Object callback) {
    m_curCamera = mCurCamera;
    m_curCamera.regRecvIOCtrlListener(this);

    mEx_IOCTRL_CloudStorage = new Ex_IOCTRL_CloudStorage();
    if (callback instanceof OnCloudStorageHelperListener) {
      mCallBack = (OnCloudStorageHelperListener) callback;
    }

  }

  public void destroy() {
    m_curCamera.unregRecvIOCtrlListener(this);
  }

  @Override
  public void onRecvIOCtrlData(int type, Object arg0, byte[] buf) {
    Log.d(TAG, "onRecvIOCtrlData");
    Message msg = handler.obtainMessage();
    msg.what = type;
    msg.obj = arg0;
    if (buf != null) {
      Bundle data = new Bundle();
      data.putByteArray("data", buf);
      msg.setData(data);
    }
    handler.sendMessage(msg);
  }

  /**
   * Sends an 8-byte all-zero payload. It returns -5000 without sending unless the device is both
   * connected and authorized, and otherwise returns sendIOCtrl_outer's result.
   */
  public int sendIOCtrl_fetchCloudDeadline() {
    Log.d(TAG, "sendIOCtrl_fetchCloudDeadline: ");
    if (!(m_curCamera.isConnected() && m_curCamera.isAuthorized()))
      return -5000;
    byte[] bytsForQueryCloudDeadline = mEx_IOCTRL_CloudStorage.getBytsForQueryCloudDeadline();
    return m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_CloudStorage.GET_CLOUD_LIMIT_REQ,
        bytsForQueryCloudDeadline, bytsForQueryCloudDeadline.length);
  }

  /**
   * Same guard and return values as the deadline query, with a 4-byte all-zero payload; the reply
   * arrives as GET_CLOUD_PARM_RESP.
   */
  public int sendIOCtrl_fetchCloudParameter() {
    Log.d(TAG, "sendIOCtrl_fetchCloudParameter: ");
    if (!(m_curCamera.isConnected() && m_curCamera.isAuthorized()))
      return -5000;
    byte[] bytsForQueryCloudParameter = mEx_IOCTRL_CloudStorage.getBytsForQueryCloudParameter();
    return m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_CloudStorage.GET_CLOUD_PARM_REQ,
        bytsForQueryCloudParameter, bytsForQueryCloudParameter.length);
  }

  /**
   * The payload puts rev_eventIndex in byte 1 and overwriteIndex in byte 2, leaving bytes 0 and 3
   * zero.
   */
  public int sendIOCtrl_setCloudParameter(byte rev_eventIndex, byte overwriteIndex) {
    Log.d(TAG, "sendIOCtrl_setCloudParameter: reserveEvent = " + rev_eventIndex + " overwrite = "
        + overwriteIndex);
    if (!(m_curCamera.isConnected() && m_curCamera.isAuthorized()))
      return -5000;
    byte[] bytsForSettingCloudParameter =
        mEx_IOCTRL_CloudStorage.getBytsForSettingCloudParameter(rev_eventIndex, overwriteIndex);
    return m_curCamera.sendIOCtrl_outer(Ex_IOCTRL_CloudStorage.SET_CLOUD_PARM_REQ,
        bytsForSettingCloudParameter, bytsForSettingCloudParameter.length);
  }

}
