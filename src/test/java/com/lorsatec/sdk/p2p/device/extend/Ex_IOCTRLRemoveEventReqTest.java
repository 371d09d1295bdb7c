/*
 * Checks the remove-event request: channel 2 as a four-byte little-endian int, then the type byte
 * and the status byte, two zero bytes, and the time as a two-byte year followed by one byte each
 * for month, day, weekday, hour, minute and second.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertArrayEquals;

import java.util.TimeZone;

import org.junit.Test;

public class Ex_IOCTRLRemoveEventReqTest {
    @Test
    public void removeEventRequestIsChannelTypeStatusThenTheUtcTime() {
        TimeZone saved = TimeZone.getDefault();
        // A default zone nine hours ahead of UTC: a request built in local time would carry hour
        // 15 instead of 6.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 2024-03-05 06:07:08 UTC, a Tuesday
            byte[] req = Ex_IOCTRLRemoveEventReq.parseConent(2, 1709618828000L, (byte) 1, 1);
            assertArrayEquals(new byte[]{2, 0, 0, 0, 1, 1, 0, 0,
                    (byte) 0xE8, 0x07, 3, 5, 3, 6, 7, 8}, req);
        } finally {
            // Restores the saved zone so that later tests run under the default they started with.
            TimeZone.setDefault(saved);
        }
    }
}
