/*
 * Builds a 28-byte IO control packet: a 4-byte prefix, a 16-byte head at bytes 4 to 19 and an
 * 8-byte payload. It encrypts the packet in place with a 32-byte session key and expects the head
 * bytes to change. Decrypting the packet without its first four bytes must return 0 and restore
 * the plain bytes; a buffer one byte shorter must return -2.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class P2PDevPacketTest {
    @Test
    public void encryptedIOCtrlPacketDecryptsBack() {
        P2PDev dev = new P2PDev();
        // Set directly on the field: 32 ASCII bytes.
        dev.m_bytSessionKey = "0123456789abcdef0123456789abcdef".getBytes();
        byte[] plain = new byte[20 + 8];
        plain[0] = 24;          // 16 + payload, little-endian
        plain[3] = 4;           // stream IO type: IO control
        plain[4] = 0x30;        // IOCTRL type 0x0330
        plain[5] = 0x03;
        plain[6] = 8;           // payload size
        plain[8] = 2;           // the first xor key the device is told
        // Payload bytes i*7, for example 140 and 147, wrap into negative bytes, so a decrypt that
        // altered the payload would be caught.
        for (int i = 20; i < plain.length; i++) plain[i] = (byte) (i * 7);

        byte[] pkt = plain.clone();
        dev.EncryptPacket(pkt, pkt.length);
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 4, 20), Arrays.copyOfRange(pkt, 4, 20)));

        // The receive buffer drops the first four bytes, leaving 24, and 4 is passed as
        // DecryptPacket's first argument.
        byte[] recv = Arrays.copyOfRange(pkt, 4, pkt.length);
        assertEquals(0, dev.DecryptPacket(4, recv, recv.length));
        assertArrayEquals(Arrays.copyOfRange(plain, 4, plain.length), recv);
        recv = Arrays.copyOfRange(pkt, 4, pkt.length - 1);
        // 23 bytes: the same packet with its last byte cut off.
        assertEquals(-2, dev.DecryptPacket(4, recv, recv.length));
    }
}
