/*
 * Keeps every ModelRVDP_RASR answer unchanged, including its four-byte sensor list.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_RASU extends ModelRVDP_RASR
{
}
