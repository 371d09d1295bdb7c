/*
 * Checks two head parsers byte by byte. In the stream head, bytes 10 A0 07 form the 24-bit size
 * 0x07A010, byte 3 holds the type and the fifth byte is ignored. The frame head is read from
 * offset 2, so each field sits two bytes later in the array: the size E0 93 04 becomes 0x0493E0,
 * or 300000. The timestamp 01 00 00 F0 must come back as 0xF0000001L, above 2^31, which shows it
 * is read unsigned into a long.
 */
package com.lorsatec.sdk.p2p.device.extend;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AVHeadTest {
    @Test
    public void streamHeadHoldsA24BitSizeAndTheTypeInByte3() {
        AVStreamIOHead head = new AVStreamIOHead();
        head.setData(new byte[]{0x10, (byte) 0xA0, 0x07, 0x02, 0x55});
        assertEquals(0x07A010, head.getDataSize());
        assertEquals(2, head.getStreamIOType());
    }

    @Test
    public void frameHeadReadsItsFieldsAtTheirOffsets() {
        byte[] frame = new byte[20];
        frame[2] = 0x03; // codec 3 (the head starts at 2)
        frame[4] = 1; // P-frame
        frame[5] = 2; // online number
        frame[6] = (byte) 0xA5; // XOR key
        frame[7] = 40; // percentage
        frame[8] = 1; // recording
        frame[10] = (byte) 0xE0; frame[11] = (byte) 0x93; frame[12] = 0x04; // 300000 bytes
        frame[14] = 0x01; frame[17] = (byte) 0xF0; // timestamp above 2^31
        AVFrameHead head = new AVFrameHead();
        head.setData(frame, 2);
        assertEquals(3, head.getCodecID());
        assertEquals(1, head.getFlag());
        assertEquals(2, head.getOnlineNum());
        assertEquals((byte) 0xA5, head.getXorKey());
        assertEquals(40, head.getPercentage());
        assertEquals(1, head.isRemoteRecording());
        assertEquals(300000, head.getDataSize());
        assertEquals(0xF0000001L, head.getTimeStamp());

        // audio as P2PDev sends it: ADPCM codec 0x0500, index 88 and pre-sample -2
        byte[] audio = {0x00, 0x05, 0, 0x02, 0, 88, (byte) 0xFE, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0};
        // 00 05 gives codec 0x0500, or 1280; FE FF is read as a signed short, -2, unlike the
        // unsigned timestamp.
        head.setData(audio, 0);
        assertEquals(1280, head.getCodecID());
        assertEquals(88, head.getAdpcmAudioIndex());
        assertEquals(-2, head.getAdpcmPreSample());

        // From offset 1 only 15 bytes remain; the codec and size read zero and do not keep the
        // 1280 from the previous parse.
        head.setData(audio, 1); // too short: all fields zero
        assertEquals(0, head.getCodecID());
        assertEquals(0, head.getDataSize());
    }
}
