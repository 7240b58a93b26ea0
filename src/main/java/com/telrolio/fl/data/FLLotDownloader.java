/*
 * Downloads an XML document from a URL on a background thread and turns each lot element into an
 * FLLot, then hands the list to a NetworkCallListener on the UI thread. doInBackground calls
 * downloadXML, which parses the stream with DOM and serializes each lot element back to text. It
 * pulls each attribute out by string search with getFromXML and passes the values through format
 * or formatPrice before setting them. Any exception makes the result null, so the listener
 * receives either the full list or null.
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
public class FLLotDownloader extends AsyncTask<Void, Integer, ArrayList<FLLot>> {

    private static final String TAG = "CEMETERY APP Forrest Lawn Section Downloader";

    private NetworkCallListener listener = null;
    private String url;

    /**
     * downloadXML rebuilds this list on each call, and the same list object is returned and handed
     * to the listener.
     */
    private ArrayList<FLLot> plots;
    
    /**
     * The URL is only stored and logged here; nothing is fetched until execute runs
     * doInBackground.
     */
    public FLLotDownloader(NetworkCallListener listener, String url) {
    	this.listener = listener;
    	this.url = url;
    	Log.d(TAG, url);
    }	

    @Override
    protected void onPreExecute() {

        // nothing to do here

    }

    @Override
    protected ArrayList<FLLot> doInBackground(Void... arg0) {
    	// The network read and parsing happen here, off the UI thread.
    	return downloadXML(url);
    }

    @Override
    protected void onProgressUpdate(Integer... args) {

        // nothing to do here

    }	

    @Override
    protected void onPostExecute(ArrayList<FLLot> result) {
        // Runs on the UI thread with null when downloading or parsing failed, so the listener must
        // handle a null list.
        listener.onNetworkCallComplete(result);
    }

    private ArrayList<FLLot> downloadXML(String remoteXMLPath) {
    	Log.i("FLLOTDOWNLOADER", "downloadXML");

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Disabling external general and parameter entities stops the parser from loading
            // entity content that the downloaded document refers to. If the parser rejects a
            // feature, the exception is ignored and parsing goes on with its defaults.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }

        plots = new ArrayList<FLLot>();

        try {
            URL url= new URL(remoteXMLPath);
        	
        	InputStream input = url.openStream();
        	
        	DocumentBuilder builder = builderFactory.newDocumentBuilder();
    		Document doc = builder.parse(input);
    		Element root = doc.getDocumentElement();
    		// getElementsByTagName finds lot elements at any depth below the root, in document
    		// order.
    		NodeList items = root.getElementsByTagName("lot");
    		
    		for (int i = 0; i < items.getLength(); i++) {

                FLLot plot = new FLLot();
                Node item = items.item(i);
 
                // Each element is written back to text so its values can be read by plain string
                // search instead of DOM attribute calls.
                StringWriter sw = new StringWriter();
                Transformer serializer = TransformerFactory.newInstance().newTransformer();

                serializer.transform(new DOMSource(item), new StreamResult(sw));

                String result = sw.toString();
                
                // Each key ends with =" so the search lands on an attribute name followed by its
                // opening quote; a missing attribute comes back as "".
                String strPrimaryNameSort = getFromXML("primary_name_sort=\"", result);                
                String strLocation = getFromXML("Location=\"", result);
                String strLotLocation = getFromXML("Lot_Location=\"", result);
                String strPropertyType = getFromXML("Property_Type=\"", result);
                String strMapCode = getFromXML("Map_x0023_=\"", result);
                String strPropertyPrice = getFromXML("Property_Price=\"", result);
                String strECF = getFromXML("ECF=\"", result);
                String strSalesStatus = getFromXML("Sales_Status=\"", result);
                String strSalesNeed = getFromXML("Sales_Need=\"", result);
                String strDeeded = getFromXML("Deeded=\"", result);
                String strPreDeveloped = getFromXML("Pre_Developed=\"", result);
                String strOwner = getFromXML("Owner=\"", result);
                String strDecedent = getFromXML("Decedent=\"", result);
                String strBurialDate = getFromXML("Burial_date=\"", result);
                String strDeededName = getFromXML("Deeded_name=\"", result);
                String strDOB = getFromXML("DateOfBirth=\"", result);
                String strDOD = getFromXML("DateOfDeath=\"", result);
                String strSectionDesc = getFromXML("section_desc=\"", result);
                String strHMISid = getFromXML("lot_space_id=\"", result);
                String strStatusReason = getFromXML("StatusReason=\"", result);
                String strReservationEndDate = getFromXML("ReservationEndDate=\"", result);
                
                String strTabletStyle = getFromXML("TabletStyle=\"", result);

                // format and formatPrice run on every value, so any value that ends up empty
                // reaches the FLLot as "----".
                strPrimaryNameSort = format(strPrimaryNameSort);
                strLocation = format(strLocation);
                strLotLocation = format(strLotLocation);
                strPropertyType = format(strPropertyType);
                strMapCode = format(strMapCode);
                // Prices use formatPrice instead, which also prefixes kept values with "$".
                strPropertyPrice = formatPrice(strPropertyPrice);
                strECF = formatPrice(strECF);
                strSalesStatus = format(strSalesStatus);
                strSalesNeed = format(strSalesNeed);
                strDeeded = format(strDeeded);
                strPreDeveloped = format(strPreDeveloped);
                strOwner = format(strOwner);
                strDecedent = format(strDecedent);
                strBurialDate = format(strBurialDate);
                strDeededName = format(strDeededName);
                strDOB = format(strDOB);
                strDOD = format(strDOD);
                strSectionDesc = format(strSectionDesc);
                strHMISid = format(strHMISid);
                strStatusReason = format(strStatusReason);
                strReservationEndDate = format(strReservationEndDate);
                strTabletStyle = format(strTabletStyle);
                
                // Only the parsed values are copied in; the name parts and id keep their defaults.
                plot.setLocation(strLocation);
                plot.setLotlocation(strLotLocation);
                plot.setPropertytype(strPropertyType);
                plot.setMapcode(strMapCode);
                plot.setPropertyprice(strPropertyPrice);
                plot.setEcf(strECF);
                plot.setSalesstatus(strSalesStatus);
                plot.setSalesneed(strSalesNeed);
                plot.setDeeded(strDeeded);
                plot.setPredeveloped(strPreDeveloped);
                plot.setOwner(strOwner);
                plot.setDecedent(strDecedent);
                plot.setBurialdate(strBurialDate);
                plot.setDeededname(strDeededName);
                plot.setDob(strDOB);
                plot.setDod(strDOD);
                plot.setPrimaryNameSort(strPrimaryNameSort);
                plot.setSectiondesc(strSectionDesc);
                plot.setHmisid(strHMISid);
                plot.setStatusReason(strStatusReason);
                plot.setReservationEndDate(strReservationEndDate);
                plot.setTabletStyle(strTabletStyle);

                plots.add(plot);

            }  

        } catch (Exception e) {
            // Any failure while reading any element discards the lots parsed so far and returns
            // null.
            Log.e(TAG, "Error: " + e, e);
            return null;
        }
        	
        return plots;

    }

    // Returns the quoted attribute value that follows toSearch in the serialized element
    private String getFromXML(String toSearch, String result) {
        int intRowPos = result.indexOf(toSearch);
        // The +1 steps past the first character of the key, and the next indexOf then lands on the
        // key's own quote. For `<lot ECF="250"/>` and `ECF="` the result is "250". If the key is
        // absent, the value is empty.
        if (intRowPos == -1) {
            return "";
        }
        String strRow = result.substring(intRowPos + 1);
        strRow = strRow.substring(strRow.indexOf("\"") +1);
        intRowPos = strRow.indexOf("\"");
        strRow = strRow.substring(0,intRowPos);
        return strRow;
    }

    private String format(String strIn) {
        String strOut = strIn;

        // Example: "1.0" and "" both become "----", while "A12" is returned unchanged.
        if (strIn.compareTo("1.0") == 0 || strIn.compareTo("") == 0 || strIn == null) {
            strOut = "----";
        }
        return strOut;
    }

    private String formatPrice(String strIn) {
        String strOut;

        if (strIn.compareTo("1.0") == 0 || strIn.compareTo("") == 0 || strIn == null) {
            strOut = "----";
        }
        else {
            // Example: "1200.50" becomes "$1200.50" with no rounding or digit grouping, and "" or
            // "1.0" becomes "----".
            strOut = "$" + strIn;
        }

        return strOut;
    }
}
