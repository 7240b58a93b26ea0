/*
 * Declares Retrofit endpoints that each return an RxJava Single, so no request is sent until the
 * Single is subscribed. There is an init fetch, two GET calls that carry a coordinate and an id as
 * query parameters, two form-encoded POSTs and one multipart upload. Retrofit builds the
 * implementation and resolves each relative path against the base URL it is configured with.
 */
package com.telrolio.data;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Single;

public interface TelroLioPrivateDroidService {

    @GET("cemeteriesByOrganizationId.aspx")
    Single<InitParams> init();

	/**
	 * Lat, Lng and DeadId are appended as query parameters after the fixed Accer parameter already
	 * in the path. DeadId is an int here.
	 */
	@GET("movehere_secure.aspx?Accer=ACCESS_KEY_PLACEHOLDER")
    Single<Void> moveHere(@Query("Lat") double lat,
                          @Query("Lng") double lng,
                          @Query("DeadId") int DeadId);

    /**
     * Same query as moveHere, but DeadId is a String, so the caller controls its exact text.
     */
    @GET("movehere_secure_mult.aspx?Accer=ACCESS_KEY_PLACEHOLDER")
    Single<Void> moveHereMultipart(@Query("Lat") double lat,
                                   @Query("Lng") double lng,
                                   @Query("DeadId") String DeadId);


    /**
     * Each argument becomes one form field under the name in its annotation. Retrofit leaves out
     * any field whose value is null, so the server sees no key at all for it.
     */
    @FormUrlEncoded
    @POST("reserve_save.aspx")
    Single<Void> reserveSelectedSites(@Field("plotId") String plotId,
                                      @Field("deviceId") String deviceId,
                                      @Field("empId") String empId,
                                      @Field("title") String title,
                                      @Field("fname") String fname,
                                      @Field("mname") String mname,
                                      @Field("lname") String lname,
                                      @Field("suffix") String suffix,
                                      @Field("address1") String address1,
                                      @Field("address2") String address2,
                                      @Field("city") String city,
                                      @Field("state") String state,
                                      @Field("zip") String zip,
                                      @Field("email") String email,
                                      @Field("phone") String phone,
                                      @Field("comments") String comments,
                                      @Field("graves") String graves);

    /**
     * Unlike the other calls, this one returns the response body as a String, which needs a
     * converter that can produce String.
     */
    @FormUrlEncoded
    @POST("wo_save.aspx")
    Single<String> submitWorkOrder(@Field("plot") String plotId,
                                 @Field("deadId") String deadId,
                                 @Field("problemId") String problemId,
                                 @Field("priorityId") String priorityId,
                                 @Field("comment") String comment);

	/**
	 * Each part is built by the caller and must carry its own part name, since a
	 * MultipartBody.Part parameter takes no name in the annotation.
	 */
	@Multipart
	@POST("deceasedfileupload.aspx")
	Single<Void> uploadData(
			@Part MultipartBody.Part file,
			@Part MultipartBody.Part dead_Id,
			@Part MultipartBody.Part device_Id,
			@Part MultipartBody.Part destination);
}
