/*
 * Builds the field map for a registration request from the user's email, names, password and phone
 * number, and adds fixed client id and secret entries; its keys are camelCase, unlike the login
 * form.
 */
package com.telrolio.swagger.data;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest {
    public static Map<String, String> getFieldMap(String email, String firstName, String lastName, String password, String phoneNumber) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("firstName", firstName);
        fieldMap.put("lastName", lastName);
        fieldMap.put("email", email);
        fieldMap.put("password", password);
        fieldMap.put("phone", phoneNumber);
        fieldMap.put("clientId", "YOUR_CLIENT_ID");
        fieldMap.put("clientSecret", "YOUR_CLIENT_SECRET");
        return fieldMap;
    }
}
