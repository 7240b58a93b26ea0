/*
 * Downloads an XML document on a background thread, turns each DefaultView element into a Person,
 * and hands the list to the listener on the main thread. Each child element is matched by name
 * ignoring case and passed to the matching setter, with numeric text parsed first. Any failure,
 * whether network, parse or a malformed number, makes the whole result null. A document with no
 * records yields an empty list, so the listener must handle both cases.
 */
package com.telrolio.data;

import android.content.Context;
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

public class PersonPlotListDownloader extends AsyncTask<Void, Integer, ArrayList<Person>> {

	private static final String TAG = "CEMETERY APP Person Downloader";

	private static final String PERSON = "DefaultView";
	private static final String DEAD_ID = "Dead_Id";
	private static final String FIRST_NAME = "First_Name";
	/**
	 * Matching ignores case, so this constant also finds a Middle_Name element.
	 */
	private static final String MIDDLE_NAME = "MIddle_NAme";
	private static final String LAST_NAME = "Last_Name";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String SECTION = "Section";
	private static final String PLOT = "Plot";
	/**
	 * This tag and Section fill the same field, and whichever comes later in a record wins.
	 */
	private static final String SECT = "Sect";
	private static final String YOUTUBE = "Youtube_url";
	private static final String LOCATION = "location";
	private static final String PIC_AVAIL = "Pic_Avail";
	private static final String PIC_URL = "PicURL";
	private static final String OBITUARY = "obit";
	private static final String PLOTID = "plotid";

	private Context context;
	private ArrayList<Person> people;
	private NetworkCallListener listener = null;
	private String url;

	/**
	 * The context is given to every Person so its location setter can read resource strings.
	 */
	public PersonPlotListDownloader(NetworkCallListener listen, String urlRec, Context context) {
		listener = listen;
		url = urlRec;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected ArrayList<Person> doInBackground(Void... arg0) {

		return downloadXML(url);
	}

	@Override
	protected void onProgressUpdate(Integer... args) {

	}

	@Override
	protected void onPostExecute(ArrayList<Person> result) {

		// Runs on the main thread with the list, or with null if the download or parse failed.
		listener.onNetworkCallComplete(result);
	}

	private ArrayList<Person> downloadXML(String remoteXMLPath) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the downloaded XML
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}

		// Reset on each call so that a rerun does not append to an earlier result.
		people = new ArrayList<Person>();

		try {
			URL url = new URL(remoteXMLPath);

			Log.d("nearbyXML", url.toString());

			InputStream is = url.openStream();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(is);
			NodeList nodeList;

			Element elementRoot = doc.getDocumentElement();
			// Finds DefaultView elements at any depth below the root, in document order.
			nodeList = elementRoot.getElementsByTagName(PERSON);
			if (nodeList != null && nodeList.getLength() > 0) {

				for (int j = 0; j < nodeList.getLength(); j++) {

					Person person = new Person(this.context);
					Node locationNode = nodeList.item(j);

					NodeList nodeChildren = locationNode.getChildNodes();

					for (int i = 0; i < nodeChildren.getLength(); i++) {

						Node currentChild = nodeChildren.item(i);
						String name = currentChild.getNodeName();

						// Skips children with no text, such as empty elements and the whitespace
						// between tags; only the first child node's text is read.
						if (currentChild.getFirstChild() == null
								|| currentChild.getFirstChild().getNodeValue() == null)
							continue;

						if (name.equalsIgnoreCase(FIRST_NAME)) {
							person.setFirstName(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(MIDDLE_NAME)) {
							person.setMiddleName(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(LAST_NAME)) {
							// Besides storing the name, this strips a recognized cemetery name and
							// records the cemetery.
							person.setLastName(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(LATITUDE)) {
							person.setLatitude(Double
									.parseDouble(currentChild.getFirstChild()
											.getNodeValue()));
						} else if (name.equalsIgnoreCase(LONGITUDE)) {
							person.setLongitude(Double
									.parseDouble(currentChild.getFirstChild()
											.getNodeValue()));
						} else if (name.equalsIgnoreCase(SECTION)) {
							person.setSection(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(SECT)) {
							person.setSection(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(PLOTID)) {
							person.setPlotid(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(PLOT)) {
							person.setPlot(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(DEAD_ID)) {
							person.setId(Integer.parseInt(currentChild.getFirstChild()
									.getNodeValue()));
						} else if (name.equalsIgnoreCase(YOUTUBE)) {
							person.setYoutubeLink(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(LOCATION)) {
							person.setLocation(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(PIC_AVAIL)) {
							// Only the value 1 sets hasImage to true; any other integer sets it to
							// false, and non-numeric text makes the download fail.
							if (Integer.parseInt(currentChild.getFirstChild()
									.getNodeValue()) == 1) {
								person.setHasImage(true);
							} else {
								person.setHasImage(false);
							}
						} else if (name.equalsIgnoreCase(PIC_URL)) {
							person.setImageLink(currentChild.getFirstChild()
									.getNodeValue());
						} else if (name.equalsIgnoreCase(OBITUARY)) {
							person.setObituary(currentChild.getFirstChild()
									.getNodeValue());
						}
					}

					// A record is added even when none of its children matched, giving a Person
					// with default values.
					people.add(person);

				}

			}

		} catch (Exception ex) {
			// Returns null and drops any people already parsed.
			Log.e(TAG, "Error: " + ex, ex);
			return null;
		}

		return people;
	}

}
