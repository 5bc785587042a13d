/*
 * Wraps one XML string parsed once into a DOM document, with lookups by tag name for text values,
 * attributes and counts. Each lookup searches the whole document and uses the first match unless
 * an index is given. When parsing fails the document stays null and the lookups return "", 0 or
 * null. Static helpers, unrelated to the XML, hold one process-wide screen wake lock, end the
 * app's process, and check file names.
 */
package com.zendavel.login.common;

import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CommonFunctions {

    /**
     * Shared by every caller in the process; non-null means this class created it and has not yet
     * released it.
     */
    public static PowerManager.WakeLock wakeLock;
    Document doc;
    String xmlString;
    DocumentBuilderFactory factory;
    DocumentBuilder db;
    InputSource inStream;

    /**
     * Parsing happens here, so every getter works on the document built from this one string.
     */
    public CommonFunctions(String xmlString) {
        this.xmlString = xmlString;
        try {
            factory = DocumentBuilderFactory.newInstance();
            // Refuse external entities where the parser supports it
            try {
                // These features are switched off where the parser accepts them; a parser that
                // rejects them is still used.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            db = factory.newDocumentBuilder();
            inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlString));
            doc = db.parse(inStream);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final String getTagValue(String tag) {
        String val = "";
        if (doc != null) {
            Element nd = (Element) doc.getElementsByTagName(tag).item(0);
            // The length check runs before trimming, so whitespace-only text comes back as ""
            // after trim; for example "<a> x </a>" returns "x".
            if (nd != null && nd.hasChildNodes()
                    && nd.getFirstChild().getNodeValue().length() != 0) {
                val = nd.getFirstChild().getNodeValue().trim();
            }
        }
        if (val == null) {
            val = "";
        }
        return val;
    }


    public final String getAttribute(String tag, String attrName) {
        String val = "";
        Node node;
        NamedNodeMap attrs;
        // Only the first element with the tag is read; a missing element or document returns "".
        node = (doc != null) ? doc.getElementsByTagName(tag).item(0) : null;
        if (node == null) {
            return val;
        }
        attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {

            // Compares every attribute name, so a matching attribute is found wherever it sits in
            // the list.
            if (attrs.item(i).getNodeName().equals(attrName))
                val = attrs.item(i).getNodeValue();
        }
        return val;
    }

    public final Document getDoc() {
        return doc;
    }

    public final int getXMLNodeCount(String key) {
        // Counts matching elements at any depth; 0 when the document failed to parse.
        NodeList nList = (doc != null) ? doc.getElementsByTagName(key) : null;
        return (nList != null) ? nList.getLength() : 0;
    }

    public final String getTagValueByIndex(String key, int index) {
        NodeList nList = (doc != null) ? doc.getElementsByTagName(key) : null;
        String strValue = null;
        Node val = null;
        if (nList != null) {
            // An index past the end falls back to the first element: with three matches, index 5
            // returns the first element's value.
            if (index < nList.getLength()) val = nList.item(index);
            else val = nList.item(0);
        }
        if (val != null) {
            // Unlike getTagValue, the text is not trimmed; an element with no children gives "",
            // while no match or no document gives null.
            if (val.getFirstChild() != null) strValue = val.getFirstChild().getNodeValue();
            else strValue = "";
        }
        return strValue;
    }

    public static void acquireWakeLock(Context ct) {
        // A second call while the lock is held does nothing, so nested acquires are not counted.
        if (wakeLock == null) {
            PowerManager pm;
            pm = (PowerManager) ct.getSystemService(Context.POWER_SERVICE);

            // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while held; the tag is
            // the caller's class name.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, ct.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
            // Cleared after release so the next acquireWakeLock builds and acquires a new lock.
            wakeLock = null;
        }
    }

    public static void killProcess(Context ct) {
        NotificationManager notificationManager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes this app's notifications first, since killing the process leaves posted
        // notifications on screen.
        notificationManager.cancelAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getRefinedFileName(String filename) {
        return filename.trim();
    }

    /**
     * The name must be non-null; it is invalid when blank after trimming or when it contains any
     * listed character, for example "a:b" or "  ".
     */
    public static boolean validateFileName(String filename) {

        boolean returnValue = true;

        String[] illegalChars = {"/", "|", "\\", ":", "?", "*", "<", ">", "\""};

        if (getRefinedFileName(filename).equals("")) returnValue = false;
        for (int i = 0; i < illegalChars.length; i++) {
            // Checks the untrimmed name, so leading or trailing spaces alone do not make it
            // invalid.
            if (filename.contains(illegalChars[i])) {
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }
}
