/*
 * Blocking helpers: getXML reads a URL's whole body as UTF-8 text, XMLfromString turns text into a
 * DOM document, and getValue reads the text of an element's first matching descendant.
 */
package com.telrolio.data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Blocking XML fetch and parse helpers. A failed fetch gives "", a failed parse an empty document.
 */
public class XMLfunctions {

	public static String getXML(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends when read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static Document XMLfromString(String xml) {
		DocumentBuilder db;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return db.newDocument();
		}
	}

	public static String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, so a nested element with the same tag can
		// be the one returned; no match gives an empty string.
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
