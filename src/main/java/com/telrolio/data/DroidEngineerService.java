/*
 * Retrofit GET that sends a lot space id as the lotspaceid query parameter.
 */
package com.telrolio.data;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Single;

public interface DroidEngineerService {

	@GET("hmis_id.aspx")
	Single<Void> getDeadInfo(@Query("lotspaceid") String lotSpaceId);
	
}
