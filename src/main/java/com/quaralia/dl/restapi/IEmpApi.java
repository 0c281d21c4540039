package com.quaralia.dl.restapi;

import d.b.c_2;
import d.b.e;
import d.b.o;
import d.b_2;

import okhttp3.ResponseBody;

/**
 * Every endpoint is a form-encoded POST that carries a single "params" field holding a JSON
 * string.
 */
public interface IEmpApi {

    @e
    @o(a="checkUser")
    b_2<ResponseBody> checkUser(@c_2 (a = "params") String params);

    @e
    @o(a="modulelist")
    b_2<ResponseBody> modulelist(@c_2(a = "params") String params);

    @e
    @o(a="feedback")
    b_2<ResponseBody> feedback(@c_2(a = "params") String params);

    @e
    @o(a="uploaderrorlog")
    b_2<ResponseBody> uploaderrorlog(@c_2(a = "params") String params);

    @e
    @o(a="getAppParams")
    b_2<ResponseBody> getAppParams(@c_2(a = "params") String params);

    @e
    @o(a="update")
    b_2<ResponseBody> update(@c_2(a = "params") String params);
}
