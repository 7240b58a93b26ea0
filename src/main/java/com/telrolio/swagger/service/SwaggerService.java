/*
 * Retrofit interface declaring the REST calls for cemeteries, tours and stops, deceased search and
 * details, login, registration, password reset and favorites. Each path is relative to the
 * Retrofit base URL, and each call returns an RxJava Single that emits one parsed response or an
 * error.
 */
package com.telrolio.swagger.service;

import com.telrolio.data.Favorite;
import com.telrolio.data.Tour;
import com.telrolio.data.TourStop;
import com.telrolio.swagger.data.PersonDetails;
import com.telrolio.swagger.data.RegistrationResponse;
import com.telrolio.swagger.data.SearchResults;
import com.telrolio.swagger.data.SearchTerms;
import com.telrolio.swagger.data.SwaggerCemetery;
import com.telrolio.swagger.data.TokenResponse;
import com.telrolio.swagger.data.UserResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

public interface SwaggerService
{
    @GET("Organizations/{id}/Cemeteries")
    Single<List<SwaggerCemetery>> cemeteriesByOrganizationId(@Path("id") int organizationId);

    @GET("Tours/{id}/TourStops")
    Single<List<TourStop>> getTourStops(@Path("id") int tourId);

    @GET("Cemeteries/{id}/Tours")
    Single<List<Tour>> getTours(@Path("id") int cemeteryId);

    /**
     * Sends the map as form fields; encoded = false makes Retrofit URL-encode each key and value.
     */
    @FormUrlEncoded
    @POST("Connect/Token")
    Single<TokenResponse> login(@FieldMap(encoded = false) Map<String, String> properties);

    /**
     * The client id travels as a query parameter next to the deceased id in the path.
     */
    @GET("Deceased/Public/{id}")
    Single<PersonDetails> getDeceasedDetails(@Path("id") int deceasedId, @Query("clientId") String clientId);

    @POST("Deceased/Searches/Public")
    Single<SearchResults> searchForDeceasedWithTerms(@Body SearchTerms terms);

    @GET("Cemeteries/{id}")
    Single<SwaggerCemetery> cemeteryByCemeteryId(@Path("id") int cemeteryId);

    @POST("Users")
    Single<RegistrationResponse> register(@Body Map<String, String> userInfo);

    @GET("Users/{id}/Favorites")
    Single<List<Favorite>> getFavorites(@Path("id") String userId);

    /**
     * Void means only success or failure is signalled; the body is ignored.
     */
    @POST("Users/Email/ForgotPassword")
    Single<Void> resetPassword(@Body Map<String, String> userInfo);

    @GET("Users/Me")
    Single<UserResponse> getMyUser();

    /**
     * Adding is keyed by user id, but deleting uses the favorite's own id.
     */
    @POST("Users/{id}/Favorites")
    Single<Void> addToFavorites(@Path("id") String userId, @Body Map<String, String> deceasedInfo);

    @DELETE("Favorites/{id}")
    Single<Void> deleteFavorite(@Path("id") String favoriteId);
}
