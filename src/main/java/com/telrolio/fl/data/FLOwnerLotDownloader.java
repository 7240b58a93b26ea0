/*
 * Downloads an XML document on a background thread, turns each "ownerlot" element into an
 * FLOwnerLot, and delivers the list to a NetworkCallListener on the UI thread. downloadXML parses
 * the stream and serializes each matching element back to text. getFromXML then cuts six attribute
 * values out of that text. Any exception makes the result null, so the listener gets either a
 * complete, possibly empty list or null.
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
public class FLOwnerLotDownloader extends AsyncTask<Void, Integer, ArrayList<FLOwnerLot>> {
	
	private static final String TAG = "CEMETERY APP FLOwnerLotDownloader";
	private String url;
	private ArrayList<FLOwnerLot> ownerlots;
	private NetworkCallListener listener = null;
	
	public FLOwnerLotDownloader(NetworkCallListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<FLOwnerLot> doInBackground(Void... arg0) {
		return downloadXML(url);
	}
	
	@Override
	protected void onProgressUpdate(Integer... args) {
	}

	@Override
	protected void onPostExecute(ArrayList<FLOwnerLot> result) {
		listener.onNetworkCallComplete(result);
	}
	
	private ArrayList<FLOwnerLot> downloadXML(String remoteXMLPath) {
		
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		// Replaced on each call, so the field only ever holds the latest download's lots.
		ownerlots = new ArrayList<FLOwnerLot>();
		
		try {
			
		    URL url = new URL(remoteXMLPath);
		    
		    InputStream input =  url.openStream();

		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    Document doc = builder.parse(input);
		    Element element = doc.getDocumentElement();
		    		    
		    // Finds "ownerlot" elements at any depth in document order. A document without any
		    // gives an empty list.
		    NodeList nodeList = element.getElementsByTagName("ownerlot");

			for (int i = 0; i <   nodeList.getLength(); i++) {
				
				FLOwnerLot ownerlot = new FLOwnerLot();
				Node childNode = nodeList.item(i);
				
				StringWriter sw = new StringWriter();
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				
				// The element is written back out as markup so each attribute can be located with
				// indexOf.
				serializer.transform(new DOMSource(childNode), new StreamResult(sw));
				String result = sw.toString();
						
				// Each token includes the opening quote, so the value read starts right after it.
				String location = getFromXML("Location=\"", result);
				String ownername = getFromXML("Owner_Name=\"", result);
				String lotlocation = getFromXML("LotLocation=\"", result);
				String ownerid = getFromXML("Owner_ID=\"", result);
				String lotspaceid = getFromXML("LotSpaceID=\"", result);
				String primarynamesort = getFromXML("primary_name_sort=\"", result);
								
				ownerlot.setLocation(location);
				ownerlot.setOwnername(ownername);
				ownerlot.setLotlocation(lotlocation);
				ownerlot.setOwnerid(ownerid);
				ownerlot.setLotspaceid(lotspaceid);
				ownerlot.setPrimarynamesort(primarynamesort);

				ownerlots.add(ownerlot);
			}
		} 
		catch (Exception e) {
		    Log.e(TAG, "Error: " + e, e);
		    // Any failure, whether the network, the parse or a single element, drops all lots
		    // gathered so far.
		    return null;
		}
		return ownerlots;
	}
	
	/**
	 * Gives the text between the quotes after the first occurrence of toSearch, or "" if it never
	 * occurs. Example: with `LotSpaceID="7"` inside result, skipping one character past the match,
	 * then past the token's quote, leaves `7"...`. Cutting at the next quote returns 7.
	 */
	private String getFromXML(String toSearch, String result) {
		// Find int row position
		int intRowPos = result.indexOf(toSearch);
		if (intRowPos == -1) {
			return "";
		}
		String strRow = result.substring(intRowPos + 1);

		// Find FL row

		intRowPos  = strRow.indexOf("\"");
		strRow = strRow.substring(intRowPos + 1);

		// Find Length Of FL row
		intRowPos  = strRow.indexOf("\"");
		strRow = strRow.substring(0,intRowPos);
		
		return strRow;
	}

}
