/*
 * GM8136 variant limited to 720p maximum video and to two object-detect codes, 0x00 and 0x03.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_EI2 extends ModelTypeGM8136 {
    protected ModelWAPP_EI2() {
        super();

        bytesSupportObjectDetectModes = new byte[]{ 0x00, 0x03 };
    }

    //region Functional

    @Override
    public String getMaxVideoMode() {
        return "720p";
    }

    //endregion

}
