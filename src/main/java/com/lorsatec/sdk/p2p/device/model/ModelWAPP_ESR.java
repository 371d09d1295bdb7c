/*
 * ModelWAPP_ES with sensors: siren and sensor setup on, with intercom and the object-detect list
 * inherited.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelWAPP_ESR extends ModelWAPP_ES {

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
