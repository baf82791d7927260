/*
 * Checks the byte layout of ApduRequest.toByteArray under Robolectric: a bare request, then a full
 * header with three data bytes and Le, then a 256-byte block with no Le, and finally the rejection
 * of a 257-byte block.
 */
package com.alnolix.android.device.common.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApduRequestTest {

    @Test
    public void toByteArrayLaysOutHeaderLengthDataAndLe() {
        ApduRequest request = new ApduRequest();
        // A new request has no data and no Le, so only the four header bytes come out, all zero.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, request.toByteArray());

        ApduHeader header = new ApduHeader();
        header.setCla((byte) 0x80);
        header.setIns((byte) 0xCA);
        header.setP1((byte) 1);
        header.setP2((byte) 2);
        request.setHeader(header);
        request.setData(new byte[]{7, 8, 9});
        request.setLe((byte) 0x10);
        // Layout is CLA, INS, P1, P2, then the data length 3, the data, then Le last.
        assertArrayEquals(new byte[]{(byte) 0x80, (byte) 0xCA, 1, 2, 3, 7, 8, 9, 0x10}, request.toByteArray());

        // A full 256-byte block can't have its length in one byte, so the length byte is 0.
        byte[] block = new byte[256];
        block[255] = 5;
        request.setData(block);
        // Clearing Le drops the trailing byte, so the total is exactly 4 + 1 + 256.
        request.setLe(null);
        byte[] bytes = request.toByteArray();
        assertEquals(4 + 1 + 256, bytes.length);
        assertEquals(0, bytes[4]);
        // Index 260 is the last data byte (4 header + 1 length + 255), where block[255] = 5 lands.
        assertEquals(5, bytes[260]);
        // 257 bytes are rejected by setData itself, before any toByteArray call.
        assertThrows(IllegalArgumentException.class, () -> request.setData(new byte[257]));
    }
}
