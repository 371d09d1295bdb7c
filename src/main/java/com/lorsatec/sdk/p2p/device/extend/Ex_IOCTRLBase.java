/*
 * Declares an empty class with no fields, methods or constructors beyond the default.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLBase {
}
