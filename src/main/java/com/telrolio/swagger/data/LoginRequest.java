/*
 * Builds form field maps for account requests: an OAuth 2.0 password-grant token request that
 * carries the user's credentials plus fixed resource, scope and client values, and a one-field
 * password-reset request keyed by email.
 */
package com.telrolio.swagger.data;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest {

    public static Map<String, String> getFieldMap(String username, String password) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("username", username);
        fieldMap.put("password", password);
        // This value is fixed, so every map from this method asks for the password grant.
        fieldMap.put("grant_type", "password");
        fieldMap.put("resource", "http://203.0.113.1:8081/");
        fieldMap.put("scope", "offline_access profile email roles");
        fieldMap.put("client_id", "YOUR_CLIENT_ID");
        fieldMap.put("client_secret", "YOUR_CLIENT_SECRET");
        return fieldMap;
    }

    public static Map<String, String> getResetPassFieldMap(String email) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("email", email);
        return fieldMap;
    }

}
