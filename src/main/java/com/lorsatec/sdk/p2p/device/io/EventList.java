package com.lorsatec.sdk.p2p.device.io;

/**
 * Summary:
 *   Event list
 */

public final class EventList {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Zero is used as the event-type value covering all events.
         */
        private static final byte EVENT_ALL = 0;

        public final byte getEVENT_ALL() {
            return EVENT_ALL;
        }

        private Companion(){}
    }
}
