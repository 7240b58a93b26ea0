/*
 * Downloads an XML document on a background thread and makes one FLLot from each "decedentdata"
 * element. Each element is serialized to text, and the decedent name and lot space id are cut from
 * that text by string search. The resulting list goes to a NetworkCallListener on the UI thread.
 * Any exception returns null instead of a list.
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
public class FLSearchLotDecsDownloader extends AsyncTask<Void, Integer, ArrayList<FLLot>> {
	
	private static final String TAG = "CEMETERY APP Person Downloader";
	private String url;
	private ArrayList<FLLot> plots;
	private NetworkCallListener listener = null;
	
	public FLSearchLotDecsDownloader(NetworkCallListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<FLLot> doInBackground(Void... arg0) {
		return downloadXML(url);
	}
	
	@Override
	protected void onProgressUpdate(Integer... args) {
	}

	@Override
	protected void onPostExecute(ArrayList<FLLot> result) {
		listener.onNetworkCallComplete(result);
	}
	
	private ArrayList<FLLot> downloadXML(String remoteXMLPath) {
		
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		// Recreated on each call, so it keeps only the current download's lots.
		plots = new ArrayList<FLLot>();
		
		try {
			
		    URL url = new URL(remoteXMLPath);
		    
		    Log.d(TAG, url.toString());
		    // The same URL is logged a second time under a different tag.
		    Log.d("URL " + "Tour Click", url.toString());
		    
		    InputStream input =  url.openStream();

		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    Document doc = builder.parse(input);
		    Element element = doc.getDocumentElement();
		    		    
		    // Collects matching elements at any depth in document order. None found gives an empty
		    // list.
		    NodeList nodeList = element.getElementsByTagName("decedentdata");
			for (int i = 0; i <   nodeList.getLength(); i++) {

				FLLot plot = new FLLot();
				Node childNode = nodeList.item(i);
				StringWriter sw = new StringWriter();
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				serializer.transform(new DOMSource(childNode), new StreamResult(sw));
		
				
				
				String result = sw.toString();
				
				
				
				// Takes the quoted text after the token by skipping into the token, past its
				// quote, and up to the next quote. So `Decedent_Name="Ann Lee"` gives Ann Lee,
				// spaces included.
				int intRowPos = result.indexOf("Decedent_Name=\"");
				String strRow = result.substring(intRowPos + 1);

				
			
				intRowPos  = strRow.indexOf("\"");
				strRow = strRow.substring(intRowPos + 1);

				
				intRowPos  = strRow.indexOf("\"");
				strRow = strRow.substring(0,intRowPos);
				
				// Same three-step cut for the lot space id, starting again from the full element
				// text.
				int intRowPos3 = result.indexOf("Lot_Space_ID=\"");
				String strRow3 = result.substring(intRowPos3 + 1); 
			 
				
				intRowPos3  = strRow3.indexOf("\"");
				strRow3 = strRow3.substring(intRowPos3 + 1);

				
				intRowPos3  = strRow3.indexOf("\"");
				strRow3 = strRow3.substring(0,intRowPos3);
				
				
				// The decedent name goes into both the first name and the primary sort name. The
				// location is a single space and the lot space id is stored through setHmisid.
				plot.setFirstName(strRow);
				plot.setLocation(" ");
				plot.setHmisid(strRow3);
				plot.setPrimaryNameSort(strRow);
			
				plots.add(plot);
				}
		} 
		catch (Exception e) {
		    Log.e(TAG, "Error: " + e, e);
		    // One failure drops every lot already added.
		    return null;
		}
		return plots;
	}
	

}
