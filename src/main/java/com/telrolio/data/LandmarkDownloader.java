/*
 * Downloads an XML document of landmark stops on a background thread, turns each DefaultView
 * element into a Person, then hands the list to a listener on the UI thread. doInBackground calls
 * downloadXML, which opens the URL, parses it with DOM, and copies each recognized child element's
 * text into a Person setter. onPostExecute passes the result on. Any exception during download or
 * parsing, including an unparsable number, makes the whole result null rather than a partial list.
 * Every entry is marked as having an image whose link is built from the stop id given to the
 * constructor.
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

/**
 * This class handles the conversion of XML request to landmark data
 * 
 */
public class LandmarkDownloader extends AsyncTask<Void, Integer, ArrayList<Person>> {
    private static final String TAG = "CEMETERY APP Person Downloader";
    /**
     * Each element with this tag, at any depth, becomes one Person; its direct children supply the
     * fields below.
     */
    private static final String PERSON = "DefaultView";

    // Stop details
    private static final String TITLE = "Stop_title";
    /**
     * These tag names are matched against child element names with equalsIgnoreCase, so letter
     * case does not matter.
     */
    private static final String STOPTYPE = "StopType";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String SECTION = "Section";
    /**
     * Either Section or Sect fills the section; if both appear, the later one in the element wins.
     */
    private static final String SECT = "Sect";
    private static final String PLOT = "Plot";
    private static final String DOB = "DOB";
    private static final String DOD = "DOD";
    private static final String DEAD_ID = "Dead_ID";
    private static final String LOCATION = "location";
    private static final String HMIS_ID = "HMIS_ID";
    private static final String YOUTUBE = "Youtube_Link";
    private static final String ENDOWMENT = "endowment";
    private static final String BURIAL_DATE = "burial_date_dt";
    private static final String PIC_AVAIL = "Pic_Avail";
    private static final String PIC_URL = "PicURL";
    private static final String LINK = "ExternalLink";
    private static final String OBITUARY = "Description";
    private static final String PLOTID = "plotid";

    /**
     * Rebuilt on each downloadXML call; only the returned list reaches the listener.
     */
    private ArrayList<Person> people;
    private NetworkCallListener listener = null;
    private String url;
    /**
     * Used only to name the image file assigned to every parsed entry.
     */
    private String stopid;
    private Context context;

