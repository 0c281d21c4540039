/*
 * Reads and writes three tables of the SDK database: application rows found by APP_NAME, container
 * rows found by APP_NAME plus CONTAINER_NAME, and the key's own row. Every method goes through
 * database(), which rebuilds the shared helper whenever the locator's context changes. Saves use
 * insert-or-replace, so saving a row that clashes with an existing one overwrites it whole. Loads
 * map each column onto the entity through text() and number(), and each cursor is closed in a
 * finally block.
 */
package com.renlelio.mkey.sof.core.cert.api.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.mkey.sof.api.impl.ServiceLocatorImpl;
import com.renlelio.mkey.sof.cert.device.CertStore;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.utils.DatabaseHelper;
import com.renlelio.mkey.sof.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store, in the database DatabaseHelper makes (opened with the locator's context).
 */
public class CertStoreImpl implements CertStore {

    public static final String DB_NAME = "mkey_sof.db";

    /**
     * Shared by every instance and guarded by the synchronized database() method, together with
     * helperContext, the context the helper was built for.
     */
    private static DatabaseHelper helper;
    private static Context helperContext;

    /** The SDK's database in the application context of the locator, opened on first use. */
    public static synchronized SQLiteDatabase database() {
        // The context is fetched from the locator on every call, so the store follows whatever
        // context the locator holds at that moment.
        Context context = ServiceLocatorImpl.getInstance().getDeviceInfoUtil().getContext();
        // The reference comparison rebuilds the helper for any different context object, and the
        // old helper is closed first so its connection is not left open.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(context, DB_NAME, null, 1);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    @Override
    public AppInfo getAppInfo(String appId) {
        Cursor c = database().query("application_info", null, "APP_NAME=?", new String[]{appId}, null, null, null);
        try {
            // When no row has this name the method returns null, not an empty AppInfo.
            if (!c.moveToFirst()) {
                return null;
            }
            AppInfo info = new AppInfo();
            info.setAppName(text(c, "APP_NAME"));
            info.setAppStatus(number(c, "APP_STATUS"));
            info.setAppIsUpload(number(c, "APP_IS_UPLOAD"));
            info.setPin(text(c, "PIN"));
            info.setPinCacheTimeST(text(c, "PIN_CACHE_TIME_ST"));
            info.setPinLockTimeST(text(c, "PIN_LOCK_TIME_ST"));
            info.setBusinessUserName(text(c, "BUSINESS_USER_NAME"));
            info.setBusinessNo(text(c, "BUSINESS_NO"));
            info.setApplicationNo(text(c, "APPLICATION_NO"));
            info.setIsPinSet(number(c, "IS_PIN_SET"));
            return info;
        } finally {
            c.close();
        }
    }

    @Override
    public void saveAppInfo(AppInfo info) {
        ContentValues v = new ContentValues();
        v.put("APP_NAME", info.getAppName());
        v.put("APP_STATUS", info.getAppStatus());
        v.put("APP_IS_UPLOAD", info.getAppIsUpload());
        v.put("PIN", info.getPin());
        v.put("PIN_CACHE_TIME_ST", info.getPinCacheTimeST());
        v.put("PIN_LOCK_TIME_ST", info.getPinLockTimeST());
        v.put("BUSINESS_USER_NAME", info.getBusinessUserName());
        v.put("BUSINESS_NO", info.getBusinessNo());
        v.put("APPLICATION_NO", info.getApplicationNo());
        v.put("IS_PIN_SET", info.getIsPinSet());
        // CONFLICT_REPLACE removes a row that clashes on a unique constraint and inserts this one,
        // so every column is written from info, null values included.
        database().insertWithOnConflict("application_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public ContainerInfo queryContainer(String appId, String containerName) {
        Cursor c = database().query("container_info", null, "APP_NAME=? AND CONTAINER_NAME=?",
                new String[]{appId, containerName}, null, null, null);
        try {
            // Only the first matching row is read; a pair with no row gives null.
            return c.moveToFirst() ? container(c) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public ContainerInfo getContainerInfo(String appId, String containerName) {
        // Container and threshold details come from the same row, so this method and
        // getThresholdInfo both return exactly what queryContainer returns.
        return queryContainer(appId, containerName);
    }

    @Override
    public ContainerInfo getThresholdInfo(String appId, String containerName) {
        return queryContainer(appId, containerName);
    }

    @Override
    public List<ContainerInfo> listContainers(String appId) {
        List<ContainerInfo> list = new ArrayList<ContainerInfo>();
        Cursor c = database().query("container_info", null, "APP_NAME=?", new String[]{appId}, null, null, null);
        try {
            // A new cursor sits before the first row, so moveToNext visits every row. An app with
            // no containers gives an empty list, never null.
            while (c.moveToNext()) {
                list.add(container(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    @Override
    public void saveContainer(ContainerInfo info) {
        ContentValues v = new ContentValues();
        v.put("APP_NAME", info.getAppName());
        v.put("CONTAINER_NAME", info.getContainerName());
        v.put("IS_DOUBLE", info.getIsDouble());
        v.put("IS_CERT_EXIST", info.getIsCertExist());
        v.put("ALG_KEY_LEN", info.getAlgKeyLen());
        v.put("CERT_NO", info.getCertNo());
        v.put("THRESHOLD_NO", info.getThresholdNo());
        v.put("IS_CERT_IMPORt", info.getIsCertImport());
        v.put("CERT_APPLY_NO", info.getCertApplyNo());
        v.put("CERT_CHANGE_FLAG", info.getCertChangeFlag());
        database().insertWithOnConflict("container_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteContainer(String appId, String containerName) {
        database().delete("container_info", "APP_NAME=? AND CONTAINER_NAME=?", new String[]{appId, containerName});
    }

    @Override
    public void updatePinCache(String appId, String pinHash) {
        // This is read, change, write back. An app with no stored row stays without one, and the
        // PIN hash is then not saved anywhere.
        AppInfo info = getAppInfo(appId);
        if (info != null) {
            info.setPin(pinHash);
            info.setPinCacheTimeST(DateUtil.now());
            saveAppInfo(info);
        }
    }

    @Override
    public MKeyInfo getMKeyInfo() {
        // There is no selection, so the first row of mkey_info is taken, whichever row that is, or
        // null when the table is empty.
        Cursor c = database().query("mkey_info", null, null, null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            MKeyInfo info = new MKeyInfo();
            info.setmKeyId(text(c, "MKEY_ID"));
            info.setmKeyStatus(number(c, "MKEY_STATUS"));
            info.setIsUpload(number(c, "IS_UPLOAD"));
            return info;
        } finally {
            c.close();
        }
    }

    @Override
    public void saveMKeyInfo(MKeyInfo info) {
        ContentValues v = new ContentValues();
        v.put("MKEY_ID", info.getmKeyId());
        v.put("MKEY_STATUS", info.getmKeyStatus());
        v.put("IS_UPLOAD", info.getIsUpload());
        database().insertWithOnConflict("mkey_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ContainerInfo container(Cursor c) {
        ContainerInfo info = new ContainerInfo();
        info.setAppName(text(c, "APP_NAME"));
        info.setContainerName(text(c, "CONTAINER_NAME"));
        info.setIsDouble(number(c, "IS_DOUBLE"));
        info.setIsCertExist(number(c, "IS_CERT_EXIST"));
        info.setAlgKeyLen(number(c, "ALG_KEY_LEN"));
        info.setCertNo(number(c, "CERT_NO"));
        info.setThresholdNo(text(c, "THRESHOLD_NO"));
        info.setIsCertImport(number(c, "IS_CERT_IMPORt"));
        info.setCertApplyNo(text(c, "CERT_APPLY_NO"));
        info.setCertChangeFlag(number(c, "CERT_CHANGE_FLAG"));
        return info;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException when the column is missing from
        // the result, instead of reading a wrong index.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
