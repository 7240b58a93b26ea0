package com.telrolio.data;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Single;

public interface DroidEngineerService {

	@GET("hmis_id.aspx")
	Single<Void> getDeadInfo(@Path("lotspaceid") String lotSpaceId);
	
}
