package com.zendavel.login.udp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinderCmdHeaderTest {

    @Test
    public void headerIsLittleEndianAndReadsBack() {
        FinderCmdHeader header = new FinderCmdHeader();
        header.preamble = new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        header.seqNum = 1;
        header.cmd = 0x0102;
        header.result = -1;

        byte[] bytes = header.ObjectToByte();

        assertEquals(header.getLength(), bytes.length);
        assertEquals(0x01, bytes[8]);
        assertEquals(0x00, bytes[9]);
        assertEquals(0x02, bytes[10]);
        assertEquals(0x01, bytes[11]);
        FinderCmdHeader read = new FinderCmdHeader(bytes);
        assertArrayEquals(header.preamble, read.preamble);
        assertEquals(1, read.seqNum);
        assertEquals(0x0102, read.cmd);
        assertEquals(-1, read.result);
    }
}
