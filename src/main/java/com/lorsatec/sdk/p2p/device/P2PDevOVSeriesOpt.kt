/*
 * Handles one series of P2P doorbell and camera devices on top of P2PDevBaseOpt. It answers the
 * device's challenge-response login with AES-128, sends control requests, and decodes the replies
 * that arrive in myDoIOCtrl, passing most of them on through updateRecvIOCtrl or
 * notifyOnCommandRecieved. Video and audio start or stop requests are sent at once and then posted
 * to a private HandlerThread. There a retry timer resends the request until a matching response
 * flag is set. Event-list replies are gathered across several hour-by-hour requests into one
 * buffer before they are delivered. A door-open request is first checked through an admin-password
 * exchange.
 */
package com.lorsatec.sdk.p2p.device

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.decoder.util.AESCodec
import com.lorsatec.sdk.general.CountDownTimer
import com.lorsatec.sdk.p2p.device.auth.AuthType
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead
import com.lorsatec.sdk.p2p.device.extend.Ex_AuthHead
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp
import com.lorsatec.sdk.p2p.device.io.ControlType
import com.lorsatec.sdk.p2p.device.io.DeviceInfo
import com.lorsatec.sdk.p2p.device.io.OptexDeleteDIDevice
import com.lorsatec.sdk.p2p.device.io.OptexDoorChimeInfo
import com.lorsatec.sdk.p2p.device.io.OptexRfPairing
import com.lorsatec.sdk.p2p.device.io.OptexSetDCTrack
import com.lorsatec.sdk.p2p.device.io.OptexSetDIName
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone

/**
 * Holds per-connection state for one P2PDev: the video and audio response flags, their retry
 * timers, the event-list buffer and the door-open check. It starts its own handler thread as soon
 * as it is built.
 */
