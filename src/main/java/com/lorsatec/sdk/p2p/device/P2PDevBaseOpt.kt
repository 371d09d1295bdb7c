/*
 * Implements the device operations and inbound callbacks for one P2PDev connection. Outbound
 * methods pack fixed-layout byte payloads, mostly keyed to the current camera index, and hand them
 * to p2pDev.sendIOCtrl_outer, returning its result. Inbound, myDoAuth answers the device's
 * challenge and decrypts the session key, and myDoIOCtrl reads a 16-byte header, checks each
 * payload's minimum size and forwards a copy through p2pDev.updateRecvIOCtrl. Device-info fetching
 * is a chain: fetchDeviceInfo requests on/off values, that response triggers the device-info
 * request, and that response builds or extends p2pDev.deviceInfo. Successful authentication starts
 * this chain on its own.
 */
package com.lorsatec.sdk.p2p.device

import android.util.Log
import com.decoder.util.AESCodec
import com.lorsatec.sdk.general.Packet
import com.lorsatec.sdk.p2p.device.auth.AuthType
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead
import com.lorsatec.sdk.p2p.device.extend.Ex_AuthHead
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLListEventReq
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOnOffValue
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting
import com.lorsatec.sdk.p2p.device.io.ControlType
import com.lorsatec.sdk.p2p.device.io.DeviceInfo
import com.lorsatec.sdk.p2p.device.io.EventList
import com.lorsatec.sdk.p2p.device.io.Record
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone

/**
 * All state lives in p2pDev, and every method dereferences it with !!. Once p2pDev is set to null,
 * any operation or callback throws NullPointerException. The Optex operations and the connect
 * hooks are empty defaults here for subclasses to override.
 */
open class P2PDevBaseOpt(p2pDev: P2PDev) : P2PDevHookInterface, P2PDevOptInterface {
    /**
     * Set only by fetchDeviceInfo and cleared by the next GET_ON_OFF_VALUE_RESP. It decides
     * whether that response goes on to request device info or is just forwarded to listeners.
     */
    var fetchOnOffValueAndDeviceInfo = false
    /**
     * Both the channel that every request is sent through and the object whose fields the response
     * handlers update.
     */
    var p2pDev: P2PDev? = p2pDev

    /**
     * The request carries no payload. Its answer arrives later in myDoIOCtrl's
     * GET_ON_OFF_VALUE_RESP branch.
     */
    private fun internalFetchOnOffValue(): Int {
        return p2pDev!!.sendIOCtrl_outer(ControlType.GET_ON_OFF_VALUE_REQ, null, 0)
    }

    /**
     * Builds a 24-byte payload with camIndex in byte 0 (low 8 bits only), zeros in bytes 1 to 7,
     * and the password's UTF-8 bytes from offset 8. The password is cut to 16 bytes and any unused
     * tail stays zero. For example, "1234" fills bytes 8 to 11, while a 20-byte password keeps
     * only its first 16 bytes.
     */
    private fun openDoorLock(camIndex: Int, psw: String): Int {
        val bPsw = psw.toByteArray()
        val nLen = if (bPsw.size <= INT_PSW_MAX_LENTH) bPsw.size else INT_PSW_MAX_LENTH
        val data = ByteArray(INT_PSW_TRAN_LENTH)
        Arrays.fill(data, 0.toByte())
        data[0] = camIndex.toByte()
        // Copying at most nLen bytes keeps the password inside bytes 8 to 23, since 8 + 16 = 24.
        System.arraycopy(bPsw, 0, data, 8, nLen)
        return p2pDev!!.sendIOCtrl_outer(ControlType.SET_RVDP_GATE_DOOR_REQ, data, data.size)
    }

    /**
     * Sends no device-info request directly. It raises the flag so the on/off response starts the
     * device-info request, so the returned value only reflects the first send.
     */
    override fun fetchDeviceInfo(): Int {
        fetchOnOffValueAndDeviceInfo = true
        return internalFetchOnOffValue()
    }

