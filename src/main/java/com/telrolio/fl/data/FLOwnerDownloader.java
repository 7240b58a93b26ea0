/*
 * Downloads an XML document on a background thread, turns each "ownerdata" element into an
 * FLOwner, and hands the list to a NetworkCallListener on the UI thread. doInBackground calls
 * downloadXML, which parses the stream and serializes each matching element back to text.
 * getFromXML then pulls six attribute values out of that text. Any exception yields null instead
 * of a list, so the listener gets either a complete list, possibly empty, or null.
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
public class FLOwnerDownloader extends AsyncTask<Void, Integer, ArrayList<FLOwner>> {
	
	private static final String TAG = "CEMETERY APP Forrest Lawn Section Downloader";
	private String url;
	/**
	 * Replaced with a fresh list on every downloadXML call, so it holds only the latest result.
	 */
	private ArrayList<FLOwner> owners;
	private NetworkCallListener listener = null;
	
	public FLOwnerDownloader(NetworkCallListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<FLOwner> doInBackground(Void... arg0) {
		return downloadXML(url);
	}
	
	@Override
	protected void onProgressUpdate(Integer... args) {
	}

	@Override
	protected void onPostExecute(ArrayList<FLOwner> result) {
		// Runs on the UI thread after doInBackground returns, so the listener may update views. It
		// receives null when the download or parse failed.
		listener.onNetworkCallComplete(result);
	}
	
	private ArrayList<FLOwner> downloadXML(String remoteXMLPath) {
		
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		owners = new ArrayList<FLOwner>();
		
		try {
			
		    URL url = new URL(remoteXMLPath);		    
		    InputStream input =  url.openStream();

		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    Document doc = builder.parse(input);
		    Element element = doc.getDocumentElement();
		    		    
		    // Matches "ownerdata" elements at any depth below the root, in document order. A
		    // document with none gives an empty list, not null.
		    NodeList nodeList = element.getElementsByTagName("ownerdata");
			
			for (int i = 0; i <   nodeList.getLength(); i++) {
				
				FLOwner owner = new FLOwner();
				Node childNode = nodeList.item(i);
				
				StringWriter sw = new StringWriter();
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				
				// Turning the element back into markup lets its attributes be found by plain
				// string search rather than through the DOM.
				serializer.transform(new DOMSource(childNode), new StreamResult(sw));
				String result = sw.toString();
				
				String strLocationCd = getFromXML("Location_cd=\"", result);
				String strOwnerId = getFromXML("ownr_id=\"", result);
				String strPrimaryLastName = getFromXML("primary_last_name=\"", result);
				String strPrimaryFirstName = getFromXML("primary_first_name=\"", result);
				String strPrimaryNameSort = getFromXML("primary_name_sort=\"", result);
				String strCountLotSpaceId = getFromXML("count_lot_space_id=\"", result);
								
				owner.setLocationcd(strLocationCd);
				owner.setOwnrid(strOwnerId);
				owner.setPrimarylastname(strPrimaryLastName);
				owner.setPrimaryfirstname(strPrimaryFirstName);
				owner.setPrimarynamesort(strPrimaryNameSort);
				owner.setCountlotspaceid(strCountLotSpaceId);
				
				owners.add(owner);
			}
		} 
		catch (Exception e) {
		    Log.e(TAG, "Error: " + e, e);
		    // A network error, a malformed document or one failing element discards every owner
		    // already collected.
		    return null;
		}
		return owners;
	}
	
	/**
	 * Returns the quoted value after the first occurrence of toSearch, or "" when the token is
	 * absent. Example: with result `<ownerdata ownr_id="42"/>` and toSearch `ownr_id="`, cutting
	 * one character past the match leaves `wnr_id="42"/>`. The first quote found is the token's
	 * own, and the text up to the next quote is 42.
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
