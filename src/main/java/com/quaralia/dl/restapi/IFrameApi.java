package com.quaralia.dl.restapi;

import d.b.c_2;
import d.b.e;
import d.b.l;
import d.b.o;
import d.b.q;
import d.b.y;
import d.b_2;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 *  框架交互的API
 *
 **/
public interface IFrameApi {

    /**
     * 文件上传接口
     */
    @l
    @o(a = "uploadattach_v7")
    b_2<ResponseBody> uploadAttach(@q(a = "attachfilename") RequestBody file_name, @q(a = "contenttype") RequestBody file_contentType,
                                   @q(a = "documenttype") RequestBody document_type, @q(a = "clienttag") RequestBody client_tag,
                                   @q(a = "clientinfo") RequestBody client_info, @q(a = "clientguid") RequestBody client_guid,
                                   @q MultipartBody.Part part);

    /**
     * 获取各模块的提示信息
     */
    @o
    b_2<ResponseBody> getModuleTips(@y String tips);

    /**
     * The parameter is named typeStr, but callers pass the whole JSON string for the "params"
     * field.
     */
    @e
    @o(a = "getcornercountlist_v7")
    b_2<ResponseBody> getTips(@c_2(a = "params") String typeStr);



}
