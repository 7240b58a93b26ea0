/*
 * Fetches an XML document in the background and turns each DefaultView element into a Plot from
 * its Loc, Latitude, Longitude and ID children. The list then goes to the listener on the main
 * thread. Tag names match ignoring case, and other children are ignored. Any network, parse or
 * number error yields null, while a document with no records yields an empty list.
 */
package com.telrolio.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlotDownloader extends AsyncTask<Void, Integer, ArrayList<Plot>> {

	private static final String TAG = "CEMETERY APP Plot Downloader";
	private static final String PLOT = "DefaultView";
	private static final String LOC = "Loc";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	private static final String ID = "ID";

	private ArrayList<Plot> plots;
	private NetworkCallListener listener = null;
	private String url;

	public PlotDownloader(NetworkCallListener listen, String urlRec) {
		listener = listen;
		url = urlRec;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected ArrayList<Plot> doInBackground(Void... arg0) {

		// The blocking download and parse run here, off the main thread.
		return downloadXML(url);
	}

	@Override
	protected void onProgressUpdate(Integer... args) {

	}

	@Override
	protected void onPostExecute(ArrayList<Plot> result) {

		// Receives null when downloadXML failed.
		listener.onNetworkCallComplete(result);
	}

	private ArrayList<Plot> downloadXML(String remoteXMLPath) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the downloaded XML
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}

		plots = new ArrayList<Plot>();

		try {
			URL url = new URL(remoteXMLPath);
			InputStream is = url.openStream();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(is);
			NodeList nodeList;

			Element elementRoot = doc.getDocumentElement();
			// Finds DefaultView elements at any depth below the root, in document order.
			nodeList = elementRoot.getElementsByTagName(PLOT);
			if (nodeList != null && nodeList.getLength() > 0) {

				for (int j = 0; j < nodeList.getLength(); j++) {

					Plot plot = new Plot();
					Node locationNode = nodeList.item(j);

					NodeList nodeChildren = locationNode.getChildNodes();

					for (int i = 0; i < nodeChildren.getLength(); i++) {

						Node currentChild = nodeChildren.item(i);
						String name = currentChild.getNodeName();

						// Children with no text, such as empty elements or the whitespace between
						// tags, are skipped; only the first child node's text is read.
						if (currentChild.getFirstChild() == null
								|| currentChild.getFirstChild().getNodeValue() == null)
							continue;

						if (name.equalsIgnoreCase(LOC)) {
							plot.setLoc(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(LATITUDE)) {
							plot.setLatitude(Double
									.parseDouble(currentChild.getFirstChild()
											.getNodeValue()));
						} else if (name.equalsIgnoreCase(LONGITUDE)) {
							plot.setLongitude(Double
									.parseDouble(currentChild.getFirstChild()
											.getNodeValue()));
						} else if (name.equalsIgnoreCase(ID)) {
							// A non-integer id throws and makes the whole download return null.
							plot.setId(Integer.parseInt(currentChild.getFirstChild()
									.getNodeValue()));
						} 
					}

					// Every record is added, even one with no recognized children.
					plots.add(plot);

				}

			}

		} catch (Exception ex) {
			Log.e(TAG, "Error: " + ex, ex);
			// Plots parsed so far are dropped, and the null return tells the listener the download
			// failed.
			return null;
		}

		return plots;
	}

}
