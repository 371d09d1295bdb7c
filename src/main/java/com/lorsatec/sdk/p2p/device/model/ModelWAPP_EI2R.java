/*
 * Adds sensor support to ModelWAPP_EI2 and keeps its 720p limit and object-detect list through the
 * implicit constructor.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelWAPP_EI2R extends ModelWAPP_EI2 {

    //region Functional
    @Override
    public SupportedSensorManager getSupportedSensorManager() {
        return new SupportedSensorManager( new byte[] { 16, 17, 22, 55 } );
    }

    //endregion

    //region EI series
    @Override
    public boolean isSupportSirenAlarm() {
        return true;
    }

    @Override
    public boolean isSupportSensorSetup() {
        return true;
    }

    //endregion

}
