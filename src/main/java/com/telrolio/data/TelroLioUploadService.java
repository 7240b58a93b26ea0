/*
 * Declares one multipart POST whose seven parts the caller builds. The leading slash makes the
 * path resolve from the host root and drop any base URL path.
 */
package com.telrolio.data;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Single;

public interface TelroLioUploadService {

	@Multipart
	@POST("/Upload/index.php?c=graves&m=create")
	Single<Void> uploadData(
			@Part MultipartBody.Part needsWork,
			@Part MultipartBody.Part deviceId,
			@Part MultipartBody.Part Lat,
			@Part MultipartBody.Part Lng,
			@Part MultipartBody.Part degrees,
			@Part MultipartBody.Part imageUrl,
			@Part MultipartBody.Part listGraves
	);
}
