/*
 * Checks Packet's little-endian packing, for example 2024 (0x07E8) packed as E8 07, and that bytes
 * are read unsigned.
 */
package com.lorsatec.sdk.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketTest {
    @Test
    public void packsLowestByteFirstAndReadsBytesUnsigned() {
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, Packet.intToByteArray_Little(0x12345678));
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x07}, Packet.shortToByteArray_Little((short) 2024));
        byte[] data = {0, (byte) 0xFF, (byte) 0x80, 0x01, (byte) 0xFF};
        // Reading from offset 1 gives FF 80 01 FF, lowest first, so 0xFF0180FF; a signed 0x80 or
        // 0xFF would have sign-extended into the higher bytes.
        assertEquals(0xFF0180FF, Packet.byteArrayToInt_Little(data, 1));
        assertEquals(0x0180FF00, Packet.byteArrayToInt_Little(data));
        assertEquals((short) 0x80FF, Packet.byteArrayToShort_Little(data, 1));

        // The top bit is set, so the round trip also checks that byte 7 keeps 0x80 and that the
        // low byte 0x78 comes first.
        long utc = 0x8000000112345678L;
        byte[] bytes = Packet.longToByteArray_Little(utc);
        assertEquals(0x78, bytes[0]);
        assertEquals((byte) 0x80, bytes[7]);
        assertEquals(utc, Packet.byteArrayToLong_Little(bytes, 0));
    }
}
