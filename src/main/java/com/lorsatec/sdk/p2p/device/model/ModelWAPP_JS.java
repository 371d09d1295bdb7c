/*
 * GM8136 variant that only narrows object-detect modes to codes 0x00 and 0x03.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_JS extends ModelTypeGM8136 {
    protected ModelWAPP_JS() {
        super();

        bytesSupportObjectDetectModes = new byte[]{ 0x00, 0x03 };
    }

}
