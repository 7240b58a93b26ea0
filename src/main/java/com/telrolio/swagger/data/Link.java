/*
 * Holds an href and rel pair; the class offers getters only, with no setters.
 */
package com.telrolio.swagger.data;

import java.io.Serializable;

public class Link implements Serializable {

    public String getHref() {
        return href;
    }

    public String getRel() {
        return rel;
    }

    private String href;
    private String rel;
}
