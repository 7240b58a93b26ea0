/*
 * Builds string maps of form fields for two kinds of service request. Both share the contact and
 * message keys and differ only in the last key: id for work orders and Language for inquiries.
 */
package com.telrolio.data;

import java.util.HashMap;
import java.util.Map;

/** utility class for creating service requests */
public class ServiceRequest {
	/**
	 * gets a field map for a work order request
	 */
	public static Map<String, String> getWorkOrderFieldMap(String email, String fname, String lname, String phone, String service, String comments, String id)
	{
		// Values are stored as given, so a null argument becomes a null entry under its key.
		Map<String,String> fieldMap = new HashMap<String,String>();
		fieldMap.put("Email", email);
		fieldMap.put("Lname", lname);
		fieldMap.put("Fname", fname);
		fieldMap.put("Phone", phone);
		fieldMap.put("TypeRequest", service);
		fieldMap.put("Message", comments);
		fieldMap.put("id", id);
		return fieldMap;
	}

	public static Map<String, String> getInquiryFieldMap(String email, String fname, String lname, String phone, String service, String comments, String language) {
		Map<String,String> fieldMap = new HashMap<String,String>();

		fieldMap.put("Email", email);
		fieldMap.put("Lname", lname);
		fieldMap.put("Fname", fname);
		fieldMap.put("Phone", phone);
		fieldMap.put("TypeRequest", service);
		fieldMap.put("Message", comments);
		fieldMap.put("Language", language);
		return fieldMap;
	}
}
