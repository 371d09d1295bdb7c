package com.lorsatec.sdk.p2p.device;
import android.util.Log;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.p2p.pppp_api.PPPP_APIs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class P2PDev {
    protected int photoNumber;
    protected volatile boolean m_finalVideoData = false;


    protected volatile boolean enableAES = true; // 是否启用AES加密

    protected volatile boolean m_bRunning = false;

    protected int m_nConnInfo = 5000;

    protected int m_handleSession = -1;

    protected int frameNumber = 0;
    protected long m_playbackUTCTime = 0;
    protected FIFO m_fifoFile = new FIFO();

    protected byte m_nAVDataChannel = 1;

    protected String m_devID = "";
    protected ThreadZenreLinDownload m_threadZenreLinDownload = null;


    /**
     * Downloads a sensor camera event (video or photo) into the SD folder.
     */
    class ThreadZenreLinDownload extends Thread {

        private FileOutputStream m_FileOutput;
        long nExitTick0 = System.currentTimeMillis();

        volatile boolean bDownloading = true;
        byte[] pAVData = new byte[524288];
        byte[] pAVDataTmp = new byte[524288];
        int[] arrReadTmp = new int[1];
        int[] nRecvSize = new int[1];
        int nCurStreamIOType = 0;
        int nRet = 0;
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();


        int count = 0;
        long audioDataCount = 0L;
        long lastAudioClock = 0L;
        long videoDataCount = 0L;
        long lastVideoClock = 0L;

        /**
         * 从远端读取一个长度为nRecvSize[0]的数据包
         * @param ContactSession  PPPP session handle
         * @param Channel PPPP channel
         * @param pAVDataBuf destination buffer
         * @param nRecvSize number of bytes to read
         * @param nTimeOutMs read timeout in milliseconds
         * @return the last PPPP_Read result, or -3 after repeated errors while stopping
         */
        int readDataFromRemote(int ContactSession, byte Channel, byte[] pAVDataBuf, int[] nRecvSize, int nTimeOutMs) {

            int nReceived = 0, nReceived_Error = 0, nInner_Timeout_Count = 0;
            int nRet = -1;
            // Keeps reading until nRecvSize[0] bytes have been gathered. Each PPPP_Read may return
            // fewer bytes than asked for, with arrReadTmp[0] updated to the count actually read.
            while (nReceived < nRecvSize[0]) {
                arrReadTmp[0] = nRecvSize[0] - nReceived;
                nRet = PPPP_APIs.PPPP_Read(ContactSession, Channel,
                        pAVDataTmp, arrReadTmp, nTimeOutMs);

                try {
                    // The result code is ignored here, so the copy runs even after a failed read.
                    // A count that would overrun pAVDataBuf throws, and the method returns the raw
                    // read result.
                    System.arraycopy(pAVDataTmp, 0, pAVDataBuf, nReceived, arrReadTmp[0]);
                } catch (Exception ex) {
                    Log.e("read AV data", "out of buffer size");
                    return nRet;
                }

                nReceived = nReceived + arrReadTmp[0];
                if (bDownloading) {
                    // While downloading, -3 means the data is not complete yet, so the read is
                    // retried. Any other code ends the loop at once, and the caller decides what
                    // it means.
                    if (nRet == -3) { // 数据未收完
                        if (m_nAVDataChannel == 1) {
                            // The counter wraps after 10 and is not used for anything else, so
                            // timeouts alone never end the loop.
                            if (nInner_Timeout_Count >= 10) {
                                nInner_Timeout_Count = 0;
                            }
                            nInner_Timeout_Count = nInner_Timeout_Count + 1;
                        }
                        continue;
                    }
                    break;
                } else {
                    // After a stop request, two failed reads in a row (without a 0 between them)
                    // give up. The method then writes -2 into the thread's own nRecvSize field,
                    // not the parameter, and reports -3.
                    if (nRet == 0) {
                        nReceived_Error = 0;
                    } else {
                        nReceived_Error = nReceived_Error + 1;
                    }

                    if (nReceived_Error < 2) {
                        continue;

                    } else {
                        this.nRecvSize[0] = -2;
                        nRet = -3;
                        break;
                    }
                }
            }
            return nRet;
        }


        public void run() {
            super.run();
            m_finalVideoData = false;
            File folderPath;

            folderPath = new File(getSdFolderPath());
            if (!folderPath.exists()) {
                try {
                    folderPath.mkdirs();
                } catch (SecurityException Exc) {
                    return;
                }
            }

            String strFileName_tmp = null, strFileName = null;

            String strDate = dateToString(m_playbackUTCTime, null);
            String strPath = folderPath.getAbsoluteFile().toString() + "/";
            strFileName_tmp = "video_" + strDate + ".tmp";
            strFileName = "video_" + strDate + ".mp4";
            // eventType 1 is a photo saved as a numbered .jpg. Any other value is saved as .mp4.
            // Both are named from the playback UTC time.
            if (this.eventType == 1) {
                strFileName_tmp = "photo_" + strDate + "-" + photoNumber + ".tmp";
                strFileName = "photo_" + strDate + "-" + photoNumber + ".jpg";
            }
            try {
                // If opening fails, m_FileOutput stays null, and the first write or the close
                // below will throw.
                m_FileOutput = new FileOutputStream(strPath + strFileName_tmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            count = 0;
            AVFrameHead pAVHead = new AVFrameHead();

            // Each pass reads a 4-byte stream header first, then a payload whose length the header
            // gives. Both reads go into the same pAVData buffer.
            while (m_bRunning && bDownloading) {
                // This busy-spins without sleeping while the channel is anything other than 1.
                if (m_nAVDataChannel != 1) {
                    continue;
                }
                nRecvSize[0] = 4;
                nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                // -1 in the size array ends the download without reporting a status. The negative
                // PPPP results below all set status 5006 and notify the listener before leaving.
                if (nRecvSize[0] == -1) {
                    break;
                } else if (nRet == -13) {
                    m_nConnInfo = 5006;

                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + nRet + "," + m_devID);
                    break;
                } else if (nRet == -12) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: Session Remote Close! " + nRet + "," + m_devID);
                    break;
                } else if (nRet == -14) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: myself called PPPP_Close! " + nRet);
                    break;
                } else if (nRet == -11) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                    break;
                }
                if (nRecvSize[0] > 0) {
                    pStreamIOHead.setData(pAVData);
                    nCurStreamIOType = pStreamIOHead.getStreamIOType();
                    nRecvSize[0] = pStreamIOHead.getDataSize();
                    // The announced payload must fit in the 524288-byte buffer, since it is read
                    // straight into pAVData.
                    if (nRecvSize[0] > pAVData.length) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType=" + nCurStreamIOType);
                        break;
                    }
                    nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                    if (nRecvSize[0] == -1) {
                        break;
                    } else if (nRet == -13) {
                        m_nConnInfo = 5006;

                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + m_devID);
                        break;
                    } else if (nRet == -12) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: Session Remote Close! " + m_devID);
                        break;
                    } else if (nRet == -14) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: myself called PPPP_Close!");
                        break;
                    } else if (nRet == -11) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                        break;
                    }
                    if (nRecvSize[0] > 0 && m_bRunning && bDownloading) {

                        if (enableAES) {
                            // Decryption works in place on the received payload before the type
                            // and length checks below.
                            DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
                        }
                        if (nRecvSize[0] > 524288) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(m_nConnInfo, nRet, 0);
                            System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType=" + nCurStreamIOType);
                            break;
                        }

                        // Only stream types 2 and 5 are stored. They need at least 16 bytes so the
                        // header strip cannot give a negative length. Other types are read and
                        // dropped.
                        if ((nCurStreamIOType == 2
                                || nCurStreamIOType == 5) && nRecvSize[0] >= 16) {

                            // Drop the 16-byte header in front of the frame data
                            System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);

                            // The FIFO takes one frame and removeHead then drains one, so it holds
                            // at most one frame between iterations and frames reach the file in
                            // arrival order.
                            m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);
                            count++;

                            // Progress notification: percentage of received frames
                            byte[] DownloadEUID = new byte[12];
                            Arrays.fill(DownloadEUID, (byte) 0);
                            DownloadEUID[0] = 15;
                            // Progress is count * 100 / frameNumber in integer math, e.g. 37 of
                            // 120 frames gives 30. frameNumber must be set and non-zero before the
                            // thread starts, or this divides by zero.
                            DownloadEUID[2] = (byte) ((count * 100) / frameNumber);
                            updateRecvIOCtrl(8, DownloadEUID);

                            byte[] FAULT = m_fifoFile.removeHead();
                            if (FAULT != null) {
                                try {
                                    m_FileOutput.write(FAULT);
                                } catch (IOException e) {
                                    System.out.println("ThreadZenreLinDownload  m_FileOutput.write fail");
                                    e.printStackTrace();
                                }
                            }


                            // Only an exact match with frameNumber marks the download complete. If
                            // the loop ends any other way m_finalVideoData stays false and the
                            // temporary file is deleted instead of renamed.
                            if (count == frameNumber) {
                                m_finalVideoData = true;
                                break;
                            }
                        }
                    }
                }

                // After a stop request, a negative read result logs the channel buffer state and
                // ends the loop.
                if (bDownloading || nRet >= 0) {
                } else {
                    int[] pWriteSize = new int[1];
                    int[] pReadSize = new int[1];
                    int checkRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, pWriteSize, pReadSize);
                    System.out.println("   ThreadZenreLinDownload: PPPP_Check_Buffer] ReadSize[0]=" + pReadSize[0] + ", ret=" + checkRet);

                    break;
                }

                if (!bDownloading) {
                    long nExitTickSpan = System.currentTimeMillis() - nExitTick0;
                    System.out.println("....ThreadZenreLinDownload  nExitTickSpan=" + nExitTickSpan);
                    // After a stop request the loop only logs a message once 8000 ms have passed
                    // since stopThread. It does not close the session itself.
                    if (nExitTickSpan >= 8000) {
                        switch (m_nAVDataChannel) {
                            case 1:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = Realtime AV");
                                break;
                            case 3:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = PLAYBACK");
                                break;
                            case 4:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = DOWNLOAD");
                                break;

                        }
                    }
                }
            }


            try {
                m_FileOutput.close();
                System.out.println(strFileName_tmp + " Close ThreadDownload, FILE_num=" + m_fifoFile.getNum());
            } catch (IOException e) {
                System.out.println(strFileName_tmp + " Close ThreadDownload Fail:" + e.toString());
            }

            File FileTmp = new File(folderPath, strFileName_tmp);
            File FileDone = new File(folderPath, strFileName);
            boolean renameOK;
            // Both flags are needed: a stop request that arrives after the last frame still
            // discards the file.
            if (m_finalVideoData && bDownloading) {
                renameOK = FileTmp.renameTo(FileDone);
                System.out.println(strFileName_tmp + " rename to " + strFileName + " renameOK=" + renameOK);

                int eventType = 0;
                // The renamed file is checked by its magic bytes. A failed check deletes it and
                // reports event 22 instead of 20.
                if (checkIntegrity(FileDone)) {
                    eventType = 20;
                } else {
                    eventType = 22;
                    FileDone.delete();
                }
                byte[] DownloadEUID = new byte[12];
                Arrays.fill(DownloadEUID, (byte) 0);
                DownloadEUID[0] = (byte) eventType;

                updateRecvIOCtrl(8, DownloadEUID);
            } else {
                boolean bDeleted = FileTmp.delete();
                System.out.println(strFileName_tmp + " Delete completed=" + bDeleted);
            }

            // The thread clears the outer reference itself when it finishes, whatever the outcome.
            m_threadZenreLinDownload = null;
            System.out.println("===ThreadZenreLinDownload exit." + m_devID);
        }

        private boolean checkIntegrity(File file) {
            boolean exist = false;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                String name = file.getName().toLowerCase(Locale.getDefault());
                if (name.endsWith(".jpg")) {
                    // A JPEG must start with the bytes FF D8.
                    int head = in.readByte() & 0xFF;
                    if (head == 0xff) {
                        head = in.readByte() & 0xFF;
                        if (head == 0xd8) {
                            exist = true;
                        }
                    }

                } else if (name.endsWith(".mp4")) {
                    // three zero bytes, one size byte, then the "ftypisom" brand
                    if (in.readByte() == 0 && in.readByte() == 0 && in.readByte() == 0) {
                        in.readByte();
                        byte[] ftyp = new byte[8];

                        // A single read may return fewer than 8 bytes, in which case the brand
                        // check fails.
                        in.read(ftyp, 0, ftyp.length);
                        String sFtypChecker = new String(ftyp);
                        if (sFtypChecker.equalsIgnoreCase("ftypisom")) {
                            exist = true;
                        }
                    }
                }
                // The stream is only closed when no exception happens first.
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return exist;
        }


        private int eventType;

        public ThreadZenreLinDownload(int eventType) {
            this.eventType = eventType;
        }


        public void stopThread() {
            // Setting the flag first makes the read loop switch to its stop-time error handling.
            // The timestamp starts the 8000 ms window the run loop checks.
            bDownloading = false;
            nExitTick0 = System.currentTimeMillis();
            try {
                if (this.isAlive()) {
                    try {
                        // This blocks until run finishes. Calling it from the download thread
                        // itself would never return.
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadZenreLinDownload, 2, stopThread()");
            } catch (NullPointerException e) {

            }
        }
    }
}
