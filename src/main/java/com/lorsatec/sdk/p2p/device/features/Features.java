package com.lorsatec.sdk.p2p.device.features;

/**
 * Summary:
 *   Supported features based on P2P device model
 */

public final class Features {
    /**
     * The constructor ignores the model and keeps no state, so every instance is the same whatever
     * model is passed.
     */
    public Features(String deviceModel) {
    }
}
