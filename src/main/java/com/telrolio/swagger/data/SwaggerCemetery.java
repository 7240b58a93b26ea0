/*
 * Describes one cemetery, with contact number, website, coordinates, and nested settings and
 * products. The feature accessors delegate to those nested objects behind null checks, and getName
 * prefers the short name.
 */
package com.telrolio.swagger.data;

import android.text.TextUtils;

import java.util.List;

/**
 * Nested settings and products may be null; isUsingMapBox and the product flags return false in
 * that case.
 */
public class SwaggerCemetery {

    private String recordsDeptPhoneNumber;
    private String cemeteryLSUrl;
    private Settings settings;
    private String cemetery360Url;
    private String websiteUrl;
    private Double longitude;
    private Double latitude;
    private List<Link> links;
    private String shortName;
    private Integer id;
    private Products products;
    private String name;
    private Integer organizationId;

    /**
     * Unboxes the Integer id, so this throws if id was never set.
     */
    public int id() {
        return id;
    }

    public boolean isUsingMapBox() {
        return settings != null && settings.isUsingMapbox();
    }

    public String getName() {
        // Falls back to name when shortName is null or empty; for example, shortName "" and name
        // "Oak Hill" give "Oak Hill".
        return !TextUtils.isEmpty(shortName) ? shortName : name;
    }

    public String getRecordsDeptPhoneNumber() {
        return recordsDeptPhoneNumber;
    }

    /**
     * Always false, whatever the data holds.
     */
    public Boolean isAdmin() {
        return false;
    }

    public boolean isCemetery360() {
        return products != null && products.isCemetery360();
    }

    public String getCemetery360Url() {
        return cemetery360Url;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getWebsite() {
        return websiteUrl;
    }

    public Products getProducts() {
        return products;
    }

    public boolean isGraveNumberEnabled() {
        return products != null && products.isGraveNumberEnabled();
    }

    public boolean areMemorialsEnabled() {
        return products != null && products.areMemorialsEnabled();
    }

    public boolean isMobileEnabled() {
        // Reads the public primitive field directly, because Products declares no getter for it.
        return products != null && products.isMobileEnabled;
    }
}
