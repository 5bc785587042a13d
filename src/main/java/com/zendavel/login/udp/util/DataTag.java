/*
 * Parses one tag from a byte buffer: byte 0 is the tag ID, byte 1 the length, and up to 128
 * following bytes go into tagData. A null or shorter-than-two-byte buffer leaves the fields at
 * their defaults.
 */
package com.zendavel.login.udp.util;

public class DataTag {
    public byte tagId;
    public byte len;
    public byte[] tagData = new byte[128];

    public DataTag(byte[] tagBuf) {
        dataTagParse(tagBuf);
    }

    private boolean dataTagParse(byte[] tag) {
        if (tag == null || tag.length < 2) {
            return false;
        }
        tagId = tag[0];
        len = tag[1];
        // The len byte does not limit the copy: a 10-byte buffer copies 8 bytes, a 200-byte buffer
        // copies only 128.
        int count = Math.min(tag.length - 2, tagData.length);
        System.arraycopy(tag, 2, tagData, 0, count);
        return true;
    }

    public int getTag() {
        // Returns the signed byte value, so a tag byte of 0xFF gives -1 rather than 255.
        return Integer.parseInt(Byte.toString(tagId));
    }

    public int getLen() {
        return Integer.parseInt(Byte.toString(len));
    }

    public byte[] getTagData() {
        return tagData;
    }
}