    /**
     * eventType is cut to a byte, so 300 becomes 44. The category argument is always
     * EventList.EVENT_ALL.
     */
    override fun fetchEventList(camIndex: Int, startTime: Long, stopTime: Long, eventType: Int): Int {
        val req_data = Ex_IOCTRLListEventReq.parseConent(camIndex, startTime, stopTime, EventList.EVENT_ALL, eventType.toByte())
        return p2pDev!!.sendIOCtrl_outer(ControlType.LIST_EVENT_REQ, req_data, req_data.size)
    }

    /**
     * Sends four zero bytes. It is called from the on/off response handler while the fetch chain
     * is active, and is protected so subclasses can start it too.
     */
    protected fun internalFetchDeviceInfo(): Int {
        val data = ByteArray(4)
        Arrays.fill(data, 0.toByte())
        return p2pDev!!.sendIOCtrl_outer(ControlType.GET_DEVINFO_REQ, data, data.size)
    }

    /**
     * Like startAudio, startVideo, stopAudio, stopVideo and stopIntercom, this targets
     * p2pDev.m_nCurCamIndex, which the PUSH_CAM_INDEX handler below updates.
     */
    override fun manualRecord(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.MANU_REC_START, data, data.size)
    }

    /**
     * The branch is chosen from the type in the header that Ex_AuthHead parses out of pIOData. Any
     * data the branches use is read from offset 16, just after that header.
     */
    override fun myDoAuth(authType: Int, pIOData: ByteArray) {
        val authHead = Ex_AuthHead()
        authHead.setData(pIOData)
        android.util.Log.v(TAG, "myDoAuth, AuthType = " + authHead.authType)
        // The challenge is the 16 bytes at offset 16. These are AES-128 encrypted with the view
        // password's bytes as key, and the first 16 output bytes are sent back as AUTH_TYPE_RESP.
        // When pIOData is shorter than 32 bytes, arraycopy throws before anything is sent.
        if (authHead.authType == AuthType.AUTH_TYPE_REQ) {
            // send auth resp
            val devPass = p2pDev!!.view_pwd
            var key = devPass.toByteArray()
            // Output buffer for AES_Encrypt. Only its first 16 bytes are sent.
            var data = ByteArray(32)
            // Only bytes 0 to 15 are filled; the last four stay zero and are excluded by the
            // length 16 passed to the codec.
            var encryptedData = ByteArray(20)
            Arrays.fill(data, 0.toByte())
            System.arraycopy(pIOData, 16, encryptedData, 0, 16)
            // The key length passed is the password's UTF-8 byte count. Nothing is sent when the
            // codec returns zero or a negative length.
            var len = AESCodec.AES_Encrypt(128, encryptedData, 16, key, key.size, data)
            if (len > 0) {
                p2pDev!!.sendAuthCtrl_outer(AuthType.AUTH_TYPE_RESP, data, 16)
            }
        } else if (authHead.authType == AuthType.AUTH_TYPE_OK) {
            // save session key
            if (authHead.dataSize >= 16) {
                // The 16 bytes at offset 16 are decrypted with the same password key straight into
                // p2pDev.m_bytSessionKey.
                val devPass = p2pDev!!.view_pwd
                val key = devPass.toByteArray()
                val encryptedData = ByteArray(20)
                System.arraycopy(pIOData, 16, encryptedData, 0, 16)
                val nLen = AESCodec.AES_Decrypt(128, encryptedData, 16, key, key.size, p2pDev!!.m_bytSessionKey)
                // On success the session is marked ready and the connection info is set to 5009.
                // fetchDeviceInfo is sent before the listener hears 5009 with the session handle.
                // When decryption returns zero or less, no flag changes and no listener is called.
                if (nLen > 0) {
                    p2pDev!!.m_bSessionKeyOk = true
                    p2pDev!!.m_nConnInfo = 5009
                    p2pDev!!.m_bAuthRespFromDev = true
                    fetchDeviceInfo()
                    p2pDev!!.updateAVListenerInfo(5009, p2pDev!!.m_handleSession, 0)
                }
            }
        } else if (authHead.authType == AuthType.AUTH_TYPE_FAILED) {
            // A failed authentication stores 5004, notifies the listener, and marks the device
            // response as received. No session key is set.
            p2pDev!!.m_nConnInfo = 5004
            p2pDev!!.updateAVListenerInfo(5004, p2pDev!!.m_handleSession, 0)
            p2pDev!!.m_bAuthRespFromDev = true
        }
    }

    /**
     * Every message is a 16-byte header followed by dataSize payload bytes. The type is matched
     * through one if/else chain, so a type with no branch is silently dropped. Most branches copy
     * the payload into a new array and forward it under the same type, so listeners never hold
     * pIOData itself.
     */
    override fun myDoIOCtrl(ioType: Int, pIOData: ByteArray) {
        val ioHead = AVIOCtrlHead()
        ioHead.setData(pIOData, 0)
        android.util.Log.v(TAG, "myDoIOCtrl = " + ioHead.ioCtrlType)
        // Rejects a negative size or a size larger than what follows the header. For example, a
        // 40-byte pIOData accepts dataSize up to 24 and drops 25. This check keeps every later
        // copy of dataSize bytes from offset 16 in bounds.
        if (ioHead.dataSize < 0 || ioHead.dataSize > pIOData.size - 16) {
            return
        }
        if (ioHead.ioCtrlType == ControlType.PUSH_CAM_INDEX) {
            // set current camera index
            if (ioHead.dataSize >= 4) {
                // Reads a little-endian int from the first payload bytes. The new index becomes
                // the camera used by later audio, video, recording and intercom requests, and
                // listeners are told with code 5113.
                val nCamIndex = Packet.byteArrayToInt_Little(pIOData, 16)
                val ss = "AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + nCamIndex
                println(ss)
                p2pDev!!.m_nCurCamIndex = nCamIndex
                p2pDev!!.updateAVListenerInfo(5113, 0, nCamIndex)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_PASSWORD_RESP) {
            // As in most branches below, a payload shorter than the branch's minimum is dropped
            // without any notification.
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_ADMIN_PASSWORD_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
                // Besides the raw forward, the first result byte maps to a command callback with
                // code 6. A value of 0 gives 0, a value of 1 gives -2, and any other value gives
                // -1.
                when (IOCTRLResultData[0]) {
                    0.toByte() -> p2pDev!!.notifyOnCommandRecieved(6, 0)
                    1.toByte() -> p2pDev!!.notifyOnCommandRecieved(6, -2)
                    else -> p2pDev!!.notifyOnCommandRecieved(6, -1)
                }
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_RVDP_GATE_DOOR_RESP) {
            // No minimum size applies here, so an empty payload is still forwarded as an empty
            // array. The command callback needs at least 3 bytes: byte 0 equal to 1 reports code
            // 3, equal to 2 reports code 4, and byte 2 is passed as the value in both cases.
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ControlType.SET_RVDP_GATE_DOOR_RESP, IOCTRLResultData)
            //门锁开
            if (IOCTRLResultData.size >= 3) {
                when (IOCTRLResultData[0]) {
                    1.toByte() -> p2pDev!!.notifyOnCommandRecieved(3, IOCTRLResultData[2].toInt())
                    2.toByte() -> p2pDev!!.notifyOnCommandRecieved(4, IOCTRLResultData[2].toInt())
                    else -> {
                    }
                }
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_RVDP_MELODY_VOLUME_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.SET_RVDP_MELODY_TRACK_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.GET_VIDEO_PARAMETER_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_VIDEO_BRIGHTNESS_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.LIST_WIFI_AP_RESP) {
            if (ioHead.dataSize >= 4) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_WIFI_RESP) {
            if (ioHead.dataSize >= 4) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_DETECT_MODE_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE || ioHead.ioCtrlType == ControlType.GET_DEVICE_CUSTOM_INFO_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ControlType.GET_DEVICE_CUSTOM_INFO_RESP, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_MOTION_DETECT_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_MOTION_SENSITIVITY_RESP) {
            if (ioHead.dataSize >= 2) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_EMAIL_RESP) {
            // This type needs at least 264 payload bytes, the largest fixed minimum in this
            // handler.
            if (ioHead.dataSize >= 264) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.FORMAT_EXT_STORAGE_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.SEND_FIRMWARE_IMAGE_STATUS_RESP) {
            if (ioHead.dataSize >= 40) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.UPGRADE_FIRMWARE_RESP) {
            println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + ioHead.dataSize)
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_DEVINFO_RESP) {
            // Needs 56 bytes. It replaces p2pDev.stDevInfo, passes the model string to
            // mParam.parseModel, and sets the manual-record flag when total is above zero.
            if (ioHead.dataSize >= 56) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.stDevInfo = Ex_IOCTRLDeviceInfoResp()
                p2pDev!!.stDevInfo.setData(IOCTRLResultData, 0)
                p2pDev!!.strModelOfDevInfo = p2pDev!!.stDevInfo.model
                p2pDev!!.mParam.parseModel(p2pDev!!.strModelOfDevInfo)
                if (p2pDev!!.stDevInfo.total > 0) p2pDev!!.m_bManuRecStatus = true else p2pDev!!.m_bManuRecStatus = false
                val fw_version = p2pDev!!.stDevInfo.fwVersion
                var fw_verNum = fw_version.replace(".", "")
                if (fw_verNum.length == 4) { //固件版本号出现4位的时候，在最后一位前补0
                    fw_verNum = fw_verNum.substring(0, 3) + "0" + fw_verNum.substring(3, 4)
                }
                if (Integer.parseInt(fw_verNum) >= 10500) {
                    p2pDev!!.b_new_firmware = true
                } else {
                    p2pDev!!.b_new_firmware = false
                }
                // If the on/off step of the fetch chain already created deviceInfo, this appends
                // the device data to it. The update happens before forwarding, so listeners see
                // the completed object.
                if (p2pDev!!.deviceInfo == null) p2pDev!!.deviceInfo = DeviceInfo(p2pDev!!.stDevInfo) else p2pDev!!.deviceInfo!!.appendDeviceInfo(p2pDev!!.stDevInfo)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.LIST_EVENT_RESP) {
            // Needs at least 12 bytes. The check for zero or less is covered by that bound.
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 12) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            val av_ostr = "LISTEVENT RESP DataSize=" + IOCTRLResultData.size
            println(av_ostr)
        } else if (ioHead.ioCtrlType == ControlType.REMOVE_EVENT_LIST_RESP) {
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 12) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.REMOVE_EVENT_RESP) {
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 12) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.EVENT_NOTIFY) {
            // Event notifications need at least 24 payload bytes.
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 24) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.PLAYBACK_CONTROL_RESP) {
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 12) {
                return
            }
            // Parses the playback response in place at offset 16 and branches on its command
            // value.
            val playRecordResp = Ex_IOCTRLPlayRecordResp(pIOData, 16)
            val cmd = playRecordResp.cmd
            Log.d(TAG, this.toString() + ", AUTH_AV_IO_Proto.IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP@" + Integer.toHexString(cmd))
            // Command 16 clears the end flag and creates and starts a download thread sized by
            // fileSize. It only does so when no thread exists, so a repeated 16 does not start a
            // second one.
            if (cmd == 16) {
                p2pDev!!.m_bDownloadEnd = false
                if (p2pDev!!.m_threadDownload == null) {
                    p2pDev!!.newThreadDownload(playRecordResp.fileSize)
                    p2pDev!!.m_threadDownload.start()
                }
            } else if (cmd == 20) {
                p2pDev!!.m_bDownloadEnd = true
                if (p2pDev!!.videoSubName == ".mp4") {
                    return
                }
                p2pDev!!.manuel_stopDownload(false)
            } else if (cmd == 19) {
                Log.e(TAG, "IOCTRL_RECORD_DOWNLOAD_CANCEL")
            } else if (cmd == 0) {
                // For ".mp4" downloads, command 0 starts the thread the way 16 does, and command 4
                // marks the end.
                if (p2pDev!!.videoSubName == ".mp4") {
                    p2pDev!!.m_bDownloadEnd = false
                    if (p2pDev!!.m_threadDownload == null) {
                        p2pDev!!.newThreadDownload(playRecordResp.fileSize)
                        p2pDev!!.m_threadDownload.start()
                    }
                }
            } else if (cmd == 4) {
                if (p2pDev!!.videoSubName == ".mp4") {
                    p2pDev!!.m_bDownloadEnd = true
                }
            }
            // Because ".mp4" with command 20 has already returned, this condition only holds back
            // ".mp4" responses with command 15. Every other command is forwarded.
            if (!(p2pDev!!.videoSubName == ".mp4" && (cmd == 20 || cmd == 15))) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_ON_OFF_VALUE_RESP) {
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 8) {
                return
            }
            // Copies six switches from the payload into p2pDev before anything else, so both paths
            // below see the new values.
            val onoff = Ex_IOCTRLOnOffValue(pIOData, 16)
            p2pDev!!.m_bEmailAlert = onoff.isEmailAlert
            p2pDev!!.m_bEventNotify = onoff.isEventNotify
            p2pDev!!.m_bAutoDelRec = onoff.isAutoDelRec
            p2pDev!!.m_bSoftAP = onoff.isSoftAP
            p2pDev!!.m_bWifiCtrl = onoff.isWiFiCtrl
            p2pDev!!.m_bEmailWithJPEG = onoff.isEmailWithJPEG
            // In the fetch chain, this builds a fresh DeviceInfo from the on/off values, replacing
            // any earlier one, and requests device info. Listeners are not told now; they are told
            // when GET_DEVINFO_RESP arrives.
            if (fetchOnOffValueAndDeviceInfo) {
                // handle DeviceInfo
                fetchOnOffValueAndDeviceInfo = false
                val onoffValue = Ex_IOCTRLOnOffValue(pIOData, 16)
                p2pDev!!.deviceInfo = DeviceInfo(onoffValue)

                internalFetchDeviceInfo()
            } else {
                // Outside the chain, listeners get null and must read the switches from p2pDev's
                // fields.
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, null)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_APNS_SERVER_PUSH_RESP) {
            if (ioHead.dataSize >= 1) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.AUTH_ADMIN_PASSWORD_RESP) {
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 8) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.GET_TIMEZONE_RESP) {
            if (ioHead.dataSize >= 16) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_RVDP_SWITCH_STATUS_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_ONET_DEVINFO_RESP) {
            val ss = "P2PDev IOCTRL_TYPE_GET_ONET_DEVINFO_RESP updateRecvIOCtrl datasize=" + ioHead.dataSize
            println(ss)
            // Needs 32 bytes. The raw forward happens first, and a user_active value of 3 or more
            // also fires command callback 5 with value 0.
            if (ioHead.dataSize <= 0 || ioHead.dataSize < 32) {
                return
            }
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            val devInfo = Ex_IOCTRLGetOnetDevInfoResp(IOCTRLResultData, 0)
            if (devInfo.user_active >= 3) {
                p2pDev!!.notifyOnCommandRecieved(5, 0)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_MOTION_MASK_RESP) {
            if (ioHead.dataSize >= 16) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_MOTION_MASK_RESP) {
            if (ioHead.dataSize >= 16) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_TIMESTAMP_SWITCH_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_TIMESTAMP_SWITCH_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }

            //********************************************设备配对********************************************
        } else if (ioHead.ioCtrlType == ControlType.SET_RF_PAIRING_RESP || ioHead.ioCtrlType == ControlType.SET_RF_ADD_DEVICE_RESP || ioHead.ioCtrlType == ControlType.GET_RF_DEVICE_LIST_RESP) {
            if (ioHead.dataSize > 0) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.SET_ARM_RESP || ioHead.ioCtrlType == ControlType.GET_ARM_RESP) {
            // Needs 44 bytes. bArmedReceived is set before listeners are called, so they already
            // see it as true.
            if (ioHead.dataSize >= 44) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                val armSetting = Ex_IOCTRL_ArmSetting(IOCTRLResultData)
                p2pDev!!.bArmedReceived = true
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if (ioHead.ioCtrlType == ControlType.GET_AUDIO_SETTING_RESP) {
            if (ioHead.dataSize >= 16) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
            /********************************************继电器********************************************/
        } else if (ioHead.ioCtrlType == ControlType.GET_RVDP_EXTERN_RELAY_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
            /********************************************WiFi********************************************/
        } else if (ioHead.ioCtrlType == ControlType.GET_WIFI_EXTERN_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            /********************************************云********************************************/
        } else if (ioHead.ioCtrlType == ControlType.GET_CLOUD_LIMIT_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            // The copy happens before the size check, but a payload under 8 bytes is still dropped
            // without a forward.
            if (IOCTRLResultData.size < 8) return
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.GET_CLOUD_PARM_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)

            /********************************************GPIO********************************************/
        } else if (ioHead.ioCtrlType == ControlType.EXTERN_GPIO_CTRL_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
            /********************************************门铃********************************************/
        } else if (ioHead.ioCtrlType == ControlType.GET_RVDP_DOOR_BELL_RESP || ioHead.ioCtrlType == ControlType.SET_RVDP_DOOR_BELL_RESP) {
            // No minimum size applies, so an empty door-bell payload is forwarded as an empty
            // array.
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            /********************************************WiFi********************************************/
        } else if (ioHead.ioCtrlType == ControlType.SET_WIFI_EXTERN_RESP) {
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        } else if (ioHead.ioCtrlType == ControlType.GET_LIGHTING_SETTING_RESP) {
            if (ioHead.dataSize > 0) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
            /********************************************内置报警********************************************/
        } else if (ioHead.ioCtrlType == ControlType.SIREN_GET_STATUS_RESP) {
            if (ioHead.dataSize >= 8) {
                val IOCTRLResultData = ByteArray(ioHead.dataSize)
                System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
                p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
            }
        } else if ((ioHead.ioCtrlType == 517 || ioHead.ioCtrlType == 523
                        || ioHead.ioCtrlType == 521
                        || ioHead.ioCtrlType == 519) && ioHead.dataSize >= 8) {
            // These four numeric types share one branch and need 8 bytes. Unlike the other
            // branches, the size test sits in the branch condition itself.
            val IOCTRLResultData = ByteArray(ioHead.dataSize)
            System.arraycopy(pIOData, 16, IOCTRLResultData, 0, ioHead.dataSize)
            p2pDev!!.updateRecvIOCtrl(ioHead.ioCtrlType, IOCTRLResultData)
        }
    }

    /**
     * Sends door index 1. The password goes in as the door payload, cut to 16 bytes.
     */
    override fun openDoorLock1(adminPassword: String): Int {
        return openDoorLock(1, adminPassword)
    }

    /**
     * Same as openDoorLock1, but with index 2 in byte 0.
     */
    override fun openDoorLock2(adminPassword: String): Int {
        return openDoorLock(2, adminPassword)
    }


    /**
     * Passwords are UTF-8 encoded. A shorter one is padded with zeros, and one of exactly 32 bytes
     * or more fills its whole slot with no trailing zero.
     */
    override fun setAdminPassword(oldPwd: String, newPwd: String): Int {
        val data = ByteArray(64)
        Arrays.fill(data, 0.toByte())

        val bOldPsw = oldPwd.toByteArray()
        // Each password is copied up to 32 bytes. The old one goes at offset 0 and the new one
        // at offset 32 of the 64-byte buffer.
        System.arraycopy(bOldPsw, 0, data, 0, minOf(bOldPsw.size, 32))

        val bNewPsw = newPwd.toByteArray()
        System.arraycopy(bNewPsw, 0, data, 32, minOf(bNewPsw.size, 32))
        return p2pDev!!.sendIOCtrl_outer(ControlType.SET_ADMIN_PASSWORD_REQ, data, data.size)
    }

    override fun startAudio(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_START, data, data.size)
    }

    /**
     * Uses the same three-argument constructor as startVideo(streamType, quality), with camera 0,
     * stream type 2 and quality 0. stopGetOnePicture stops the current camera instead, which is a
     * different camera whenever the current index is not 0.
     */
    override fun startGetOnePicture(): Int {
        val data = Ex_IOCTRLAVStream(0, 2, 0).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_START, data, data.size)
    }

    /**
     * Starts on the given camera, while stopIntercom stops whichever camera is current at that
     * moment.
     */
    override fun startIntercom(camIndex: Int): Int {
        val data = Ex_IOCTRLAVStream(camIndex).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.SPEAKER_START, data, data.size)
    }
    /**
     * Passes audio as 1 or 0 to startAV along with the VGA flag. It always returns 0 and does not
     * report how startAV went.
     */
    override fun startLiveViewStream(camIndex: Int, isMsgMode: Boolean, isVGA: Boolean, isAudioOn: Boolean): Int {
        p2pDev!!.startAV(1, 0, camIndex, 0, if (isAudioOn) 1 else 0, isVGA)
        return 0
    }
    override fun startVideo(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_START, data, data.size)
    }

    override fun stopAudio(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_STOP, data, data.size)
    }

    /**
     * A DOWNLOAD_CANCEL goes out only when deleteOnServer is true. Otherwise nothing is sent and 0
     * is returned.
     */
    override fun stopDownload(deleteOnServer: Boolean): Int {
        var result = 0
        if (deleteOnServer) {
            result = p2pDev!!.sendIOCtrl_download(Record.DOWNLOAD_CANCEL)
        }
        return result
    }

    override fun stopGetOnePicture(): Int {
        return stopVideo()
    }

    override fun stopIntercom(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.SPEAKER_STOP, data, data.size)
    }

    /**
     * Always returns 0, whatever stopAV does.
     */
    override fun stopLiveViewStream(): Int {
        p2pDev!!.stopAV()
        return 0
    }

    override fun stopVideo(): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_STOP, data, data.size)
    }

    override fun syncDateTime(): Int {
        // Epoch milliseconds do not depend on the calendar's time zone. Dividing by 1000 drops the
        // remainder, so 12,345,678 ms becomes 12,345 s, which is then encoded little-endian.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("gmt")).timeInMillis / 1000
        val bData = Packet.longToByteArray_Little(utc)
        return p2pDev!!.sendIOCtrl_outer(ControlType.PUSH_APP_UTC_TIME, bData, bData.size)
    }

    /**
     * No resources are held here. Subclasses that hold some can override this.
     */
    override fun releaseResources() {
    }

    override fun startVideo(streamType: Int, quality: Int): Int {
        val idx = p2pDev!!.m_nCurCamIndex
        val data = Ex_IOCTRLAVStream(idx, streamType, quality).bytes
        return p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_START, data, data.size)
    }

    override fun myDoConnectBeforeCheck() {}
    override fun myDoConnectAfterConnected() {}

    /**
     * These Optex operations return -1 in this class, so only an overriding subclass performs
     * them.
     */
    override fun deleteOptexDIDevice(index: Int): Int {
        return -1
    }

    override fun setOptexDIName(index: Int, name: String): Int {
        return -1
    }

    override fun fetchOptexDoorChimeInfo(): Int {
        return -1
    }

    override fun setOptexDoorChimeRingtone(index: Int): Int {
        return -1
    }

    override fun startOptexDIPairing(): Int {
        return -1
    }


    /**
     * TAG labels the log lines. The two lengths define openDoorLock's layout: up to 16 password
     * bytes placed at offset 8 of a 24-byte buffer.
     */
    companion object {
        protected val TAG = "P2PDevBaseOpt"
        protected val INT_PSW_MAX_LENTH = 16
        protected val INT_PSW_TRAN_LENTH = 24
    }
}
