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
			@Part("needsWork") MultipartBody.Part needsWork,
			@Part("deviceId") MultipartBody.Part deviceId,
			@Part("Lat") MultipartBody.Part Lat,
			@Part("Lng") MultipartBody.Part Lng,
			@Part("degrees") MultipartBody.Part degrees,
			@Part("image") MultipartBody.Part imageUrl,
			@Part("Dead") MultipartBody.Part listGraves
	);
}
