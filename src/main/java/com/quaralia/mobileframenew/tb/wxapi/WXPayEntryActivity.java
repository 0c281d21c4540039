package com.quaralia.mobileframenew.tb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.core.config.AppConfig;
import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat opens this screen with the result of a pay request (tbejsapi.startWXPay); the result goes
 * to the page's waiting callback: success for errCode 0, otherwise a failure with the code.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The callback of the page that sent the last pay request.
     */
    public static Callback pendingCallback;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConfig.getConfigValue("WX_PAY_APP_ID"));
        // False means the intent holds no WeChat result, so there is nothing to handle.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The static callback is taken and cleared before answering, so a repeated result for one
        // request answers nothing. Other response types close without answering.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && pendingCallback != null) {
            Callback callback = pendingCallback;
            pendingCallback = null;
            Map<String, Object> result = new HashMap<>();
            result.put("errCode", resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.applySuccess(result);
            } else {
                // A failure carries errStr as the message and the code in the result, e.g.
                // {"errCode": -1}.
                callback.apply(0, resp.errStr, result);
            }
        }
        // Every response closes this screen.
        finish();
    }
}
