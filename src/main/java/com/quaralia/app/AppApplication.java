package com.quaralia.app;

import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.config.AppConfig;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.plugin.OpenPagePlugin;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.crash.CrashActivity;
import com.quaralia.zb.plugin.ApplicationLogic;
import com.quaralia.zb.plugin.MobileshieldNewApi;
import com.quaralia.zb.restapi.ZTBEJSApi;

import java.util.ServiceLoader;

/**
 * The app's Application: on top of the framework set-up it starts the plugins and installs the
 * crash handler that keeps the crash log for upload and opens CrashActivity.
 */
public class AppApplication extends FrmApplication
{
    /** Frame config key that AppConfig.getErrorLog() reads. */
    private static final String KEY_ERROR_LOG = "frm_error_log";

    @Override
    public void onCreate() {
        super.onCreate();
        // The build does not merge library manifests, so okdownload's OkDownloadProvider, which
        // hands OkDownload.with() its context, is not created; give it the context here instead.
        OkDownloadProvider.context = this;
        new ApplicationLogic().onCreate();
        // Plugin jars that are present (sso, contact, ...) declare their PluginApplication as a service.
        for (PluginApplication plugin : ServiceLoader.load(PluginApplication.class)) {
            plugin.onCreate();
        }
        PluginManager.getInstance().registerProvider("ejs", "provider", new OpenPagePlugin());
        // The app's own JS bridges; MobileshieldNewApi names no namespace, so pages reach it under
        // its class name.
        JSBridge.register(ZTBEJSApi.RegisterName, ZTBEJSApi.class);
        JSBridge.register("MobileshieldNewApi", MobileshieldNewApi.class);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                String errors = Log.getStackTraceString(throwable);
                AppConfig.setConfigValue(KEY_ERROR_LOG, errors);
                Intent intent = new Intent(AppApplication.this, CrashActivity.class);
                intent.putExtra("extra_errors", errors);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        });
    }
}
