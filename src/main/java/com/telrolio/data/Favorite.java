/*
 * Plain data holder for a saved favorite: identifiers, creation time as text, the resource's type,
 * title and description, plus links.
 */
package com.telrolio.data;

import com.telrolio.swagger.data.Link;

import java.util.List;

public class Favorite {
    public int id;
    public String createdOn;
    public int cemeteryId;
    public int organizationId;
    public int resourceId;
    public String resourceType;
    public String resourceTitle;
    public String resourceDescription;
    public List<Link> links;
}
