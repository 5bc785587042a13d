// Replacement for the maker's LAN finder protocol helpers (not served by any registry): reads a
// finder reply, laid out as the 16-byte FinderCmdHeader (8-byte preamble whose first 6 bytes are
// the device's MAC, then little-endian shorts seqNum, cmd, result, pad) followed by DataTag
// entries (1-byte tag id, 1-byte length, data) up to a zero tag or the end of the buffer.
// common.udp.protocol.Protocols is the same class under the older name.
package com.zendavel.login.udp.util;

import java.util.ArrayList;

public class Protocols {

    private static final int HEADER_LENGTH = 16;
    private static final int CMD_OFFSET = 10;
    private static final int MAC_LENGTH = 6;
    /** One tag per network interface, each holding 6 MAC bytes. */
    private static final int TAG_MAC_ADDRESS = 2;

    public static short getCmdHeaderCommandId(byte[] buf) {
        if (buf == null || buf.length < HEADER_LENGTH) {
            return 0;
        }
        return (short) ((buf[CMD_OFFSET] & 0xff) | ((buf[CMD_OFFSET + 1] & 0xff) << 8));
    }

    /**
     * The MAC in the header preamble as "00-11-22-33-44-55" (upper-case hex); "" if too short.
     */
    public static String getCmdHeaderMacAddress(byte[] buf) {
        if (buf == null || buf.length < MAC_LENGTH) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAC_LENGTH; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", buf[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Copies the data of the first tag tagId into out (at most outLen bytes); out is left as it is
     * when the tag is absent.
     */
    public static void getTagData(byte[] buf, int bufLen, int tagId, byte[] out, int outLen) {
        int pos = findTag(buf, bufLen, tagId, 0);
        if (pos < 0 || out == null) {
            return;
        }
        int len = Math.min(buf[pos + 1] & 0xff, Math.min(outLen, out.length));
        System.arraycopy(buf, pos + 2, out, 0, len);
    }

    /**
     * The data of tag tagId as a little-endian unsigned number of up to 4 bytes; 0 when absent.
     */
    public static int getTagDataInt(byte[] buf, int bufLen, int tagId) {
        int pos = findTag(buf, bufLen, tagId, 0);
        if (pos < 0) {
            return 0;
        }
        int len = Math.min(buf[pos + 1] & 0xff, 4);
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (buf[pos + 2 + i] & 0xff);
        }
        return value;
    }

    /**
     * The MACs of all MAC tags, 6 bytes each, in the order they come.
     */
    public static ArrayList<byte[]> getMacAddressListInBytes(byte[] buf) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        if (buf == null) {
            return list;
        }
        int pos = findTag(buf, buf.length, TAG_MAC_ADDRESS, 0);
        while (pos >= 0) {
            int len = buf[pos + 1] & 0xff;
            if (len >= MAC_LENGTH) {
                byte[] mac = new byte[MAC_LENGTH];
                System.arraycopy(buf, pos + 2, mac, 0, MAC_LENGTH);
                list.add(mac);
            }
            pos = findTag(buf, buf.length, TAG_MAC_ADDRESS, pos + 2 + len);
        }
        return list;
    }

    /**
     * The offset of the next tag tagId at or after from (0 = first tag), or -1. A tag whose data
     * would run past the buffer ends the search.
     */
    private static int findTag(byte[] buf, int bufLen, int tagId, int from) {
        if (buf == null) {
            return -1;
        }
        int end = Math.min(bufLen, buf.length);
        int pos = Math.max(HEADER_LENGTH, from);
        while (pos + 2 <= end) {
            int id = buf[pos] & 0xff;
            int len = buf[pos + 1] & 0xff;
            if (id == 0 && len == 0) {
                return -1;
            }
            if (pos + 2 + len > end) {
                return -1;
            }
            if (id == (tagId & 0xff)) {
                return pos;
            }
            pos += 2 + len;
        }
        return -1;
    }
}
