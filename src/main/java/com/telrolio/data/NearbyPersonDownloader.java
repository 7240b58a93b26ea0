/*
 * Downloads an XML list of nearby burials on a background thread, maps each DefaultView element to
 * a Person, and delivers the list to a listener on the UI thread. downloadXML parses the response
 * with DOM and copies the text of recognized child elements into Person setters, matching tag
 * names without regard to case. Pic_Avail is read as a number, and image links come only from
 * PicURL. Any exception, such as a non-numeric id or coordinate, discards everything and the
 * listener receives null.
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
 * This class handles the conversion of XML request to nearby data
 *
 */
public class NearbyPersonDownloader extends AsyncTask<Void, Integer, ArrayList<Person>> {
    private static final String TAG = "CEMETERY APP Person Downloader";
    /**
     * Each element with this tag anywhere in the document yields one Person, in document order.
     */
    private static final String PERSON = "DefaultView";

    // Person details
    private static final String FIRST_NAME = "First_Name";
    private static final String LAST_NAME = "Last_Name";
    /**
     * Matching uses equalsIgnoreCase, so the casing of these constants does not matter: a tag with
     * the same spelling in any letter case matches.
     */
    private static final String MIDDLE_NAME = "MIddle_NAme";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SECTION = "Section";
    /**
     * Section and Sect both fill the section; when both are present, the one later in the element
     * is kept.
     */
    private static final String SECT = "Sect";
    private static final String PLOT = "Plot";
    private static final String DEAD_ID = "Dead_Id";
    private static final String LOCATION = "location";
    /**
     * Its value is stored through setHMIS_ID, not a separate lot-space field.
     */
    private static final String LOT_SPACE_ID = "lot_Space_Id";
    private static final String YOUTUBE = "Youtube_url";
    private static final String PIC_AVAIL = "Pic_Avail";
    private static final String PIC_URL = "PicURL";
    private static final String OBITUARY = "obit";
    /**
     * Loc and location are separate tags, stored through setLoc and setLocation respectively.
     */
    private static final String LOC = "Loc";
    private static final String PLOTID = "plotid";

    private ArrayList<Person> people;
    private NetworkCallListener listener = null;
    private String url;
    private Context context;

    /**
     * listener must not be null, since onPostExecute calls it without a check; context is handed
     * to every new Person.
     */
    public NearbyPersonDownloader(NetworkCallListener listener, String url, Context context) {
        super();
        this.listener = listener;
        this.url = url;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Person> doInBackground(Void... arg0) {
        // Runs off the UI thread, so the blocking URL read is allowed here.
        return downloadXML(url);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<Person> result) {
        // Called on the UI thread; result is null if downloadXML hit any exception.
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
        // A new list per call; it is returned only if the whole document parses without an
        // exception.
        people = new ArrayList<Person>();

        try {
            URL u = new URL(remoteXMLPath);
            Log.d("nearbyXML", u.toString());
            // A malformed URL or network error throws, and the method returns null.
            InputStream in = u.openStream();

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(in);
            Element docelm = dom.getDocumentElement();

            NodeList item = docelm.getElementsByTagName(PERSON);

            for (int i = 0; i < item.getLength(); i++) {

                // Fields absent from the element keep the values the Person constructor gives
                // them.
                Person tempPerson = new Person(context);
                Node person = item.item(i);
                NodeList personChildren = person.getChildNodes();

                for (int j = 0; j < personChildren.getLength(); j++) {

                    Node currentAttribute = personChildren.item(j);
                    String tempType = currentAttribute.getNodeName();

                    // Skips whitespace text nodes, empty elements, and elements nested inside
                    // other elements, none of which carry a text value in their first child.
                    if ((currentAttribute.getFirstChild() != null) &&
                            (currentAttribute.getFirstChild().getNodeValue() != null)) {
                        if (tempType.equalsIgnoreCase(FIRST_NAME)) {
                            tempPerson
                                    .setFirstName(currentAttribute
                                            .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(MIDDLE_NAME)) {
                            tempPerson
                                    .setMiddleName(currentAttribute
                                            .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(LAST_NAME)) {
                            tempPerson.setLastName(currentAttribute
                                    .getFirstChild().getNodeValue());
                        } else if (tempType.equalsIgnoreCase(LATITUDE)) {
                            // A coordinate that is not a valid double throws
                            // NumberFormatException, so one bad entry nulls the whole result.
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
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(PLOTID)) {
                            // equalsIgnoreCase compares whole names, so plotid and Plot never
                            // match each other, and their order here does not matter.
                            tempPerson.setPlotid(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(PLOT)) {
                            tempPerson.setPlot(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(DEAD_ID)) {
                            // Integer.parseInt rejects text such as "12.0" or " 12", and either
                            // one aborts the download.
                            tempPerson.setId(Integer
                                    .parseInt(currentAttribute
                                            .getFirstChild().getNodeValue()));
                            
                        } else if (tempType.equalsIgnoreCase(LOC)) {
                            tempPerson.setLoc(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(YOUTUBE)) {
                            tempPerson.setYoutubeLink(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(LOT_SPACE_ID)) {
                            tempPerson.setHMIS_ID(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(LOCATION)) {
                            tempPerson.setLocation(currentAttribute
                                    .getFirstChild().getNodeValue());
                            
                        } else if (tempType.equalsIgnoreCase(PIC_AVAIL)) {
                            // Only a value of exactly 1 sets the image flag. "0" or "2" clear it,
                            // and non-numeric text such as "yes" throws and nulls the result.
                            if(Integer.parseInt(currentAttribute.getFirstChild().getNodeValue())==1){
                                tempPerson.setHasImage(true);
                            }
                            else
                            {
                                tempPerson.setHasImage(false);
                            }
                            
                        } else if (tempType.equalsIgnoreCase(PIC_URL)) {
                            tempPerson.setImageLink((currentAttribute
                                    .getFirstChild().getNodeValue()));
                            
                        } else if (tempType.equalsIgnoreCase(OBITUARY)) {
                            tempPerson.setObituary((currentAttribute
                                    .getFirstChild().getNodeValue()));
                            
                        }
                    }

                }
                // Added even if no field matched, so an empty DefaultView still yields a Person
                // with default values.
                people.add(tempPerson);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e, e);
            // On failure the listener gets null rather than a partial list; an XML with no
            // matching elements instead gives an empty list.
            return null;
        }
        return people;
    }
}