class P2PDevOVSeriesOpt(
        p2pDev: P2PDev
) : P2PDevBaseOpt(p2pDev) {

    companion object {
        protected val TAG: String = "P2PDevOVSeriesOpt"
    }

    /**
     * Uptime in ms of the last stopVideo call. A new video start is held back or refused until one
     * second has passed since this time.
     */
    protected var lastVideoStopTime: Long = 0

    /**
     * The time window in epoch ms that the current event-list search still covers. fetchEventList
     * sets it, and the LIST_EVENT_RESP handling moves the end back one hour at a time.
     */
    private var eventlistStartTime: Long = 0
    private var eventlistEndTime: Long = 0
    /**
     * Gathers event records across responses: a 12-byte header taken from the first reply,
     * followed by 12-byte records. It is reset to empty each time a result is delivered.
     */
    private var eventlistData: ByteArray = byteArrayOf()

    /**
     * Set by openDoorLock1/2 so that the next SET_ADMIN_PASSWORD_RESP is handled as a password
     * check for opening a door, and not as a password change.
     */
    private var verifyAdminPasswordForDoorOpen = false
    /**
     * Which door the pending check is for. A value of 1 selects DOOR_OPEN_REQ, and any other value
     * selects DOOR_OPEN_WITHOUT_POWER_REQ.
     */
    private var openDoorLockIndex: Int = 0
    /**
     * Uptime in ms when the app was last seen in the foreground, or when the last background
     * disconnect was triggered.
     */
    private var backgroundStartTime: Long = SystemClock.uptimeMillis()

    /**
     * The video start/stop flags are written by the public calls and by myDoIOCtrl, and read in
     * the timer ticks on the handler thread, so they are volatile. Each call sets the flag of its
     * own request false and the opposite one true. The opposite command therefore makes a pending
     * retry condition fail.
     */
    @Volatile
    protected var videoStartResp = false
    @Volatile
    protected var videoStopResp = false
    /**
     * Created only on the handler thread by LooperHandler. A null value means no retry is running
     * for that request.
     */
    protected var videoStartRetryTimer: CountDownTimer? = null
    protected var videoStopRetryTimer: CountDownTimer? = null

    @Volatile
    protected var audioStartResp = false
    @Volatile
    protected var audioStopResp = false
    protected var audioStartRetryTimer: CountDownTimer? = null
    protected var audioStopRetryTimer: CountDownTimer? = null


    /**
     * Handler bound to handlerThread's looper. All retry timers are created and cancelled through
     * the messages it receives.
     */
    protected var handler: Handler? = null

    /**
     * Thread that runs LooperHandler. The init block starts it, so it is running before any start
     * or stop call posts a message.
     */
    internal var handlerThread = HandlerThread("HandlerThread")

    /**
     * The looper must exist before any method posts to handler. Every handler!! call depends on
     * this step.
     */
    init {
        initHandlerLooper()
    }


    /**
     * Returns a new array with array1 followed by array2. For example, a 12-byte and a 12-byte
     * input give 24 bytes. Neither input is changed, so each append copies the whole buffer so
     * far.
     */
    private fun combinedByteArrays(array1: ByteArray, array2: ByteArray): ByteArray {
        val combinedArray = ByteArray(array1.size + array2.size)
        System.arraycopy(array1, 0, combinedArray, 0, array1.size)
        System.arraycopy(array2, 0, combinedArray, array1.size, array2.size)
        return combinedArray
    }

    /**
     * start() must come before .looper, because the looper is only ready once the thread is
     * running.
     */
    private fun initHandlerLooper() {
        handlerThread.start()
        handler = LooperHandler(handlerThread.looper)
    }


    /**
     * Sends VIDEO_START with the stream request, then hands the same payload to the handler so
     * that a retry timer can resend it.
     */
    private fun internalStartVideo(obj: ByteArray): Int {
        // Start is now awaited, and stop is marked as answered. Both are needed for the retry
        // condition !videoStartResp && videoStopResp to hold.
        videoStartResp = false
        videoStopResp = true
        // Enforces at least 1000 ms between a stop and the next start. If stopVideo ran 300 ms
        // ago, this call blocks the caller for 700 ms before sending.
        val deltaTime = SystemClock.uptimeMillis() - this.lastVideoStopTime
        if (deltaTime < 1 * 1000) {
            try {
                Thread.sleep(1 * 1000 - deltaTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        // The first attempt is sent on the caller's thread. Only the resends come from the timer.
        val result = p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_START, obj, obj.size)

        // msg.obj carries the exact bytes sent, which the timer captures for its resends.
        val msg = handler!!.obtainMessage()
        msg.what = ControlType.VIDEO_START
        msg.obj = obj
        handler!!.sendMessage(msg)

        return result
    }

    /**
     * Sends an empty-payload door-open request. Index 1 opens with DOOR_OPEN_REQ, and any other
     * index uses DOOR_OPEN_WITHOUT_POWER_REQ.
     */
    private fun openDoorLock(openDoorLockIndex: Int): Int {
        val testArray: ByteArray = byteArrayOf()
        val ctrlType = if (openDoorLockIndex == 1) ControlType.DOOR_OPEN_REQ
        else ControlType.DOOR_OPEN_WITHOUT_POWER_REQ
        return p2pDev!!.sendIOCtrl_outer(ctrlType, testArray, testArray.size)
    }


    /**
     * The four receive* methods post a response code to the handler thread. The retry timer is
     * then cancelled on the thread that created it, in order with the start and stop messages.
     */
    private fun receiveAudioStartResponse() {
        val msg = handler!!.obtainMessage()
        msg.what = ControlType.AUDIO_START_RESP
        handler!!.sendMessage(msg)
    }

    private fun receiveAudioStopResponse() {
        val msg = handler!!.obtainMessage()
        msg.what = ControlType.AUDIO_STOP_RESP
        handler!!.sendMessage(msg)
    }

    private fun receiveVideoStartResponse() {
        val msg = handler!!.obtainMessage()
        msg.what = ControlType.VIDEO_START_RESP
        handler!!.sendMessage(msg)
    }

    private fun receiveVideoStopResponse() {
        val msg = handler!!.obtainMessage()
        msg.what = ControlType.VIDEO_STOP_RESP
        handler!!.sendMessage(msg)
    }

    /**
     * Sends APP_LINK_REQ with no payload. It is called only after a successful login.
     */
    private fun setAppLinkReq(): Int {
        val data = byteArrayOf()
        return p2pDev!!.sendIOCtrl_outer(ControlType.APP_LINK_REQ, data, data.size)
    }


    /**
     * Called before each connection check. While the app stays in the background, the time since
     * backgroundStartTime is measured. Once it reaches disconnectTimeInSec seconds (for example 60
     * s gives 60000 ms), the connection is stopped. The timer is reset so the stop is not issued
     * again until another full period has passed.
     */
    override fun myDoConnectBeforeCheck() {
        if (!p2pDev!!.isAppOnForeground()) {
            val uptimeMillis = SystemClock.uptimeMillis()
            // Background timing
            val backgroundTime = Math.abs(uptimeMillis - backgroundStartTime)
            // backgroundStartTime is reset first, so checks made while stopConn runs do not start
            // a second stop.
            if (backgroundTime >= p2pDev!!.disconnectTimeInSec * 1000) {
                backgroundStartTime = SystemClock.uptimeMillis()
                // stopConn(true) runs on a new thread, so this check returns without waiting for
                // the disconnect.
                val runnable = object : Runnable {
                    override fun run() {
                        p2pDev!!.stopConn(true)
                    }
                }
                val p1 = Thread(runnable)
                p1.start() // Call the overridden run() method.
            }
        } else {
            // In the foreground, the background period restarts from now, so only continuous
            // background time counts.
            backgroundStartTime = SystemClock.uptimeMillis()
        }
    }

    /**
     * Once the transport is up, the device login starts with an auth request. The device answers
     * through myDoAuth.
     */
    override fun myDoConnectAfterConnected() {
        p2pDev!!.sendAuthRequest_outer()
    }

    /**
     * Handles the three login steps, chosen by the auth type in Ex_AuthHead. On REQ it answers the
     * challenge. On OK it derives the session key and starts the session. On FAILED it records the
     * failure. In every path, the key is the UTF-8 bytes of view_pwd.
     */
    override fun myDoAuth(authType: Int, pIOData: ByteArray) {
        val authHead = Ex_AuthHead()
        authHead.setData(pIOData)
        Log.v(TAG, "myDoAuth, AuthType = ${authHead.getAuthType()}")

        when (authHead.getAuthType()) {
            // The challenge is the 16 bytes at offset 16. Shorter messages are dropped without a
            // reply.
            AuthType.AUTH_TYPE_REQ -> {
                if (pIOData.size < 32) {
                    return
                }
                val pIn = ByteArray(32)
                val pKey = p2pDev!!.view_pwd.toByteArray(Charsets.UTF_8)
                val pRan = ByteArray(16 + 4)
                Arrays.fill(pIn, 0.toByte())
                // pRan is 20 bytes long, but only its first 16 bytes are filled and given to the
                // cipher as input length 16.
                System.arraycopy(pIOData, 16, pRan, 0, 16)

                // The response is sent only when AES_Encrypt returns a positive value, and only
                // the first 16 bytes of pIn are sent.
                if (AESCodec.AES_Encrypt(128, pRan, 16, pKey, pKey.size, pIn) > 0) {
                    p2pDev!!.sendAuthCtrl_outer(AuthType.AUTH_TYPE_RESP, pIn, 16)
                }
            }
            // Decrypts the 16 bytes at offset 16 directly into p2pDev.m_bytSessionKey. Nothing
            // below runs unless both length checks pass and decryption returns a positive value.
            AuthType.AUTH_TYPE_OK -> {
                if (authHead.getDataSize() >= 16 && pIOData.size >= 32) {
                    val pKey = p2pDev!!.view_pwd.toByteArray(Charsets.UTF_8)
                    val pIn = ByteArray(16 + 4)
                    System.arraycopy(pIOData, 16, pIn, 0, 16)
                    // The flags and m_nConnInfo 5009 are set before the follow-up requests, so the
                    // session counts as ready when they are sent.
                    if (AESCodec.AES_Decrypt(128, pIn, 16, pKey, pKey.size, p2pDev!!.m_bytSessionKey) > 0) {
                        p2pDev!!.m_bSessionKeyOk = true
                        p2pDev!!.m_nConnInfo = 5009
                        p2pDev!!.m_bAuthRespFromDev = true
                        // Send APP link data
                        setAppLinkReq()
                        // Spaces the app-link request and the device-info request 30 ms apart on
                        // this thread. An interrupt only cuts the wait short.
                        try {
                            Thread.sleep(30)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                        // Update device information
                        fetchDeviceInfo()

                        // Event notification
                        p2pDev!!.updateAVListenerInfo(5009, p2pDev!!.m_handleSession, 0)
                    }
                }
            }
            // m_bAuthRespFromDev is set on failure as well, so code waiting for any login answer
            // stops waiting.
            AuthType.AUTH_TYPE_FAILED -> {
                // Authentication failed
                p2pDev!!.m_nConnInfo = 5004
                // Event notification
                p2pDev!!.updateAVListenerInfo(5004, p2pDev!!.m_handleSession, 0)
                p2pDev!!.m_bAuthRespFromDev = true
            }
        }
    }

    /**
     * Decodes one control message: a 16-byte AVIOCtrlHead followed by dataSize payload bytes. Only
     * the payload copy, data, is passed on. Types not listed in the when are ignored.
     */
    override fun myDoIOCtrl(iType: Int, pIOData: ByteArray) {
        val avIOCtrlHead = AVIOCtrlHead()
        avIOCtrlHead.setData(pIOData, 0)
        Log.v("hsc", "myDoIOCtrl = ${avIOCtrlHead.getIOCtrlType()}")

        val dataSize = avIOCtrlHead.getDataSize()
        // Rejects a negative size, a buffer shorter than the header, or a size larger than the
        // bytes present. For example, a 40-byte message claiming 30 bytes of data fails because 40
        // - 16 = 24.
        if (dataSize < 0 || pIOData.size < 16 || pIOData.size - 16 < dataSize) {
            return
        }
        val data = ByteArray(dataSize)
        System.arraycopy(pIOData, 16, data, 0, dataSize)

        when (avIOCtrlHead.getIOCtrlType()) {
            ControlType.SET_PASSWORD_RESP -> {
                if (avIOCtrlHead.getDataSize() >= 8) {
                    p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
                }
            }
            // The same response type serves two purposes, chosen by
            // verifyAdminPasswordForDoorOpen. Payloads under 8 bytes are ignored in both cases.
            ControlType.SET_ADMIN_PASSWORD_RESP -> {
                if (avIOCtrlHead.getDataSize() >= 8) {
                    // The flag is cleared before acting, so only one response is treated as a
                    // door-open check per openDoorLock call.
                    if (this.verifyAdminPasswordForDoorOpen) {
                        this.verifyAdminPasswordForDoorOpen = false

                        // Event 3 is reported for door 1 and event 4 for the other door. The code
                        // is 0 when the password matched and the door request was sent, and -2
                        // otherwise.
                        var eEvent = if (this.openDoorLockIndex == 1) 3
                        else 4
                        if (data[0] == 0x00.toByte()) { // correct
                            this.openDoorLock(this.openDoorLockIndex)
                            p2pDev!!.notifyOnCommandRecieved(eEvent, 0)
                        } else {
                            p2pDev!!.notifyOnCommandRecieved(eEvent, -2)
                        }
                    } else {
                        // For an ordinary password change, the raw payload is passed on, and event
                        // 6 is reported with 0 for 0x00, -2 for 0x01 and -1 for any other byte.
                        p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)

                        when (data[0].toInt()) {
                            0x00 -> { // correct
                                p2pDev!!.notifyOnCommandRecieved(6, 0)
                            }

                            0x01 -> { // incorrect
                                p2pDev!!.notifyOnCommandRecieved(6, -2)
                            }

                            else -> {
                                p2pDev!!.notifyOnCommandRecieved(6, -1)
                            }
                        }
                    }
                }
            }
            // Needs at least 56 payload bytes. The parsed fields are stored on p2pDev before
            // updateRecvIOCtrl is called. m_bManuRecStatus is true only when the reported total is
            // above 0.
            ControlType.GET_DEVINFO_RESP -> {
                if (avIOCtrlHead.getDataSize() >= 56) {
                    Log.d("JswTest", "DeviceInfo size=${avIOCtrlHead.getDataSize()}")
                    val devInfoResp = Ex_IOCTRLZenreLinDeviceInfoResp()
                    devInfoResp.setData(data, 0)
                    p2pDev!!.strModelOfDevInfo = devInfoResp.getModel()
                    p2pDev!!.mParam.parseModel("OV788") // here return always OV788
                    p2pDev!!.m_bManuRecStatus = (devInfoResp.getTotal() > 0)
                    p2pDev!!.batteryMode = devInfoResp.getBatteryMode()
                    p2pDev!!.deviceType = devInfoResp.getDeviceType()
                    p2pDev!!.customerName = devInfoResp.getCustomerName()
                    p2pDev!!.frameHeight = devInfoResp.getHeight().toInt()
                    p2pDev!!.frameWidth = devInfoResp.getWidth().toInt()
                    p2pDev!!.frameRate = devInfoResp.getFramerate().toInt()
                    p2pDev!!.fwVersionInt = devInfoResp.getFWVersionInt()
                    p2pDev!!.mcuVersionInt = devInfoResp.getMcuVersionInt()
                    p2pDev!!.lowerMac = devInfoResp.getLowerMac()
                    p2pDev!!.remainingCapacity = devInfoResp.getFree()

                    p2pDev!!.deviceInfo = DeviceInfo(devInfoResp)

                    p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
                }
            }
            // Builds one result from possibly many replies. Each reply holds a 12-byte header
            // (byte 9 marks the end, byte 10 is the record count) followed by 12-byte records.
            // Records within the search window are appended to eventlistData. When the device
            // marks the end, the result is either delivered or the search moves one hour earlier.
            ControlType.LIST_EVENT_RESP -> {
                Log.d("JswTest", "IOCTRL_TYPE_LISTEVENT_RESP")
                if (avIOCtrlHead.getDataSize() > 0 && avIOCtrlHead.getDataSize() >= 12) {
                    // Only the first reply of a search supplies the header. Its counters at bytes
                    // 8 and 10 are cleared so that they count only the records kept here.
                    if (eventlistData.isEmpty()) {
                        val data01Size = 12
                        val data01 = ByteArray(data01Size)
                        System.arraycopy(data, 0, data01, 0, data01.size)
                        eventlistData = combinedByteArrays(eventlistData, data01)
                        eventlistData[8] = 0
                        eventlistData[10] = 0
                    }
                    // The record count is a signed byte, and the loop also stops early if the
                    // records would run past the payload.
                    val nTotal = data[10]
                    if (nTotal != 0.toByte()) {
                        val data02 = ByteArray(data.size - 12)
                        System.arraycopy(data, 12, data02, 0, data02.size)

                        for (i in 0 until nTotal) {
                            if (12 * i + 12 > data02.size) {
                                break
                            }
                            val bytes = ByteArray(8)
                            // Only the first 8 bytes of each 12-byte record are parsed as the
                            // time. The full 12 bytes are kept if the record matches.
                            System.arraycopy(data02, 12 * i, bytes, 0, bytes.size)
                            val timedata = Ex_DayTime_t(bytes)
                            timedata.month = (timedata.month - 1).toByte() //struct TM is (0-11)==(Jan-Dec)
                            val date = Calendar.getInstance(TimeZone.getDefault())
                            date.set(timedata.year.toInt(), timedata.month.toInt(), timedata.day.toInt())
                            date.set(Calendar.HOUR_OF_DAY, timedata.hour.toInt())
                            date.set(Calendar.MINUTE, timedata.minute.toInt())
                            date.set(Calendar.SECOND, timedata.second.toInt())

                            Log.v("hsc", "sdcard = ${timedata.year}/${timedata.month}/${timedata.day} ${timedata.hour}:${timedata.minute}:${timedata.second}")
                            // Compares in whole seconds, so the leftover milliseconds of the
                            // Calendar instance and of the window bounds do not matter. An event
                            // at 10:00:00 matches a start of 10:00:00.500.
                            if (eventlistStartTime / 1000 <= date.timeInMillis / 1000 && date.timeInMillis / 1000 <= eventlistEndTime / 1000) {
                                val data03 = ByteArray(12)
                                System.arraycopy(data02, 12 * i, data03, 0, data03.size)
                                eventlistData = combinedByteArrays(eventlistData, data03)
                                // Bytes 8 and 10 form a two-byte counter. When byte 10 is 255,
                                // byte 8 is incremented, and byte 10 then wraps to 0. So the 256th
                                // record gives byte 8 = 1 and byte 10 = 0.
                                if (eventlistData[10] == 255.toByte()) {
                                    eventlistData[8]++
                                }
                                eventlistData[10]++
                            }
                        }
                    }

                    val nIsEnd = data[9]
                    if (nIsEnd == 0x01.toByte()) {
                        // Start and end fall in the same hour when their epoch ms divided by
                        // 3600000 are equal. The search has then reached its first hour, so the
                        // buffer is delivered with the end flag set and cleared.
                        if (eventlistStartTime / (60 * 60 * 1000) == eventlistEndTime / (60 * 60 * 1000)) {    //in last hour
                            eventlistData[9] = 0x01.toByte()
                            p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), eventlistData)
                            eventlistData = byteArrayOf()
                        } else {
                            // More than 1200 bytes means the 12-byte header plus at least 100
                            // records, since 12 + 12 × 99 = 1200. A partial result is then
                            // delivered with the end flag 0, and no new request is sent from here.
                            if (eventlistData.size > 1200) {
                                eventlistData[9] = 0x00.toByte()
                                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), eventlistData)
                                eventlistData = byteArrayOf()
                            } else {
                                // Moves the end to 1 ms before the start of its hour. For an end
                                // of 10:25:00.000, the remainder is 1500000, so 1500001 is
                                // subtracted, giving 09:59:59.999. The next request then covers
                                // the previous hour.
                                eventlistEndTime -= (eventlistEndTime % (60 * 60 * 1000) + 1)
                                fetchEventList(0, eventlistStartTime, eventlistEndTime, 0)       //Search per hour
                            }
                        }
                    }


                }
            }
            // Payloads shorter than 12 bytes are dropped. The same pattern with 8 bytes applies to
            // AUTH_ADMIN_PASSWORD_RESP below.
            ControlType.REMOVE_EVENT_RESP -> {
                if (avIOCtrlHead.getDataSize() <= 0 || avIOCtrlHead.getDataSize() < 12) {
                    return
                }
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.AUTH_ADMIN_PASSWORD_RESP -> {
                if (avIOCtrlHead.getDataSize() <= 0 || avIOCtrlHead.getDataSize() < 8) {
                    return
                }
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            // A download reply removes the pending downloadTimeout callback from p2pDev's handler
            // before the data is passed on. GET_PICTURE_RESP does the same.
            ControlType.DOWNLOAD_EVENT_RESP -> {
                p2pDev!!.handler!!.removeCallbacks(p2pDev!!.downloadTimeout)
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            // Setting the flag stops any later tick from resending. The posted message also
            // cancels the timer on the handler thread. The three response types below follow the
            // same pattern.
            ControlType.VIDEO_START_RESP -> {
                this.videoStartResp = true
                this.receiveVideoStartResponse()
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.VIDEO_STOP_RESP -> {
                this.videoStopResp = true
                this.receiveVideoStopResponse()
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.AUDIO_START_RESP -> {
                this.audioStartResp = true
                this.receiveAudioStartResponse()
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.AUDIO_STOP_RESP -> {
                this.audioStopResp = true
                this.receiveAudioStopResponse()
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.SPEAKER_START_RESP -> {
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            ControlType.GET_PICTURE_RESP -> {
                p2pDev!!.handler!!.removeCallbacks(p2pDev!!.downloadTimeout)
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            // A busy reply also counts as an answer to the start request, so resends stop. Event 5
            // is reported in addition to the raw data.
            ControlType.VIDEO_BUSY_RESP -> {
                this.videoStartResp = true
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
                p2pDev!!.notifyOnCommandRecieved(5, 0)
            }
            ControlType.AUDIO_BUSY_RESP -> {
                this.audioStartResp = true
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            // Masks to the unsigned value, so a byte of 0xFF gives batteryMode 255 rather than -1.
            ControlType.POWER_TYPE_RESP -> {
                if (data.isNotEmpty()) {
                    p2pDev!!.batteryMode = (data[0].toInt() and 0x000000ff)
                }
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }

            // Rewrites the first byte before passing it on: 0 becomes 0xFE, 0xFF stays as it is,
            // and any other value is lowered by one. For example, 3 becomes 2.
            ControlType.SET_RF433_DOOR_CHIME_TRACK_RESP -> {
                if (data.isNotEmpty()) {
                    Log.v("hsc", "DOOR_CHIME_TRACK_RESP data[0] = ${data[0].toInt()}")
                    when (data[0].toInt() and 0xFF) {
                        0x0 -> {
                            data[0] = 0xFE.toByte()
                        }

                        0xFF -> {
                            // do nothing.
                        }

                        else -> {
                            data[0]--
                        }
                    }
                }

                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
            // Each Optex reply is wrapped in its own parsing type and reported with its own event
            // code from 1001 to 1005, not through updateRecvIOCtrl.
            ControlType.OPTEX_RF_GET_DC_INFO_RESP -> {
                p2pDev!!.notifyOnCommandRecieved(1001, OptexDoorChimeInfo(data))
            }

            ControlType.OPTEX_RF_PAIRING_RESP -> {
                p2pDev!!.notifyOnCommandRecieved(1002, OptexRfPairing(data))
            }

            ControlType.OPTEX_RF_SET_DC_NAME_RESP -> {
                p2pDev!!.notifyOnCommandRecieved(1003, OptexSetDIName(data))
            }

            ControlType.OPTEX_RF_DELETE_DEVICE_RESP -> {
                p2pDev!!.notifyOnCommandRecieved(1004, OptexDeleteDIDevice(data))
            }

            ControlType.OPTEX_RF_SET_DC_TRACK_RESP -> {
                p2pDev!!.notifyOnCommandRecieved(1005, OptexSetDCTrack(data))
            }

            // These types carry no handling of their own. The payload is passed on unchanged.
            ControlType.SPEAKER_STOP_RESP,
            ControlType.GET_EXT_SETTING_RESP,
            ControlType.UPLOAD_FILE_START_RESP,
            ControlType.UPLOAD_FILE_TRANSFER_RESP,
            ControlType.UPLOAD_START_FW_UPGRADE_RESP,
            ControlType.SET_DOORBELL_SETTING_RESP,
            ControlType.SET_RELAY_TIME_RESP -> {
                p2pDev!!.updateRecvIOCtrl(avIOCtrlHead.getIOCtrlType(), data)
            }
        }
    }

    /**
     * Only removes the pending downloadTimeout callback. IsDeleteFile is not used, and the result
     * is always 0.
     */
    override fun stopDownload(IsDeleteFile: Boolean): Int {
        p2pDev!!.handler.removeCallbacks(p2pDev!!.downloadTimeout)
        return 0
    }

    /**
     * isCloud is passed to startAV as 1 or 0. The result of startAV is not checked, and 0 is
     * returned in every case.
     */
    override fun startLiveViewStream(pRecvChannel: Int, playVideo: Boolean, recvAudio: Boolean, isCloud: Boolean): Int {
        p2pDev!!.startAV(1, pRecvChannel, 0, playVideo, recvAudio, if (isCloud) 1 else 0)
        return 0
    }

    override fun fetchDeviceInfo(): Int {
        return internalFetchDeviceInfo()
    }

    /**
     * Both startVideo overloads build an Ex_IOCTRLAVStream for the current camera index and share
     * internalStartVideo, including its one-second wait after a stop.
     */
    override fun startVideo(): Int {
        val req = Ex_IOCTRLAVStream(p2pDev!!.m_nCurCamIndex)
        val obj = req.getBytes()
        return internalStartVideo(obj)
    }

    override fun startVideo(resolution: Int, callAnswer: Int): Int {
        val req = Ex_IOCTRLAVStream(p2pDev!!.m_nCurCamIndex, resolution, callAnswer)
        val obj = req.getBytes()
        return internalStartVideo(obj)
    }

    /**
     * Unlike startVideo, this returns -1 at once, rather than waiting, when less than 1000 ms have
     * passed since the last stop.
     */
    override fun startGetOnePicture(): Int {
        if ((SystemClock.uptimeMillis() - this.lastVideoStopTime) < 1 * 1000) {
            return -1
        }
        return this.startVideo()
    }

    /**
     * Audio follows the video pattern without the one-second wait. The start flag is cleared, the
     * stop flag is set, and the request is sent and then posted so that the handler can retry it.
     */
    override fun startAudio(): Int {
        this.audioStartResp = false
        this.audioStopResp = true
        val req = Ex_IOCTRLAVStream(p2pDev!!.m_nCurCamIndex)
        val obj = req.getBytes()
        val result = p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_START, obj, obj.size)

        val msg = handler!!.obtainMessage()
        msg.what = ControlType.AUDIO_START
        msg.obj = obj
        handler!!.sendMessage(msg)

        return result
    }

    /**
     * The flags are set the opposite way to startAudio, so a pending audio start retry fails its
     * condition on its next tick and cancels itself.
     */
    override fun stopAudio(): Int {
        this.audioStopResp = false
        this.audioStartResp = true
        val req = Ex_IOCTRLAVStream(p2pDev!!.m_nCurCamIndex)
        val obj = req.getBytes()
        val result = p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_STOP, obj, obj.size)

        val msg = handler!!.obtainMessage()
        msg.what = 4
        msg.obj = obj
        handler!!.sendMessage(msg)

        return result
    }

    /**
     * Records the stop time before sending, so the one-second gap in internalStartVideo and
     * startGetOnePicture counts from this call.
     */
    override fun stopVideo(): Int {
        videoStopResp = false
        videoStartResp = true

        lastVideoStopTime = SystemClock.uptimeMillis()
        val req = Ex_IOCTRLAVStream(p2pDev!!.m_nCurCamIndex)
        val obj = req.getBytes()
        val result = p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_STOP, obj, obj.size)

        val msg = handler!!.obtainMessage()
        msg.what = ControlType.VIDEO_STOP
        msg.obj = obj
        handler!!.sendMessage(msg)

        return result
    }

    /**
     * The door is not opened here. Setting the flag turns the coming SET_ADMIN_PASSWORD_RESP into
     * a password check, with the same password passed as both arguments. openDoorLock2 differs
     * only in the index.
     */
    override fun openDoorLock1(adminPassword: String): Int {
        this.verifyAdminPasswordForDoorOpen = true
        this.openDoorLockIndex = 1
        return this.setAdminPassword(adminPassword, adminPassword)
    }

    override fun openDoorLock2(adminPassword: String): Int {
        this.verifyAdminPasswordForDoorOpen = true
        this.openDoorLockIndex = 2
        return this.setAdminPassword(adminPassword, adminPassword)
    }

    /**
     * Sends the local time. Calendar months are 0-based, so 1 is added before encoding.
     */
    override fun syncDateTime(): Int {
        val stampTime = Calendar.getInstance()
        val stamp = Ex_DayTime_t.parseContentZenreLin(stampTime[Calendar.YEAR], stampTime[Calendar.MONTH] + 1, stampTime[Calendar.DAY_OF_MONTH], stampTime[Calendar.HOUR_OF_DAY], stampTime[Calendar.MINUTE], stampTime[Calendar.SECOND])
        return p2pDev!!.sendIOCtrl_outer(ControlType.PUSH_APP_UTC_TIME, stamp, stamp.size)
    }

    override fun manualRecord(): Int {
        val pIOData = ByteArray(4)
        return p2pDev!!.sendIOCtrl_outer(ControlType.RECORD_START, pIOData, 0)
    }

    /**
     * Stores the window that LIST_EVENT_RESP filters against, but only the end time, with its
     * weekday, is sent to the device. For that reason the search runs backwards from the end, one
     * hour at a time.
     */
    override fun fetchEventList(eFileType: Int, startTime: Long, endTime: Long, nEventIndex: Int): Int {
        this.eventlistStartTime = startTime
        this.eventlistEndTime = endTime
        val date = endTime
        val eventTime = Calendar.getInstance(TimeZone.getDefault())
        eventTime.timeInMillis = date
        val reqObj = Ex_DayTime_t.parseContent(eventTime.get(Calendar.YEAR), eventTime.get(Calendar.MONTH) + 1, eventTime.get(Calendar.DATE), eventTime.get(Calendar.DAY_OF_WEEK), eventTime.get(Calendar.HOUR_OF_DAY), eventTime.get(Calendar.MINUTE), eventTime.get(Calendar.SECOND))
        return p2pDev!!.sendIOCtrl_outer(ControlType.LIST_EVENT_REQ, reqObj, reqObj.size)
    }

    /**
     * Pairing and door-chime info requests send an 8-byte zero payload. Replies arrive as
     * OPTEX_RF_PAIRING_RESP and OPTEX_RF_GET_DC_INFO_RESP.
     */
    override fun startOptexDIPairing(): Int {
        val pIOData = ByteArray(8)
        Arrays.fill(pIOData, 0.toByte())
        return p2pDev!!.sendIOCtrl_outer(ControlType.OPTEX_RF_PAIRING_REQ, pIOData, pIOData.size)
    }

    /**
     * The payload layout comes from OptexSetDCTrack.toBytes. The reply is reported as event 1005.
     */
    override fun setOptexDoorChimeRingtone(ringtoneIdx: Int): Int {
        val values = OptexSetDCTrack.toBytes(ringtoneIdx)
        return p2pDev!!.sendIOCtrl_outer(ControlType.OPTEX_RF_SET_DC_TRACK_REQ, values, values.size)
    }

    override fun setOptexDIName(optexDorrChimeIdx: Int, name: String): Int {
        val values = OptexSetDIName.toBytes(optexDorrChimeIdx, name)
        return p2pDev!!.sendIOCtrl_outer(ControlType.OPTEX_RF_SET_DC_NAME_REQ, values, values.size)
    }

    override fun fetchOptexDoorChimeInfo(): Int {
        val pIOData = ByteArray(8)
        Arrays.fill(pIOData, 0.toByte())
        return p2pDev!!.sendIOCtrl_outer(ControlType.OPTEX_RF_GET_DC_INFO_REQ, pIOData, pIOData.size)
    }

    override fun deleteOptexDIDevice(nIdx: Int): Int {
        val values = OptexDeleteDIDevice.toBytes(nIdx)
        return p2pDev!!.sendIOCtrl_outer(ControlType.OPTEX_RF_DELETE_DEVICE_REQ, values, values.size)
    }

    /**
     * Cancels and clears each retry timer that exists, so a later start or stop message can create
     * a new one.
     */
    override fun releaseResources() {
        // First, cancel the videoStartRetryTimer if not null
        videoStartRetryTimer?.let {
            it.cancel()
            videoStartRetryTimer = null
        }

        // Then, cancel the videoStopRetryTimer if not null
        videoStopRetryTimer?.let {
            it.cancel()
            videoStopRetryTimer = null
        }

        // Finally, cancel the audioStartRetryTimer and audioStopRetryTimer if not null
        audioStartRetryTimer?.let {
            it.cancel()
            audioStartRetryTimer = null
        }

        audioStopRetryTimer?.let {
            it.cancel()
            audioStopRetryTimer = null

        }
    }


    // Resends start/stop requests until the device answers, and cancels the retries on response
    private inner class LooperHandler(looper: Looper) : Handler(looper) {
        /**
         * Runs on handlerThread. A start or stop message creates an 8000 ms timer with 2000 ms
         * ticks, but only if none is already running. A response message cancels it. Ticks
         * reporting more than 6000 ms remaining do nothing, which gives the device time to answer
         * the first send.
         */
        override fun handleMessage(msg: Message) {
            // The payload of the original request, kept by the timer below so each resend uses the
            // same bytes. Response messages carry no obj and get an empty array.
            val testArray = if (msg.obj != null) msg.obj as ByteArray else byteArrayOf()

            when (msg.what) {
                ControlType.VIDEO_START -> {
                    // A second VIDEO_START arriving while a timer runs does not create another
                    // one. The running timer keeps resending the bytes of the first request.
                    if (videoStartRetryTimer == null) {
                        videoStartRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                // Resends only while no start response has come, no stop has been
                                // issued, and the device is connected. If any of these fails, the
                                // timer stops itself and clears the field.
                                if (!videoStartResp && videoStopResp && p2pDev!!.isConnected()) {
                                    if (millisUntilFinished > 6000) {
                                        return
                                    }
                                    p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_START, testArray, testArray.size)

                                } else {
                                    cancel()
                                    videoStartRetryTimer = null
                                }
                            }

                            // Clearing the field on finish lets a later VIDEO_START create a fresh
                            // timer.
                            override fun onFinish() {
                                videoStartRetryTimer = null
                            }
                        }.start()
                    }
                }
                // Cancelling here, on the same thread that created the timer, keeps the create and
                // cancel steps in order.
                ControlType.VIDEO_START_RESP -> {
                    if (videoStartRetryTimer != null) {
                        videoStartRetryTimer?.cancel()
                        videoStartRetryTimer = null
                    }
                }
                // Mirror of the start retry. It resends VIDEO_STOP while no stop response has come
                // and start is still marked as answered.
                ControlType.VIDEO_STOP -> {
                    if (videoStopRetryTimer == null) {
                        videoStopRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                if (!videoStopResp && videoStartResp && p2pDev!!.isConnected()) {
                                    if (millisUntilFinished > 6000) {
                                        return
                                    }
                                    p2pDev!!.sendIOCtrl_outer(ControlType.VIDEO_STOP, testArray, testArray.size)
                                } else {
                                    cancel()
                                    videoStopRetryTimer = null
                                }
                            }
                            override fun onFinish() {
                                videoStopRetryTimer = null
                            }
                        }.start()
                    }
                }
                ControlType.VIDEO_STOP_RESP -> {
                    if (videoStopRetryTimer != null) {
                        videoStopRetryTimer?.cancel()
                        videoStopRetryTimer = null
                    }
                }
                // Same scheme for audio start, with the condition !audioStartResp &&
                // audioStopResp.
                ControlType.AUDIO_START -> {
                    if (audioStartRetryTimer == null) {
                        audioStartRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                if (!audioStartResp && audioStopResp && p2pDev!!.isConnected()) {
                                    if (millisUntilFinished > 6000) {
                                        return
                                    }
                                    p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_START, testArray, testArray.size)
                                } else {
                                    cancel()
                                    audioStartRetryTimer = null
                                }
                            }

                            override fun onFinish() {
                                audioStartRetryTimer = null
                            }
                        }.start()
                    }
                }
                ControlType.AUDIO_START_RESP -> {
                    if (audioStartRetryTimer != null) {
                        audioStartRetryTimer?.cancel()
                        audioStartRetryTimer = null
                    }
                }
                // Same scheme for audio stop, with the condition !audioStopResp && audioStartResp.
                ControlType.AUDIO_STOP -> {
                    if (audioStopRetryTimer == null) {
                        audioStopRetryTimer = object : CountDownTimer(8000L, 2000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                if (!audioStopResp && audioStartResp && p2pDev!!.isConnected()) {
                                    if (millisUntilFinished > 6000) {
                                        return
                                    }
                                    p2pDev!!.sendIOCtrl_outer(ControlType.AUDIO_STOP, testArray, testArray.size)
                                } else {
                                    cancel()
                                    audioStopRetryTimer = null
                                }
                            }

                            override fun onFinish() {
                                audioStopRetryTimer = null
                            }
                        }.start()
                    }
                }
                ControlType.AUDIO_STOP_RESP -> {
                    if (audioStopRetryTimer != null) {
                        audioStopRetryTimer?.cancel()
                        audioStopRetryTimer = null
                    }
                }
            }
        }
    }
}
