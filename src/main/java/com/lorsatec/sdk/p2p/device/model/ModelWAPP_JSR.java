/*
 * ModelWAPP_JS with a sensor manager and sensor setup on. Unlike the EI2R and ESR models, it
 * leaves the siren answer to its parents.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelWAPP_JSR extends ModelWAPP_JS {

    //region Functional
    @Override
    public SupportedSensorManager getSupportedSensorManager() {
        return new SupportedSensorManager( new byte[] { 16, 17, 22, 55 } );
    }

    //endregion

    //region EI series
    @Override
    public boolean isSupportSensorSetup() {
        return true;
    }

    //endregion

}
