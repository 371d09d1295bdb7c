/*
 * Adds no overrides; every capability comes from the RTS3904 type.
 */
package com.lorsatec.sdk.p2p.device.model;

@SuppressWarnings("deprecation")
public class ModelWAPP_RS extends ModelTypeRTS3904 {
}
