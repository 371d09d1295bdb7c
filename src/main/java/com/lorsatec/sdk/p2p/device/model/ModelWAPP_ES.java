/*
 * GM8136 variant that offers object-detect codes 0x00 and 0x03 and reports intercom as supported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_ES extends ModelTypeGM8136 {
    protected ModelWAPP_ES() {
        super();

        bytesSupportObjectDetectModes = new byte[]{ 0x00, 0x03 };
    }

    //region Features control

    @Override
    public boolean isSupportIntercom() {
        return true;
    }

    //endregion

}
