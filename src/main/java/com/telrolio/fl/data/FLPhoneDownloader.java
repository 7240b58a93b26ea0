/*
 * Downloads an XML document on a background thread and makes one FLPhone from each "phone"
 * element. Each value is read from that element's serialized text. The resulting list goes to a
 * NetworkCallListener on the UI thread. Any exception during download or parsing makes the result
 * null, so the listener gets either a complete list, possibly empty, or null.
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
public class FLPhoneDownloader extends AsyncTask<Void, Integer, ArrayList<FLPhone>> {
	
	private static final String TAG = "CEMETERY APP Forrest Lawn Section Downloader";
	private String url;
	private ArrayList<FLPhone> phones;
	private NetworkCallListener listener = null;
	
	public FLPhoneDownloader(NetworkCallListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<FLPhone> doInBackground(Void... arg0) {
		// The URL is logged before the network call, so it appears even when the download fails.
		Log.i(FLPhoneDownloader.class.getSimpleName(), url);
		return downloadXML(url);
	}
	
	@Override
	protected void onProgressUpdate(Integer... args) {
		
	}

	@Override
	protected void onPostExecute(ArrayList<FLPhone> result) {
		listener.onNetworkCallComplete(result);
	}
	
	private ArrayList<FLPhone> downloadXML(String remoteXMLPath) {
		
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations where the parser supports it
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		// Replaced on each call, so it holds only the latest result.
		phones = new ArrayList<FLPhone>();
		
		Log.d("TOOM", remoteXMLPath);
		
		try {
			
		    URL url = new URL(remoteXMLPath);
		    InputStream input =  url.openStream();

		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    Document doc = builder.parse(input);		    
		    Element element = doc.getDocumentElement();
		    		    
		    // Every "phone" element anywhere under the root becomes one entry, in document order.
		    NodeList nodeList = element.getElementsByTagName("phone");
			
			for (int i = 0; i <   nodeList.getLength(); i++) {

				 Log.d("TOOM","now" + i);
				FLPhone phone = new FLPhone();
				Node childNode = nodeList.item(i);
				childNode.getChildNodes();
				StringWriter sw = new StringWriter();
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				serializer.transform(new DOMSource(childNode), new StreamResult(sw));		
				String result = sw.toString();
				
				// Cuts out the recordsoffice value in three steps: skip past the start of the
				// token, skip past the token's own quote, then stop at the closing quote. So
				// `recordsoffice="R1"` gives R1.
				int intRowPos = result.indexOf("recordsoffice=\"");
				String strRow = result.substring(intRowPos + 1);

		
				intRowPos  = strRow.indexOf("\"");
				strRow = strRow.substring(intRowPos + 1);

				intRowPos  = strRow.indexOf("\"");
				strRow = strRow.substring(0,intRowPos);
				
				
				// The salesoffice value is cut the same way, working again from the full
				// serialized element.
				int intRowPos1 = result.indexOf("salesoffice=\"");
				String strRow1 = result.substring(intRowPos1 + 1);

				
				intRowPos1  = strRow1.indexOf("\"");
				strRow1 = strRow1.substring(intRowPos1 + 1);

			
				intRowPos1  = strRow1.indexOf("\"");
				strRow1 = strRow1.substring(0,intRowPos1);
				
				Log.d("TOOM", "now "+strRow1);
				Log.d("TOOM", "now "+strRow);
				
				// The records value goes to phonerecords and the sales value to phonesales.
				phone.setPhonerecords(strRow);
				phone.setPhonesales(strRow1);
				
				phones.add(phone);
			}
		} 
		catch (Exception e) {
		    Log.e(TAG, "Error: " + e, e);
		    // A failure at any point throws away the phones already built.
		    return null;
		}
		return phones;
	}

} // End Downloader
