/*
 * Collects feedback text and sends it to the server. The right button trims the input and rejects
 * an empty result with a toast. Otherwise it shows a loading state and posts the text through
 * EmpApiCall.feedback. On success the user is thanked and the screen closes; on failure the server
 * message or a default error is shown and the screen stays open with the text kept. The left
 * button closes without sending.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.restapi.EmpApiCall;
import com.google.gson.JsonObject;

import retrofit2.Call;

import okhttp3.ResponseBody;

/*意见反馈*/
public class FeedbackActivity extends FrmBaseActivity {
    @BindView(R.id.et)
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_feedback_activity);
        setTitle(getString(R.string.feedback_title));
        initView();
    }

    public void initView(){
        // The back arrow is replaced by a cancel button on the left.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.submit));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        finish();
    }

    @Override
    public void onNbRight(View view,int buttonindex) {
        super.onNbRight(view,buttonindex);
        // Trimming first means input made only of spaces counts as empty and is never sent.
        String content = etContent.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            toast(getString(R.string.feedback_is_empty));
        }else{
            showLoading();
            Call<ResponseBody> requestCall = EmpApiCall.feedback(content);
            new SimpleRequest(pageControl.getContext(), requestCall, new ResponseCallback2<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    // The loading state is hidden on both outcomes before any toast.
                    hideLoading();
                    toast(getString(R.string.feedback_thanks));
                    finish();
                }

                @Override
                public void onFailure(int code, @Nullable String msg, @Nullable JsonObject errorBody) {
                    hideLoading();
                    // A null or empty server message falls back to the generic submit error.
                    pageControl.toast(TextUtils.isEmpty(msg) ? getString(com.quaralia.ui.R.string.toast_submit_error) : msg);
                }
            }).call();
        }
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
