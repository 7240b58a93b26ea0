/*
 * Runs on a worker thread: it downloads an XML document from the given URL, parses it with DOM and
 * builds one Person per DefaultView element. The resulting list goes to the listener on the UI
 * thread. Any exception during fetch or parse makes the whole result null. Every Person's image
 * settings are then overwritten with a link built from stopid.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TreeDownloader extends AsyncTask<Void, Integer, ArrayList<Person>> {

	private Context context;
	/**
	 * Rebuilt on each download, so a second run starts from an empty list.
	 */
	private ArrayList<Person> people;
	private NetworkCallListener listener = null;
	private static final String TAG = "CEMETERY APP Person Downloader";
	/**
	 * Used only to build the image link given to every parsed Person.
	 */
	private String stopid;
	private String url;

	// XML node keys

	private static final String PERSON = "DefaultView";
	/**
	 * These keys are compared to child element names with equalsIgnoreCase, so "latitude" also
	 * matches LATITUDE.
	 */
	private static final String TITLE = "Last_Name";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	private static final String LOCATION = "Sect";
	private static final String ENDOWMENT = "endowment";
	private static final String BURIAL_DATE = "burial_date_dt";
	private static final String PIC_URL = "PicURL";
	private static final String PIC_AVAIL = "Pic_Avail";
	private static final String OBITUARY ="Obit";
	private static final String STOPTYPE = "StopType";
	private static final String HMIS_ID = "HMIS_ID";

	public TreeDownloader(NetworkCallListener l, String remoteURL, Context c, String stopid) {

		listener = l;
		this.url = remoteURL;
		this.stopid = stopid;
		this.context = c;

	}

	@Override
	protected void onPreExecute()

	{

	}

	@Override
	protected ArrayList<Person> doInBackground(Void... params) {

		// Returns null if the download or parsing failed, and an empty list if no DefaultView
		// elements were found.
		return downloadXML(url);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(ArrayList<Person> result) {

		// Runs on the UI thread, so result can be null and the listener must handle that.
		this.listener.onNetworkCallComplete(result);

	}

	private ArrayList<Person> downloadXML(String remoteXMLPath)

	{
		InputStream xmlDataInput = null;

		// establish factory for building parsers

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not expand entity references from the remote document
		factory.setExpandEntityReferences(false);

		people = new ArrayList<Person>();

		// fetch the xml and load it into dom, assemble the list of people by
		// parsing each person node

		try

		{

			URL url = new URL(remoteXMLPath);

			Log.d(TAG, url.toString());

			Log.d("Tree Downloader", url.toString());

			xmlDataInput = url.openStream();

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(xmlDataInput);

			Element root = dom.getDocumentElement();

			// getElementsByTagName matches DefaultView elements at any depth under the root, in
			// document order.
			NodeList items = root.getElementsByTagName(PERSON);

			for (int i = 0; i < items.getLength(); i++)

			{

				Person person = new Person(context);

				Node item = items.item(i); // the current person node

				// The children include whitespace text nodes named "#text", which match no key and
				// are skipped.
				NodeList properties = item.getChildNodes(); // the node's
															// properties

				for (int j = 0; j < properties.getLength(); j++)

				{

					Node property = properties.item(j);

					String name = property.getNodeName();

					// An empty element such as <Sect/> has no child, so the Person keeps its
					// default for that field.
					if (property.getFirstChild() != null)
					{
						// The first child's value is null when it is an element, so only
						// properties whose first child is text are read.
						if (property.getFirstChild().getNodeValue() != null)

						// pluck out each piece of data and set the currently
						// assembling Person based on the field name.
						{
							if (name.equalsIgnoreCase(TITLE)) {
								person.setFirstName(property.getFirstChild().getNodeValue());

							} else if (name.equalsIgnoreCase(LATITUDE)) {

								// A non-numeric value throws NumberFormatException, which reaches
								// the outer catch. The whole download then returns null and loses
								// the people already parsed.
								person.setLatitude(Double.parseDouble(property.getFirstChild().getNodeValue()));

							} else if (name.equalsIgnoreCase(LONGITUDE)) {

								person.setLongitude(Double.parseDouble(property.getFirstChild().getNodeValue()));

							} else if (name.equalsIgnoreCase(LOCATION)) {

								person.setLocation(property.getFirstChild().getNodeValue());

							} else if (name.equalsIgnoreCase(ENDOWMENT)) {

								person.setEndowment(property.getFirstChild().getNodeValue());

							} else if (name.equalsIgnoreCase(BURIAL_DATE)) {

								person.setBurialDate(property.getFirstChild().getNodeValue());

							} else if (name.equalsIgnoreCase(PIC_AVAIL)) {

								// Any non-empty text sets hasImage, so even a value of "0" counts
								// as true.
								person.setHasImage(true);

							} else if (name.equalsIgnoreCase(PIC_URL)) {

								person.setImageLink(property.getFirstChild().getNodeValue());

							}

						// Check if the node name is for the obituary
							 else if(name.equalsIgnoreCase(OBITUARY))
							{
								person.setObituary(property.getFirstChild().getNodeValue());

								Log.d("SAMMMM",person.getObituary());

							}
							else if (name.equalsIgnoreCase(STOPTYPE))
							{
								person.setStopType(property.getFirstChild().getNodeValue());
							}
							else if(name.equalsIgnoreCase(HMIS_ID))
							{
								person.setHMIS_ID(property.getFirstChild().getNodeValue());
								Log.d("RICKY ROZAY", person.getHMIS_ID()+ " ");
							}

						}

					}

				}
				// These two calls run for every person after the property loop, overriding any
				// PicURL or Pic_Avail read above. With stopid "42", every person gets the same
				// link ending in 42.jpg.
				person.setHasImage(true);
				person.setImageLink("https://www.telrolio.com/Private/tree/"+stopid + ".jpg");

				// Adds the person to the list of people

				people.add(person);

			}

		} catch (Exception e)

		{

			// Log the error

			Log.e(TAG, "Error: " + e, e);

			// Any failure, including a bad URL, network error, parse error or number format error,
			// discards the partial list.
			return null;

		}

		return people;

	}

}
