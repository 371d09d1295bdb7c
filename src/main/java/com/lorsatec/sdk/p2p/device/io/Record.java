/*
 * Holds the download-cancel code 19 as a static field, also readable through the Companion getter.
 * The field is not final, so the getter returns whatever value it holds at the time.
 */
package com.lorsatec.sdk.p2p.device.io;

/**
 * Summary:
 *   錄影檔案資訊類別。
 */

public final class Record {
    public static final Companion Companion = new Companion();
    public static int DOWNLOAD_CANCEL = 19;

    public static final class Companion {

        public final int getDOWNLOAD_CANCEL() {
            return DOWNLOAD_CANCEL;
        }

        /**
         * Sets 19 during class setup, before the field's own initializer also assigns 19.
         */
        private Companion(){
            DOWNLOAD_CANCEL = 19;
        }
    }

}
