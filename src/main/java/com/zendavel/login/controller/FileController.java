/*
 * Reads and writes whole UTF-8 text files in the app's private files directory, and turns a DOM
 * document into text that can be written there. Every method reports failure through its return
 * value instead of throwing: "" from read and xmltoStr, false from write. Files are named by plain
 * file names inside that directory.
 */
package com.zendavel.login.controller;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Text files in the app's private storage (the server list XML). */
public class FileController {

	public static boolean isFileExist(Context context, String fileName) {
		// Checks the same location that openFileInput and openFileOutput use.
		return context.getFileStreamPath(fileName).exists();
	}

	/** The file's text (UTF-8); "" when it cannot be read. */
	public static String read(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the end of the stream, then decodes all bytes at once, so
			// a multi-byte character split across two chunks still decodes correctly.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A missing file gives "" just as an unreadable one does.
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Replaces the file's content; false when it cannot be written. */
	public static boolean write(Context context, String fileName, String content) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing content instead of appending to it.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// The stream is closed on every path, and any error while closing is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The document as XML text; "" when it cannot be serialised. */
	public static String xmltoStr(Document document) {
		try {
			// A default transformer copies the tree as it is; only the declared encoding is set.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			// Writing into a StringWriter produces characters, so the encoding setting only
			// changes the text of the XML declaration.
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
