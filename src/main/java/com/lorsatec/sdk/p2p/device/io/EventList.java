/*
 * Holds the event-type code EVENT_ALL, 0, both as a static constant and through the Companion
 * getter.
 */
package com.lorsatec.sdk.p2p.device.io;

/**
 * Summary:
 *   Event list
 */

public final class EventList {
    public static final Companion Companion = new Companion();
    public static final byte EVENT_ALL = 0;

    public static final class Companion {
        public final byte getEVENT_ALL() {
            return EVENT_ALL;
        }

        private Companion(){}
    }
}
