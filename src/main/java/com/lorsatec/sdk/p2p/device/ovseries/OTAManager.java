/*
 * Checks for, downloads and installs firmware on a P2PDev camera, and reports outcomes through two
 * listener interfaces. checkLocal and checkServer compare a version file against the camera with
 * isFileVersionGreater and answer an OnCheckListener. startDownload fetches the image and its MD5
 * digest in parallel and reports progress and a verified result to an OnOTAListener. startUpgrade
 * sends a 36-byte file header as IO-control 238. After that, camera IO-control and AV callbacks
 * are posted to a private handler thread: message 239 starts streaming the image on a new thread,
 * and message 245 reports success. Each public call overwrites the single listener field of its
 * kind, so only the latest listener gets results; destroy clears both, unregisters from the camera
 * and ends the handler thread.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.lorsatec.sdk.general.DownloadFileAsyncTask;

import com.lorsatec.sdk.general.VerifyMD5;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class OTAManager implements IRecvIOCtrlListener, IAVListener {

    public static final int FAIL_NO_INITIALIZE = -1;
    public static final int FAIL_MKDIR = -3;
    public static final int FAIL_DOWNLOAD_IMAGE = -4;
    /**
     * FAIL_404 shares the value -4 with FAIL_DOWNLOAD_IMAGE, so a listener cannot tell a missing
     * server version file from a failed image download by value alone.
     */
    public static final int FAIL_404 = FAIL_DOWNLOAD_IMAGE;
    public static final int FAIL_FIRMWARE_UPDATE = -5;
    public static final int FAIL_UNKNOWN = -99;

    /**
     * NO_NEW_VERSION and HAS_NEW_VERSION are check outcomes, but some callers below pass the
     * literals 1 and 2 instead of these names.
     */
    public static final int NO_NEW_VERSION = 2;

    public static final int RESULT_SUCCESSFUL = 0;
    public static final int HAS_NEW_VERSION = 1;
    /**
     * Calls can come from several threads: the handler thread, the firmware-streaming thread and
     * the AsyncTask completion and progress callbacks.
     */
    public interface OnOTAListener {
        public void onResult(int ret);
        public void onProgressUpdate(int percent);
    }
    /**
     * remoteVersion carries a version code only when the server check finds a newer version;
     * checkLocal and every other outcome pass an empty string.
     */
    public interface OnCheckListener {
        public void onCheckResult(int ret, String remoteVersion);
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Downloads the server's version file into fileName and turns the download result into a check
     * code: 0 leads to a version comparison, 404 to FAIL_404, and anything else to FAIL_UNKNOWN.
     */
    private final class GetVesionFileAsyncTask extends DownloadFileAsyncTask {
        private String fileName;

        public GetVesionFileAsyncTask(Context context, String fileName) {
            super(context, fileName);
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fileName, "fileName");
            this.fileName = fileName;
            setTrustAllHosts(false);
        }

        @Override
        public void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            Log.v("hsc", "onPostExecute result = " + ret.intValue());

            if (ret == 0) {
                File versionFile = new File(this.fileName);
                // A successful download that left no file, or a file whose version is not greater
                // than the camera's, counts as no new version.
                if (!versionFile.exists() || !camera.isFileVersionGreater(versionFile)) {
                    OTAManager.this.returnCheckResult(NO_NEW_VERSION);
                } else {
                    OTAManager oTAManager = OTAManager.this;
                    // The version code read from the file goes to the listener as remoteVersion,
                    // together with code 1.
                    String versionCodeFromFile = OTAManager.this.camera.getVersionCodeFromFile(versionFile);
                    Intrinsics.checkExpressionValueIsNotNull(versionCodeFromFile, "camera!!.getVersionCodeFromFile(versionFile)");
                    oTAManager.returnCheckResult(1, versionCodeFromFile);
                }
            } else if (ret == 404) {
                OTAManager.this.returnCheckResult(FAIL_404);
            } else {
                OTAManager.this.returnCheckResult(FAIL_UNKNOWN);
            }
        }
    }
    /**
     * Bound to handlerThread's looper in initHandlerLooper; every camera callback is posted here,
     * so the switch in handleMessage runs on one thread in arrival order.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private HandlerThread handlerThread = new HandlerThread("HandlerThread");
    /**
     * Kept so stopDownload and destroy can stop an image download in progress; each startDownload
     * replaces it.
     */
    private GetImageFileAsyncTask imageFileAsyncTask;
    private OnCheckListener onCheckListener;
    private OnOTAListener onOTAListener;
    private Context context;
    /**
     * The constructor rejects a null camera, so the FAIL_NO_INITIALIZE branches below are reached
     * only if this field is later set to null.
     */
    P2PDev camera;

    public OTAManager(Context context, P2PDev camera) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(camera, "camera");
        this.context = context;
        this.camera = camera;
        // The handler must exist before registering, because registration lets the camera call
        // onRecvIOCtrlData and updateAVInfo, and both post to the handler.
        initHandlerLooper();
        registerP2PDev();
    }

    private final void initHandlerLooper() {
        // The thread must be running before getLooper can hand back a looper for the handler.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Intrinsics.checkParameterIsNotNull(msg, "msg");
                switch (msg.what) {
                    // IO-control type 239, or an AV callback on channel 239, starts streaming the
                    // image. The stream runs on its own thread so this handler thread stays free
                    // to receive later messages such as 245.
                    case 239:
                        if (camera != null) {
                            new Thread(new Runnable() {
                                public void run() {
                                    OTAManager tImp = OTAManager.this;
                                    P2PDev dev = camera;
                                    if (dev == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }

                                    String firmwareFilePath = dev.getFirmwareFilePath();
                                    Intrinsics.checkExpressionValueIsNotNull(firmwareFilePath, "camera!!.getFirmwareFilePath()");
                                    tImp.sendFirmwareFile(firmwareFilePath);
                                }
                            }).start();
                            return;
                        }

                        OTAManager.this.returnResult(FAIL_NO_INITIALIZE);
                        return;
                    // For an upgrade, type 245 is the only path that reports success to the OTA
                    // listener.
                    case 245:
                        OTAManager.this.returnResult(0);
                    default:
                }
            }
        };
    }

    /**
     * Forwards a percentage to the OTA listener; with no listener set, progress is dropped.
     */
    private final void progressUpdate(int percent) {
        if (this.onOTAListener != null) {
            OnOTAListener listener = this.onOTAListener;
            if (listener != null) {
                listener.onProgressUpdate(percent);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    private final void registerP2PDev() {
        if (this.camera != null) {
            this.camera.regAVListener(this);
            this.camera.regRecvIOCtrlListener(this);
        }
    }

    /**
     * Shortcut for results that carry no remote version.
     */
    private final void returnCheckResult(int ret) {
        this.returnCheckResult(ret, "");
    }

    /**
     * After destroy clears the listener, late results from running tasks or threads are silently
     * dropped.
     */
    final void returnResult(int ret) {

        if (this.onOTAListener != null) {
            OnOTAListener listener = this.onOTAListener;
            if (listener != null) {
                listener.onResult(ret);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * Sends the image to the camera packet by packet with increasing indexes and reports progress
     * after each accepted packet. A negative return stops the loop and reports
     * FAIL_FIRMWARE_UPDATE. Reaching end of file reports nothing here; success arrives later
     * through message 245.
     */
    final void sendFirmwareFile(String filePath) {
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            // Each packet carries at most 1004 bytes. For a 2510-byte file the loop sends 1004,
            // 1004 and 502 bytes as packets 0, 1 and 2, and reports 40, 80 and 100 percent.
            byte buf[] = new byte[1024 - 20];

            int rdLen = fis.read(buf, 0, buf.length);
            int wrLen = 0;
            int wrPktIdx = 0;
            // For an empty file the first read returns -1, so the loop never runs and the division
            // by totalFileLen is never reached.
            int totalFileLen = (int) new File(filePath).length();
            int wrTotal = 0;

            while (rdLen > 0) {
                if (camera != null) {
                    wrLen = camera.sendFirmwareFile(wrPktIdx, buf, rdLen, 150);
                    if (wrLen < 0) {

                        Log.v("hsc", "sendFirmwareFile ret = " + wrLen);
                        break;
                    }
                    wrPktIdx++;
                    wrTotal += rdLen;
                    // Multiplying before dividing keeps whole-percent precision. wrTotal * 100
                    // fits in an int only while wrTotal stays below 21,474,837 bytes.
                    int percent = wrTotal * 100 / totalFileLen;
                    progressUpdate(percent);
                    rdLen = fis.read(buf, 0, buf.length);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }

            if (wrLen < 0) {
                returnResult(FAIL_FIRMWARE_UPDATE);
                fis.close();
            } else {
                if (camera != null) {
                    // On devices where isDdv is true, a one-second pause follows the last packet,
                    // and then IO-control 244 is sent with no payload.
                    if (camera.isDdv()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (camera != null) {
                            camera.sendIOCtrl_outer(244, null, 0);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                    fis.close();
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            // Any exception, including a missing image file, is reported as FAIL_FIRMWARE_UPDATE.
            e.printStackTrace();
            returnResult(FAIL_FIRMWARE_UPDATE);
        }
    }

    /**
     * Builds the 36-byte header sent as IO-control 238. Bytes 0-5 hold the name FW.BIN, bytes 6-31
     * stay zero, and bytes 32-35 hold the file length in little-endian order.
     */
    private final void sendFirmwareFileInfo(String firmwareFilePath) {

        try {
            File file = new File(firmwareFilePath);
            FileInputStream fis = new FileInputStream(file);
            int totalFileLen = fis.available();
            byte[] buf = new byte[36];
            String ssidlog = "FW.BIN";
            Charset charset = Charset.forName("UTF-8");
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charsetName)");
            byte[] nameBytes = ssidlog.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(nameBytes, "(this as java.lang.String).getBytes(charset)");

            int i;
            // Copies exactly six bytes, the UTF-8 length of FW.BIN.
            for (i = 0; i < 6; ++i) {
                buf[i] = nameBytes[i];
            }

            // Example: a 70000-byte image (0x00011170) is written as the bytes 0x70, 0x11, 0x01,
            // 0x00.
            byte[] longByte = longToUnsignedLongByteArray_Little((long) totalFileLen);

            for (i = 32; i < 36; ++i) {
                buf[i] = longByte[i - 32];
            }

            if (camera != null) {
                camera.sendIOCtrl_outer(238, buf, buf.length);
                fis.close();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnResult(FAIL_FIRMWARE_UPDATE);
        }
    }

    /**
     * Reverses registerP2PDev and removes both listener registrations.
     */
    private final void unRegisterP2PDev() {
        if (this.camera != null) {
            this.camera.unregAVListener(this);
            this.camera.unregRecvIOCtrlListener(this);
        }
    }

    /**
     * Decides from files already on disk whether a downloaded update is ready. It returns code 1
     * only if both the image and the version file exist and the version file is newer than the
     * camera. In every other case it deletes whichever files exist and returns 2, so a stale or
     * half-finished download is not reused. The answer is delivered on the calling thread before
     * this method returns.
     */
    public final void checkLocal(OnCheckListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.onCheckListener = listener;

        if (this.camera != null) {

            P2PDev dev = this.camera;
            if (this.camera != null) {
                String firmwareFilePath = dev.getFirmwareFilePath();
                File imageFile = new File(firmwareFilePath);

                dev = this.camera;
                if (this.camera != null) {
                    String firmwareVersionFilePath = dev.getFirmwareVersionFilePath();
                    File versionFile = new File(firmwareVersionFilePath);
                    Log.v("hsc", "imageFile = " + imageFile.exists());
                    Log.v("hsc", "versionFile = " + versionFile.exists());
                    StringBuilder builder = (new StringBuilder()).append("isFileVersionGreater = ");
                    if (this.camera != null) {
                        Log.v("hsc", builder.append(this.camera.isFileVersionGreater(versionFile)).toString());
                        if (imageFile.exists() && versionFile.exists()) {
                            if (this.camera != null) {
                                if (this.camera.isFileVersionGreater(versionFile)) {
                                    this.returnCheckResult(1);
                                    return;
                                }
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }

                        if (imageFile.exists()) {
                            imageFile.delete();
                        }

                        if (versionFile.exists()) {
                            versionFile.delete();
                        }

                        this.returnCheckResult(2);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            this.returnCheckResult(FAIL_NO_INITIALIZE);
        }

    }

    /**
     * Makes sure the firmware folder exists, removes any old version file, then downloads the
     * server's version file; GetVesionFileAsyncTask reports the outcome to the listener later.
     * Deleting first means the existence check after the download reflects only this download.
     */
    public final void checkServer(OnCheckListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.onCheckListener = listener;

        if (this.camera != null) {

            P2PDev dev = this.camera;
            String firmwareFolderPath = dev != null ? dev.getFirmwareFolderPath() : null;
            File folder = new File(firmwareFolderPath);
            if (!folder.exists()) {
                try {
                    folder.mkdirs();
                } catch (SecurityException e) {
                    this.returnCheckResult(FAIL_MKDIR);
                }
            }

            dev = this.camera;
            String fileName = dev != null ? dev.getFirmwareVersionFilePath() : null;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }

            Context context = this.context;
            Intrinsics.checkExpressionValueIsNotNull(fileName, "fileName");
            AsyncTask task = (AsyncTask) (new GetVesionFileAsyncTask(context, fileName));
            StringBuilder builder = (new StringBuilder()).append("the version url = ");

            if (this.camera != null) {
                String versionFileUrl = this.camera.getFirmwareVersionFileUrl();
                Log.v("hsc", builder.append(versionFileUrl).toString());
                // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead
                // of queueing behind them on the serial default executor.
                Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                String[] urls = new String[1];

                P2PDev urlDev = this.camera;
                if (this.camera != null) {
                    urls[0] = urlDev.getFirmwareVersionFileUrl();
                    task.executeOnExecutor(executor, urls);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            this.returnCheckResult(FAIL_NO_INITIALIZE);
        }

    }

    /**
     * Listeners are cleared first so that results arriving during teardown are dropped rather than
     * delivered. Quitting the handler thread then ends the handling of posted messages.
     */
    public final void destroy() {
        this.onOTAListener = (OnOTAListener) null;
        this.onCheckListener = (OnCheckListener) null;
        this.unRegisterP2PDev();
        this.stopDownload();
        this.handlerThread.quit();
        this.handlerThread.interrupt();
    }

    public final HandlerThread getHandlerThread$jswSDK_release() {
        return this.handlerThread;
    }

    /**
     * Posts every IO-control callback to the handler thread, with the type as msg.what and any
     * payload in a Bundle under the key data. The switch in handleMessage reads only msg.what.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {


        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = type;
            msg.obj = obj;
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                msg.setData(bundle);
            }

            if (this.handler != null) {
                this.handler.sendMessage(msg);
                return;
            }

            Intrinsics.throwNpe();
            throw null;
        }

        Intrinsics.throwNpe();
        throw null;
    }


    /**
     * Replacing the thread does not rebind the handler, which stays on the looper it got in the
     * constructor.
     */
    public final void setHandlerThread$jswSDK_release(HandlerThread handlerThread) {
        Intrinsics.checkParameterIsNotNull(handlerThread, "<set-?>");
        this.handlerThread = handlerThread;
    }

    /**
     * Downloads the firmware image into the camera's firmware path. The camera derives both the
     * image URL and the MD5 URL from the local version file. Progress and the verified result go
     * to the given listener.
     */
    public final void startDownload(OnOTAListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.onOTAListener = listener;

        if (this.camera != null) {

            P2PDev dev = this.camera;
            String fileName = dev != null ? dev.getFirmwareVersionFilePath() : null;
            File versionFile = new File(fileName);

            dev = this.camera;
            String md5File;
            if (this.camera != null) {
                md5File = dev.getFirmwareMD5FileUrl(versionFile);
                Log.v("hsc", "startDownload, md5File = " + md5File);

                dev = this.camera;
                if (this.camera != null) {
                    String imageFileName = dev.getFirmwareFilePath();
                    Context context = this.context;
                    Intrinsics.checkExpressionValueIsNotNull(imageFileName, "imageFileName");
                    Intrinsics.checkExpressionValueIsNotNull(md5File, "md5File");
                    // Stored so stopDownload can stop it later.
                    this.imageFileAsyncTask = this.new GetImageFileAsyncTask(context, imageFileName, md5File);
                    AsyncTask task = (AsyncTask) this.imageFileAsyncTask;
                    if (task != null) {
                        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                        String[] urls = new String[1];

                        P2PDev urlDev = this.camera;
                        if (this.camera != null) {
                            urls[0] = urlDev.getFirmwareFileUrl(versionFile);
                            task.executeOnExecutor(executor, urls);
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            this.returnResult(FAIL_NO_INITIALIZE);
        }


    }

    /**
     * Only sends the file header. The image is sent later from the handler when message 239
     * arrives, and the result reaches the listener through message 245 or a failure code.
     */
    public final void startUpgrade(OnOTAListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.onOTAListener = listener;

        if (this.camera != null) {

            P2PDev dev = this.camera;
            String firmwareFilePath;
            if (this.camera != null) {
                firmwareFilePath = dev.getFirmwareFilePath();
                Intrinsics.checkExpressionValueIsNotNull(firmwareFilePath, "camera!!.getFirmwareFilePath()");
                this.sendFirmwareFileInfo(firmwareFilePath);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            this.returnResult(FAIL_NO_INITIALIZE);
        }

    }

    /**
     * Has no effect before the first startDownload; after that it stops the most recent image
     * task.
     */
    public final void stopDownload() {
        if (this.imageFileAsyncTask != null) {
            GetImageFileAsyncTask task = this.imageFileAsyncTask;
            if (task != null) {
                task.stop();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * AV callbacks share the handler switch with IO-control callbacks. The channel becomes
     * msg.what, so channel 239 or 245 takes the same branches as those IO-control types.
     */
    @Override
    public void updateAVInfo(int avChannel, Object obj, int type, int byAVData) {

        if (this.handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = avChannel;
            msg.arg1 = type;
            msg.arg2 = byAVData;
            msg.obj = obj;
            if (this.handler != null) {
                this.handler.sendMessage(msg);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Ignored; only updateAVInfo feeds the handler.
     */
    @Override
    public void updateAVInfo2(int type, Object obj, int byAVIOCtrlMsgType, int byAVData) {
    }

    @Override
    public void updateVFrame(Bitmap frameBitmap, Object obj) {
    }

    /**
     * A check result that arrives after destroy finds no listener and is dropped.
     */
    private final void returnCheckResult(int ret, String remoteVersion) {

        if (this.onCheckListener != null) {
            OnCheckListener listener = this.onCheckListener;
            if (listener != null) {
                listener.onCheckResult(ret, remoteVersion);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    /**
     * 长整型转换小端模式字节数组
     */
    private final byte[] longToUnsignedLongByteArray_Little(long data) {
        // Keeps only the low 32 bits of data, least significant byte first; higher bits are
        // discarded.
        return new byte[]{(byte) ((int) (data >> 0)),
                (byte) ((int) (data >> 8)),
                (byte) ((int) (data >> 16)),
                (byte) ((int) (data >> 24))};
    }


    /**
     * Downloads the image into fileName while a separate thread fetches the expected MD5 digest.
     * It reports 0 only when the download succeeds and the file matches that digest; any other
     * outcome gives FAIL_DOWNLOAD_IMAGE.
     */
    @SuppressLint("StaticFieldLeak")
    final class GetImageFileAsyncTask extends DownloadFileAsyncTask {
        /**
         * Written by md5Thread and read in onPostExecute after the join. It stays null when the
         * MD5 request fails, times out or returns a status other than 200.
         */
        String imageMD5;
        private String fileName;
        String md5FileUrl;
        /**
         * Created in onPreExecute, so it exists before onPostExecute joins it.
         */
        Thread md5Thread;

        public GetImageFileAsyncTask(Context context, String fileName, String md5File) {
            super(context, fileName);
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(fileName, "fileName");
            Intrinsics.checkParameterIsNotNull(md5File, "md5File");
            this.fileName = fileName;
            this.md5FileUrl = md5File;
            setTrustAllHosts(false);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            md5Thread = new Thread(new Runnable() {
                public final void run() {
                    final HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpRequest = new HttpGet(md5FileUrl);

                    try {
                        HttpParams params = httpClient.getParams();
                        HttpConnectionParams.setConnectionTimeout(params, 5000);
                        HttpConnectionParams.setSoTimeout(params, 5000);
                        HttpResponse httpResponse = httpClient.execute(httpRequest);
                        if (httpResponse.getStatusLine().getStatusCode() != 200) {
                            return;
                        }

                        HttpEntity e = httpResponse.getEntity();

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(e.getContent()));
                        GetImageFileAsyncTask task = GetImageFileAsyncTask.this;
                        // Only the first line is read. A line shorter than 32 characters throws in
                        // subSequence, and the catch then leaves imageMD5 unset.
                        String s = reader.readLine();
                        if (s != null) {
                            // the first 32 characters hold the MD5 hex digest
                            task.imageMD5 = s.subSequence(0, 32).toString();
                            StringBuilder builder = (new StringBuilder()).append("GetImageFile onPreExecute imageMD5 = ");
                            String md5 = imageMD5;
                            if (md5 != null) {
                                Log.v("hsc", builder.append(md5).toString());
                                return;
                            }

                            Intrinsics.throwNpe();
                            throw null;
                        }

                        Intrinsics.throwNpe();
                        throw null;
                    } catch (Exception e) {
                        return;
                    } finally {
                        // Runs on every exit path, including the early return on a non-200 status.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            });
            md5Thread.start();
        }

        @Override
        public void stop() {
            super.stop();
        }

        @Override
        public void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            StringBuilder builder = (new StringBuilder()).append("GetImageFile onPostExecute result = ");

            Log.v("hsc", builder.append(ret.intValue()).toString());
            // the image may arrive before its MD5: wait for the MD5 request (its time-outs are 5 s)
            try {
                // The join blocks the thread onPostExecute runs on, the main thread for an
                // AsyncTask, for up to ten seconds.
                md5Thread.join(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only a download result of 0 goes on to the MD5 check; every failure, including a
            // digest mismatch, is reported as FAIL_DOWNLOAD_IMAGE.
            if (ret == 0) {

                if (VerifyMD5.checkMD5(imageMD5, new File(fileName))) {
                    returnResult(0);
                } else {
                    returnResult(FAIL_DOWNLOAD_IMAGE);
                }
            } else {
                returnResult(FAIL_DOWNLOAD_IMAGE);
            }
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            Intrinsics.checkParameterIsNotNull(progress, "progress");
            super.onProgressUpdate(Arrays.copyOf(progress, progress.length));
            // progress[0] is taken as the percentage passed to the OTA listener.
            progressUpdate(progress[0].intValue());
        }
    }

    /**
     * Holds no members; the constructor that takes a DefaultConstructorMarker only delegates to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }





}
