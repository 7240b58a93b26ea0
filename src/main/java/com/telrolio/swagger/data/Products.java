package com.telrolio.swagger.data;

import java.util.List;

/**
 * Per-cemetery feature flags. isGraveNumberEnabled and isMobileEnabled are primitive public
 * fields, so they read false when never set; the boxed flags stay null, and their accessors then
 * return false.
 */
public class Products {

    private Integer id;
    private List<Link> links;
    private Boolean isFamilyArrangementsEnabled;
    private Boolean isMemorialsEnabled;
    private Boolean isWorkOrdersEnabled;
    private Boolean isCemetery360Enabled;
    public boolean isGraveNumberEnabled;
    private Boolean isCemeteryLSEnabled;
    private Boolean isSearchByCoordinatesEnabled;
    private Boolean isSearchEnabled;
    private Boolean isToursEnabled;
    private Boolean isLotInquiryImageUploadEnabled;
    private Boolean isBurialsUpcomingEnabled;
    public boolean isMobileEnabled;

    public boolean isCemetery360() {
        return isCemetery360Enabled != null && isCemetery360Enabled;
    }

    public boolean isGraveNumberEnabled() {
        return isGraveNumberEnabled;
    }

    public boolean areMemorialsEnabled() {
        return isMemorialsEnabled != null && isMemorialsEnabled;
    }

}
