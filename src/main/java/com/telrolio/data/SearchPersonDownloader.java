/*
 * Downloads an XML document from a URL on a background thread, turns each DefaultView element into
 * a Person, and hands the list to a NetworkCallListener on the UI thread. doInBackground runs
 * downloadXML, which fetches and parses the document with DOM. It then copies each child element's
 * text into the matching Person setter, choosing the setter by case-insensitive tag name.
 * onPostExecute passes the result to the listener, or null after any failure, and the people field
 * is rebuilt on every downloadXML call.
 */
package com.telrolio.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchPersonDownloader extends AsyncTask<Void, Integer, ArrayList<Person>> {
	private static final String TAG = "CEMETERY APP Person Downloader";
	private String url;

	private Context context;
	private NetworkCallListener listener = null;

	/**
	 * The context is given to every Person created while parsing. The listener must be non-null,
	 * because onPostExecute calls it unconditionally.
	 */
	public SearchPersonDownloader(NetworkCallListener listener, String url, Context context){
		this.listener = listener;
		this.url = url;
		this.context = context;
	}
	@Override
	protected void onPreExecute(){

	}
	@Override
	protected ArrayList<Person> doInBackground(Void... arg0) {

		// Runs off the UI thread; the returned list, or null on failure, is delivered to
		// onPostExecute.
		return downloadXML(url);
	}

	@Override
	protected void onProgressUpdate(Integer... args){

	}
	@Override
	protected void onPostExecute(ArrayList<Person> result){
		// Runs on the UI thread after doInBackground; listeners must handle a null result, which
		// means downloading or parsing failed.
		listener.onNetworkCallComplete(result);
	}

	// Element that holds one person
	private static final String PERSON = "DefaultView";

	// Field tag names
	private static final String FIRST_NAME = "First_Name";
	private static final String MIDDLE_NAME = "Middle_Name";
	private static final String LAST_NAME = "Last_Name";
	private static final String LINK = "ExternalLink";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	private static final String SECTION = "Section";
	/**
	 * Either Section or Sect sets the section, so a document may use either tag.
	 */
	private static final String SECT = "Sect";
	private static final String PLOT = "Plot";
	private static final String PLOTID = "plotid";
	private static final String DOB = "DOB";
	private static final String DOD = "DOD";
	private static final String DEAD_ID = "Dead_ID";
	private static final String YOUTUBE = "Youtube_url";
	private static final String LOCATION = "location";
	private static final String ENDOWMENT = "endowment";
	private static final String BURIAL_DATE = "burial_date_dt";
	private static final String PIC_AVAIL = "Pic_Avail";
	private static final String PIC_URL = "PicURL";
	private static final String OBITUARY = "obit1";
	private static final String STOPTYPE = "StopType";
	private static final String HMIS_ID = "HMIS_ID";

	/**
	 * Filled and returned by downloadXML, which replaces it with a new list at the start of each
	 * call.
	 */
	private ArrayList<Person> people;

	private ArrayList<Person> downloadXML(String remoteXMLPath) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off resolution of external general and parameter entities; if the parser
			// supports neither feature, the exception is swallowed and parsing goes on with the
			// parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser doesn't support these features
		}
		people = new ArrayList<Person>();

		try {
			URL url = new URL(remoteXMLPath);
			Log.d(TAG, url.toString());
			Log.d("SEARCHPERSONDOWNLOADER",url.toString());
			// The stream goes straight to the parser, and any I/O or parse error falls to the
			// catch below.
			InputStream input = url.openStream();
		
			Document document = factory.newDocumentBuilder().parse(input);
			Element docElement = document.getDocumentElement();
			// Finds every DefaultView element at any depth under the root, in document order, so
			// the output list keeps that order.
			NodeList nList = docElement.getElementsByTagName(PERSON);

			//Iterate through the person elements
			for(int i = 0; i < nList.getLength(); i++){
				// Fields with no matching child element keep whatever default Person gives them.
				Person person = new Person(context);

				NodeList children = nList.item(i).getChildNodes();

				for(int j = 0; j < children.getLength(); j++){
					Node key = children.item(j);

					String tag = key.getNodeName();
					String value;

					// Skips empty elements, such as whitespace text nodes between elements, and
					// elements whose first child has no node value. Only the first child's text is
					// read, so text split across several child nodes yields just its first piece.
					if (key.getFirstChild() != null) {
						if (key.getFirstChild().getNodeValue() != null) {
							//First_Name
							if(tag.equalsIgnoreCase(FIRST_NAME)){

								value = key.getFirstChild().getNodeValue();
								person.setFirstName(value);
							}
							else if(tag.equalsIgnoreCase(MIDDLE_NAME)){

								value = key.getFirstChild().getNodeValue();
								person.setMiddleName(value);
							}
							else if(tag.equalsIgnoreCase(LAST_NAME)){
								value = key.getFirstChild().getNodeValue();
								person.setLastName(value);
							}
							else if(tag.equalsIgnoreCase(LINK)){
								value = key.getFirstChild().getNodeValue();
								person.setLink(value);
							}
							else if(tag.equalsIgnoreCase(LATITUDE)){
								value = key.getFirstChild().getNodeValue();
								// Double.parseDouble throws on non-numeric text, which aborts the
								// whole download and returns null, not just this person.
								double d = Double.parseDouble(value);
								person.setLatitude(d);
							}
							else if(tag.equalsIgnoreCase(LONGITUDE)){
								value = key.getFirstChild().getNodeValue();
								double d = Double.parseDouble(value);
								person.setLongitude(d);
							}
							else if(tag.equalsIgnoreCase(SECTION) || tag.equalsIgnoreCase(SECT)){
								value = key.getFirstChild().getNodeValue();
								person.setSection(value);
							}
							else if(tag.equalsIgnoreCase(PLOT)){
								value = key.getFirstChild().getNodeValue();
								person.setPlot(value);
							}
							else if(tag.equalsIgnoreCase(PLOTID)){
								value = key.getFirstChild().getNodeValue();
								person.setPlotid(value);
							}
							else if(tag.equalsIgnoreCase(DOB)){
								value = key.getFirstChild().getNodeValue();
								person.setDob(value);
							}
							else if(tag.equalsIgnoreCase(DOD)){
								value = key.getFirstChild().getNodeValue();
								person.setDod(value);
							}
							else if(tag.equalsIgnoreCase(DEAD_ID)){
								value = key.getFirstChild().getNodeValue();
								// A non-integer Dead_ID, like a bad coordinate, makes the whole
								// method return null.
								int id = Integer.parseInt(value);
								person.setId(id);
							}
							else if(tag.equalsIgnoreCase(YOUTUBE)){
								value = key.getFirstChild().getNodeValue();
								person.setYoutubeLink(value);
							}
							else if(tag.equalsIgnoreCase(LOCATION)){
								value = key.getFirstChild().getNodeValue();
								person.setLocation(value);
							}
							else if(tag.equalsIgnoreCase(ENDOWMENT)){
								value = key.getFirstChild().getNodeValue();
								person.setEndowment(value);
							}
							else if(tag.equalsIgnoreCase(BURIAL_DATE)){
								value = key.getFirstChild().getNodeValue();
								person.setBurialDate(value);
							}
							else if(tag.equalsIgnoreCase(PIC_AVAIL)){
								value = key.getFirstChild().getNodeValue();
								int intvalue = Integer.parseInt(value);
								// Only the exact value 1 means a picture is available: "1" gives
								// true, while "0" or "2" give false, and non-integer text aborts
								// the download.
								if (intvalue == 1) {
									person.setHasImage(true);
								} else {
									person.setHasImage(false);
								}
							}
							else if(tag.equalsIgnoreCase(PIC_URL)){
								value = key.getFirstChild().getNodeValue();
								person.setImageLink(value);
							}
							else if(tag.equalsIgnoreCase(OBITUARY)){
								value = key.getFirstChild().getNodeValue();
								person.setObituary(value);
							}
							else if(tag.equalsIgnoreCase(STOPTYPE)){
								value = key.getFirstChild().getNodeValue();
								person.setStopType(value);
							}
							else if(tag.equalsIgnoreCase(HMIS_ID)){
								value = key.getFirstChild().getNodeValue();
								person.setHMIS_ID(value);
							}

						}
					}


				}
				// Every DefaultView element yields a Person, even one with no recognized fields.
				people.add(person);
			}
		} catch (Exception e) {
			// Any exception, from the network, the parser or a number conversion, discards the
			// partial list and yields null.
			Log.e(TAG, "Error: " + e, e);
			return null;
		}

		return people;
	}
}
