/*
 * Holds an error response, and Gson maps the JSON key error_description onto errorDescription
 * through SerializedName.
 */
package com.telrolio.swagger.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SwaggerError implements Serializable {
    private String error;

    @SerializedName("error_description")
    private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }

}
