package com.telrolio.swagger.data;

import java.util.List;

public class Settings {
    private String backgroundImageUrl;
    private Integer id;
    private List<Link> links;
    private Boolean useAltMapAndroid;

    /**
     * Reports the useAltMapAndroid flag from the cemetery settings; false when it is missing.
     */
    public boolean isUsingMapbox() {
        return useAltMapAndroid != null && useAltMapAndroid;
    }
}
