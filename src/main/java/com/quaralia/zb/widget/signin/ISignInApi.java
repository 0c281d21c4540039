/*
 * Retrofit endpoints for sign-in. Each one is a form-encoded POST whose single "params" field
 * carries a JSON string built by SignInApiCall, and each returns the raw response body.
 */
package com.quaralia.zb.widget.signin;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ISignInApi {

	@FormUrlEncoded
	@POST("user_getdatetime_v7")
	public Call<ResponseBody> getDateTime(@Field("params") String params);

	@FormUrlEncoded
	@POST("kq_getworkattendancerecord")
	public Call<ResponseBody> getSignInList(@Field("params") String params);

	@FormUrlEncoded
	@POST("kq_mobileworkattendanceinsertmulti")
	public Call<ResponseBody> submitSignIn(@Field("params") String params);
}
