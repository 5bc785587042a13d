/*
 * Fixed 16-byte command header: an 8-byte preamble followed by four 16-bit fields, seqNum, cmd,
 * result and pad, each stored little-endian. The byte-array constructor reads a received header
 * into the fields and ObjectToByte writes them back in the same layout, so a header read and then
 * written gives the same 16 bytes.
 */
package com.zendavel.login.udp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FinderCmdHeader implements Serializable{
    private static final long serialVersionUID = 1L;
    public byte preamble[] = new byte[8];
    public short seqNum;
    public short cmd;
    public short result;
    public short pad;

    public FinderCmdHeader() {
        seqNum = 0;
        cmd = 0;
        result = 0;
        pad = 0;
    }

    public FinderCmdHeader(byte buf[]) {
        this();
        // Header fields are little-endian
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        bais.read(preamble, 0, preamble.length);
        byte twoByte[] = new byte[2];
        // If buf runs out, read fills fewer bytes and the rest stay zero, so a truncated header
        // yields zero for the missing fields; for example a buffer ending after one byte of cmd
        // gives cmd equal to that byte.
        bais.read(twoByte, 0, 2);
        seqNum = ByteBuffer.wrap(twoByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
        // Zeroing before each read keeps a short read from leaving bytes of the previous field in
        // twoByte.
        twoByte[0] = 0;
        twoByte[1] = 0;
        bais.read(twoByte, 0, 2);
        cmd = ByteBuffer.wrap(twoByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
        twoByte[0] = 0;
        twoByte[1] = 0;
        bais.read(twoByte, 0, 2);
        result = ByteBuffer.wrap(twoByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
        twoByte[0] = 0;
        twoByte[1] = 0;
        bais.read(twoByte, 0, 2);
        pad = ByteBuffer.wrap(twoByte).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * 8 preamble bytes plus four 2-byte fields make 16.
     */
    public int getLength() {
        return 16;
    }

    public byte[] ObjectToByte() {
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        byte[] yourBytes = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.write(preamble);
            // DataOutputStream writes big-endian, so each value is byte-reversed first to produce
            // little-endian output; seqNum 1 is written as 01 00.
            dos.writeShort(Short.reverseBytes(seqNum));
            dos.writeShort(Short.reverseBytes(cmd));
            dos.writeShort(Short.reverseBytes(result));
            dos.writeShort(Short.reverseBytes(pad));
            dos.flush();
            dos.close();
            baos.close();
            yourBytes = baos.toByteArray();
        } catch (Exception e) {
            System.err.println("translation: " + e.getMessage());
            e.printStackTrace();
        }
        return yourBytes;
    }
}
