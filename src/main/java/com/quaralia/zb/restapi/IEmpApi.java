package com.quaralia.zb.restapi;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import okhttp3.ResponseBody;

/**
 * Each endpoint is a form-encoded POST with one field, "params", that holds a JSON string. The
 * paths are relative, so the base URL must end with "/".
 */
public interface IEmpApi {

    /**
     * 校验用户接口
     *
     * @param params
     *            params
     *
     * @return 响应结果
     *
     */

    @POST("checkUser")
    @FormUrlEncoded
    Call<ResponseBody> checkUser(@Field("params") String params);

    /**
     * 获取模块列表
     *
     * @param params
     *            params
     *
     * @return Call<ResponseBody>
     *
     */
    @POST("modulelist")
    @FormUrlEncoded
    Call<ResponseBody> modulelist(@Field("params") String params);

    /**
     * 发送意见反馈
     *
     * @param params
     *            params
     *
     * @return 响应结果
     */

    @POST("feedback")
    @FormUrlEncoded
    Call<ResponseBody> feedback(@Field("params") String params);

    /**
     * 错误日志上传
     *
     * @param params
     *            params
     *
     * @return 响应结果
     *
     */
    @POST("uploaderrorlog")
    @FormUrlEncoded
    Call<ResponseBody> uploaderrorlog(@Field("params") String params);

    /**
     * 获取配置文件
     *
     * @param params
     *            params
     *
     * @return 响应结果
     *
     */
    @POST("getAppParams")
    @FormUrlEncoded
    Call<ResponseBody> getAppParams(@Field("params") String params);

    /**
     * 版本更新
     *
     * @param params
     *            params
     *
     * @return 响应结果
     *
     */
    @POST("update")
    @FormUrlEncoded
    Call<ResponseBody> update(@Field("params") String params);

    /**
     * 注销登录
     *
     * @param params
     *            params
     *
     * @return 响应结果
     */
    @POST("logout")
    @FormUrlEncoded
    Call<ResponseBody> logout(@Field("params") String params);
}
