/*
 * Builds a two-entry field map for a favorites request, pairing the given id with a resource type
 * that is always the deceased constant.
 */
package com.telrolio.swagger.data;

import java.util.HashMap;
import java.util.Map;

public class FavoritesRequest {

    private static final String RESOURCE_TYPE_DECEASED = "Deceased";

    public static Map<String, String> fieldMap(String id) {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("resourceId", id);
        fieldMap.put("resourceType", RESOURCE_TYPE_DECEASED);
        return fieldMap;
    }

}
