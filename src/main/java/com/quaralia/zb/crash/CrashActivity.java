/*
 * Shows a crash report in a dialog over an empty transparent layout, then posts the same report to
 * the server. onCreate calls initView, initData, showDialog and uploadError in that order.
 * initData must come before the last two because both read errorInfo. errorInfo is built from the
 * version name, the current time, device info and the extra_errors intent string.
 */
package com.quaralia.zb.crash;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.zb.restapi.EmpApiCall;

import retrofit2.Call;
import okhttp3.ResponseBody;

/**
 *  崩溃界面
 */
public final class CrashActivity extends Activity
{
	private String errorInfo;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initView();
        initData();
        // The dialog is not modal to the upload, so the report is sent while the dialog is still
        // open.
        showDialog();
        uploadError();
    }

    private void showDialog(){
        // The message TextView is looked up only after show(), because the dialog's views exist
        // only then; its text is then shrunk to 12sp.
        TextView messageView = (TextView) new AlertDialog.Builder(this)
                .setTitle(com.quaralia.ui.R.string.error_message)
                .setMessage(errorInfo)
                .setPositiveButton(com.quaralia.ui.R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CrashActivity.this.finish();
                    }
                }).setNeutralButton(R.string.copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the whole report, then closes the activity just as the close
                        // button does.
                        ClipboardUtil.copy(CrashActivity.this, errorInfo);
                        CrashActivity.this.finish();
                    }
                }).show().findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

	private void initView(){
        RelativeLayout vLayout = new RelativeLayout(this);
        vLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(vLayout);
	}
	
	private void initData(){
        // If the intent carries no extra_errors, string concatenation appends the text null.
        errorInfo = "Build version: "+ ClipboardUtil.getVersionName(this)
                +" \nCurrent date: "+TimeUtil.getCurrentTime()
                +" \nDevice: "+ DeviceUtil.getDeviceInfo()
                +" " +
                "\n \nStack trace:  \n"
                +getIntent().getStringExtra("extra_errors");
        Log.e("crash",errorInfo);
    }

    private void uploadError(){
        // When uploaderrorlog returns null nothing is sent; token refresh is turned off for this
        // request.
        Call<ResponseBody> uploaderrorlog = EmpApiCall.uploaderrorlog(errorInfo);
        if(uploaderrorlog != null ){
            new SimpleRequest(this,uploaderrorlog).setAutoRefreshToken(false).call();
        }
    }
}
