// Replacement for the CyberGarage UPnP library (not served by any registry): one SSDP message (an
// HTTP-style start line and headers) with the address it came from.
package org.cybergarage.upnp.ssdp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SSDPPacket {

    private final String mText;
    private final String mRemoteAddress;
    private final Map<String, String> mHeaders = new HashMap<String, String>();

    /**
     * Unlike the library, whose packet wraps a received datagram and reads the sender from it,
     * this stub takes the decoded text and the sender's address as given.
     */
    public SSDPPacket(String text, String remoteAddress) {
        mText = text;
        mRemoteAddress = remoteAddress;
        String[] lines = text.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                mHeaders.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US),
                        lines[i].substring(colon + 1).trim());
            }
        }
    }

    private String header(String name) {
        String value = mHeaders.get(name);
        return value != null ? value : "";
    }

    public boolean isDiscover() {
        return mText.startsWith("M-SEARCH") && header("MAN").contains("ssdp:discover");
    }

    public boolean isAlive() {
        return header("NTS").equalsIgnoreCase("ssdp:alive");
    }

    public boolean isByeBye() {
        return header("NTS").equalsIgnoreCase("ssdp:byebye");
    }

    public String getST() {
        return header("ST");
    }

    public String getNT() {
        return header("NT");
    }

    public String getUSN() {
        return header("USN");
    }

    public String getLocation() {
        return header("LOCATION");
    }

    public String getServer() {
        return header("SERVER");
    }

    public String getRemoteAddress() {
        return mRemoteAddress;
    }

    @Override
    public String toString() {
        return mText;
    }
}