    /**
     * The listener must be non-null, because onPostExecute calls it without a check; context is
     * passed to each new Person.
     */
    public LandmarkDownloader(NetworkCallListener listener, String url, Context context, String stopid) {
        super();
        this.listener = listener;
        this.url = url;
        this.stopid = stopid;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Person> doInBackground(Void... arg0) {
        return downloadXML(url);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<Person> result) {
        // Runs on the UI thread after doInBackground; result is null when downloadXML caught an
        // exception.
        listener.onNetworkCallComplete(result);
    }

    /**
     * Converts data into a list of Person objects
     * 
     * @param remoteXMLPath Url to the service request
     * @return Person object list
     */
    private ArrayList<Person> downloadXML(String remoteXMLPath) {
        DocumentBuilderFactory dbf =
                DocumentBuilderFactory.newInstance();
        // Fresh list per call; entries are added only after a whole element is read, but a later
        // exception still discards them all.
        people = new ArrayList<Person>();

        try {
            URL u = new URL(remoteXMLPath);
            Log.d(TAG, u.toString());
            Log.d("LandmarkDownloader", u.toString());
            // Blocking network read; a malformed URL or I/O error jumps to the catch and the
            // method returns null.
            InputStream in = u.openStream();

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(in);
            Element docelm = dom.getDocumentElement();

            // getElementsByTagName searches the whole subtree in document order, so the list order
            // follows the XML.
            NodeList item = docelm.getElementsByTagName(PERSON);

            for (int i = 0; i < item.getLength(); i++) {

                // Fields with no matching child element keep the values the Person constructor
                // gives them.
                Person tempPerson = new Person(context);

                Node person = item.item(i);
                NodeList personChildren = person.getChildNodes();

                for (int j = 0; j < personChildren.getLength(); j++) {

                    Node currentAttribute = personChildren.item(j);
                    String tempType = currentAttribute.getNodeName();
                    // Skips whitespace text nodes between elements, empty elements such as <DOB/>,
                    // and elements whose first child is itself an element, since none of these has
                    // a first child with a text value.
                    if ((currentAttribute.getFirstChild() != null) &&
                            (currentAttribute.getFirstChild().getNodeValue() != null)) {
                        // The stop title is stored through setFirstName.
                        if (tempType.equalsIgnoreCase(TITLE)) {
                            tempPerson
                                    .setFirstName(currentAttribute
                                            .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(LATITUDE)) {
                            // Double.parseDouble throws NumberFormatException on text like "n/a",
                            // which aborts the whole download.
                            tempPerson.setLatitude(Double
                                    .parseDouble(currentAttribute
                                            .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(LONGITUDE)) {
                            tempPerson.setLongitude(Double
                                    .parseDouble(currentAttribute
                                            .getFirstChild().getNodeValue()));
                            
                        } else if (tempType.equalsIgnoreCase(SECTION) ||
                        		tempType.equalsIgnoreCase(SECT)) {
                        	
                            tempPerson.setSection(currentAttribute
                                    .getFirstChild()
                                    .getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(PLOT)) {
                            tempPerson.setPlot(currentAttribute
                                    .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(LINK)) {
                            tempPerson.setLink(currentAttribute
                                    .getFirstChild().getNodeValue());

                        } else if (tempType.equalsIgnoreCase(PLOTID)) {
                            tempPerson.setPlotid(currentAttribute
                                    .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(DOB)) {
                            tempPerson.setDob(currentAttribute.getFirstChild()
                                    .getNodeValue());
                        } else if (tempType.equalsIgnoreCase(DOD)) {
                            tempPerson.setDod(currentAttribute.getFirstChild()
                                    .getNodeValue());
                        } else if (tempType.equalsIgnoreCase(DEAD_ID)) {
                            // Non-numeric text here throws, and the method then returns null for
                            // every entry.
                            tempPerson.setId(Integer
                                    .parseInt(currentAttribute
                                            .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(YOUTUBE)) {
                            tempPerson.setYoutubeLink(currentAttribute
                                    .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(LOCATION)) {
                            tempPerson.setLocation(currentAttribute
                                    .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(ENDOWMENT)) {
                            tempPerson.setEndowment((currentAttribute
                                    .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(BURIAL_DATE)) {
                            tempPerson.setBurialDate((currentAttribute
                                    .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(PIC_AVAIL)) {
                            // Any non-empty Pic_Avail value, even "0", sets the flag; the flag is
                            // set again below for all entries.
                            tempPerson.setHasImage(true);
                        } else if (tempType.equalsIgnoreCase(PIC_URL)) {
                            tempPerson.setImageLink((currentAttribute
                                    .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(OBITUARY)) {
                            tempPerson.setObituary((currentAttribute
                                    .getFirstChild().getNodeValue()));
                            Log.d("ALEXXX", tempPerson.getObituary());
                        } else if (tempType.equalsIgnoreCase(STOPTYPE)) {
                            tempPerson.setStopType((currentAttribute
                                    .getFirstChild().getNodeValue()));
                        } else if (tempType.equalsIgnoreCase(HMIS_ID)) {
                            tempPerson.setHMIS_ID((currentAttribute
                                    .getFirstChild().getNodeValue()));
                            Log.d("RICKY ROZAY", tempPerson.getHMIS_ID() + " ");
                        }
                    }

                }
                // Applied after the child loop, so it overrides any Pic_Avail or PicURL value read
                // above: every entry from one download gets the same image link, built from
                // stopid, e.g. stop id 42 gives a path ending in 42.jpg.
                tempPerson.setHasImage(true);

                tempPerson.setImageLink("https://www.telrolio.com/Private/landmarks/"+stopid+".jpg");
                // Added even if no child matched, so an empty DefaultView still yields a Person
                // with default values.
                people.add(tempPerson);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e, e);
            // Callers get null, not an empty or partial list, on any failure; an XML with no
            // DefaultView elements instead yields an empty list.
            return null;
        }

        return people;
    }
}
