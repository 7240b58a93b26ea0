/*
 * Retrofit endpoints that POST a map as form-encoded fields, one field per entry; Single<Void>
 * reports only success or failure, not a body.
 */
package com.telrolio.data;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Single;

public interface CypressApiService {

    @POST("app_inquiry.aspx")
    @FormUrlEncoded
    Single<Void> makeInquiry(@FieldMap Map<String, String> queryParams);

    @POST("App_Workorder_save.aspx")
    @FormUrlEncoded
    Single<Void> requestWorkOrder(@FieldMap Map<String, String> queryParams);
}
