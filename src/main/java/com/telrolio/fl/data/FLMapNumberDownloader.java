/*
 * Downloads an XML list of map elements on a background thread and builds an FLMapNumber from each
 * element's value and text attributes. It then passes the list to a NetworkCallListener on the UI
 * thread. A successful result starts with a placeholder titled "Map Number" with an empty code,
 * ahead of the parsed entries. Any exception makes the whole result null instead.
 */
package com.telrolio.fl.data;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.telrolio.data.NetworkCallListener;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FLMapNumberDownloader extends AsyncTask<Void, Integer, ArrayList<FLMapNumber>> {

    private static final String TAG = "CEMETERY APP Forrest Lawn Section Downloader";
    
    private NetworkCallListener listener = null;
    private String url;

    /**
     * downloadXML rebuilds this list on each call, and it is the list handed to the listener.
     */
    private ArrayList<FLMapNumber> mapnumbers;
    
    public FLMapNumberDownloader(NetworkCallListener listener, String url) {
    	this.listener = listener;
    	this.url = url;
    }	

    @Override
    protected void onPreExecute() {

        // nothing to do here

    }

    @Override
    protected ArrayList<FLMapNumber> doInBackground(Void... arg0) {
    	
    	// Runs off the UI thread, so the blocking network read and parsing stay out of
    	// onPostExecute.
    	return downloadXML(url);
    }

    @Override
    protected void onProgressUpdate(Integer... args) {

        // nothing to do here

    }	

    @Override
    protected void onPostExecute(ArrayList<FLMapNumber> result) {
        // Receives null when downloading or parsing failed.
        listener.onNetworkCallComplete(result);
    }

    private ArrayList<FLMapNumber> downloadXML(String remoteXMLPath) {

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }

        mapnumbers = new ArrayList<FLMapNumber>();
        // The placeholder is added before parsing, so index 0 is a prompt entry with code "" and
        // parsed maps start at index 1.
        FLMapNumber mapnumberEmpty = new FLMapNumber();
        mapnumberEmpty.setTitle("Map Number");
        mapnumberEmpty.setCode("");
        
        mapnumbers.add(mapnumberEmpty);

        try {
        	URL url = new URL(remoteXMLPath);

        	Log.d("MAPCODEURL", url.toString());
            
        	Log.d("URL Tour Click", url.toString());
            
        	InputStream input = url.openStream();
        	
        	DocumentBuilder builder = builderFactory.newDocumentBuilder();
    		Document doc = builder.parse(input);
    		Element root = doc.getDocumentElement();
    		NodeList items = root.getElementsByTagName("map");

    		// intRowPos is reused for both attribute searches in each pass, and every indexOf
    		// overwrites it.
    		int intRowPos = 0;
    		
    		for (int i = 0; i < items.getLength(); i++) {
                FLMapNumber mapnumber = new FLMapNumber();

                Node item = items.item(i);
 
                StringWriter sw = new StringWriter();
                Transformer serializer = TransformerFactory.newInstance().newTransformer();

                serializer.transform(new DOMSource(item), new StreamResult(sw));

                String result = sw.toString();
                String strRow = result;
                // Example: for <map value="A1" text="Map 1"/>, the search lands on v, the +1 and
                // the next quote search move past value=", and the closing quote ends the value,
                // giving "A1".
                intRowPos = strRow.indexOf("value=\"");
                strRow = strRow.substring(intRowPos + 1);
                strRow = strRow.substring(strRow.indexOf("\"") +1);
                intRowPos = strRow.indexOf("\"");
                strRow = strRow.substring(0,intRowPos); //map code value
                
                String strRow1 = result;
                // The same steps read the title, giving "Map 1" for the example above.
                intRowPos = strRow1.indexOf("text=\"");                
                strRow1 = strRow1.substring(intRowPos + 1);
                strRow1 = strRow1.substring(strRow1.indexOf("\"") +1);
                intRowPos = strRow1.indexOf("\"");
                strRow1 = strRow1.substring(0,intRowPos); //map number text
                
                // The value attribute becomes the code and the text attribute the title, the same
                // fields the placeholder sets.
                mapnumber.setCode(strRow);
                mapnumber.setTitle(strRow1);
                mapnumbers.add(mapnumber);

            }  

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e, e);
            // Returning null here discards the placeholder and any maps parsed so far.
            return null;
        }
        
        return mapnumbers;
    }
}
