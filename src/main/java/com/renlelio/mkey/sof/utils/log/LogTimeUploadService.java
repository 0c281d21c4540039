/*
 * Runs as a started service: each start spawns a worker that reads every user_log_info row in _id
 * order, turns each into one pipe-separated JSON string, posts the array as the single logs
 * parameter and then stops the service. Rows are deleted only when the server answers NET_SUCCESS,
 * and only up to the highest _id sent, so rows added during the upload wait for the next run and a
 * failed post keeps them all.
 */
package com.renlelio.mkey.sof.utils.log;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.ServerApi;
import com.renlelio.mkey.sof.constant.ResultConverter;
import com.renlelio.mkey.sof.core.cert.api.impl.CertStoreImpl;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.utils.endpoints.ApiUrls;

/**
 * Sends the user log to the certificate server (recordUserLog) and removes the rows it accepted.
 */
public class LogTimeUploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Database and network work run off the main thread, and the service stops itself only
        // after the upload returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
                stopSelf();
            }
        }).start();
        // Not restarted if the process is killed; the next explicit start uploads whatever
        // remains.
        return START_NOT_STICKY;
    }

    private void upload() {
        StringBuilder rows = new StringBuilder("[");
        // -1 means no row has been read yet: it keeps the comma off the first element and stays -1
        // on an empty table.
        long last = -1;
        Cursor c = CertStoreImpl.database().query("user_log_info", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                if (last >= 0) {
                    rows.append(',');
                }
                last = c.getLong(c.getColumnIndexOrThrow("_id"));
                // JsonPrimitive quotes and escapes the joined fields, so user "a", operation 3,
                // result 1 and code "0" give "a|3|1|0|" plus the time as one JSON string; a null
                // column appears as null.
                rows.append(new com.google.gson.JsonPrimitive(c.getString(c.getColumnIndexOrThrow("BUSINESS_USER_NAME")) + "|"
                        + c.getInt(c.getColumnIndexOrThrow("OPERATION")) + "|" + c.getInt(c.getColumnIndexOrThrow("RESULT")) + "|"
                        + c.getString(c.getColumnIndexOrThrow("CODE")) + "|" + c.getString(c.getColumnIndexOrThrow("OPERATION_TIME"))));
            }
        } finally {
            c.close();
        }
        // Nothing is posted when the table is empty.
        if (last < 0) {
            return;
        }
        ServerApi serverApi = ServiceLocatorImpl.getInstance().getServerApi();
        NetResultVo result = ((com.renlelio.mkey.sof.core.cert.api.impl.ServerApiImpl) serverApi).post(ApiUrls.recordUserLogUrl,
                java.util.Collections.singletonMap("logs", rows.append(']').toString()));
        if (ResultConverter.NET_SUCCESS.getCode().equals(result.getResultCode())) {
            // Rows were read in ascending _id, so deleting up to last removes exactly the rows
            // that were sent.
            CertStoreImpl.database().delete("user_log_info", "_id<=?", new String[]{String.valueOf(last)});
        }
    }
}
