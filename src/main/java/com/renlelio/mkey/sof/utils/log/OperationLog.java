/*
 * Appends one row to user_log_info per call, stamped with the current time; LogTimeUploadService
 * later sends these rows and deletes them.
 */
package com.renlelio.mkey.sof.utils.log;

import android.content.ContentValues;

import com.renlelio.mkey.sof.core.cert.api.impl.CertStoreImpl;
import com.renlelio.mkey.sof.utils.DateUtil;
import com.renlelio.mkey.sof.utils.DebugLog;

/**
 * The user log (user_log_info): one row per operation, result 1 success or 2 failure.
 */
public class OperationLog {

    /**
     * appId and containerName are not stored, and desc goes into FAIL_RESON. Any exception is only
     * logged, so a database failure never breaks the operation being recorded.
     */
    public static void record(String appId, String containerName, String userName, int operation,
                              int result, String code, String desc) {
        try {
            ContentValues v = new ContentValues();
            v.put("BUSINESS_USER_NAME", userName);
            v.put("OPERATION", operation);
            v.put("RESULT", result);
            v.put("CODE", code);
            v.put("FAIL_RESON", desc);
            v.put("OPERATION_TIME", DateUtil.now());
            CertStoreImpl.database().insert("user_log_info", null, v);
        } catch (Exception e) {
            DebugLog.log("----log---->", String.valueOf(e));
        }
    }
}
