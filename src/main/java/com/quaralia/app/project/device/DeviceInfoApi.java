package com.quaralia.app.project.device;

import d.b.c_2;
import d.b.e;
import d.b.o;

import okhttp3.ResponseBody;

/**
 * Single form-encoded POST endpoint; the relative path resolves against the base URL, which must
 * end in "/".
 */
public interface DeviceInfoApi {

    @e
    @o(a = "hyinfo")
    d.b_2<ResponseBody> postDeviceInfo(@c_2(a = "params") String params);
}
