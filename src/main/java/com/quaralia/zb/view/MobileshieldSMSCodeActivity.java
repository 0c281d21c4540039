/*
 * Runs the SMS verification step of a certificate application. On open it masks and shows the
 * user's mobile number, requests an SMS code and activates a face engine online. The resend button
 * stays disabled while the shared counter in time counts down once per second through handler and
 * runnable. Confirm sends the entered code, and success starts PreviewActivity for result 1001.
 * Only a RESULT_OK return leads to getUerInfo, which reads certificate parameters, builds a cert
 * operation in getCertOperInstance and hands off to applyEnterpriseCert, which finishes this
 * screen.
 */
package com.quaralia.zb.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.arcsoft.face.FaceEngine;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.restapi.MobileshieldApiCall;
import com.quaralia.zb.util.CertUitl;
import com.quaralia.zb.util.PreviewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MobileshieldSMSCodeActivity extends FrmBaseActivity {
    /**
     * Both permissions must be granted before activeEngine contacts the face engine; the array is
     * also passed unchanged to the runtime permission request.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Request code matched in onRequestPermissionsResult to pick out this screen's own permission
     * request.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    @BindView(R.id.et_identifyingcode)
    EditText etIdentifyingcode;
    @BindView(R.id.btn_resend)
    Button btnResend;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_no)
    TextView tvNo;
    /**
     * Created on the main thread, so runnable and the delayed posts from sendSMSCode run on the UI
     * thread, where they may update btnResend.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.mobileshieldsmscodeactivity);
        // StringBuilder.replace swaps indices 3 to 6 for four asterisks, so ABCDEFGHIJK shows as
        // ABC****HIJK; the end index is clamped to the length, so a five-character value becomes
        // ABC****.
        StringBuilder builder = new StringBuilder(com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("mobile"));
        tvNo.setText((builder.replace(3, 7, "****")));
        getNbViewHolder().nbTitle.setText("");
        // The code is requested as soon as the screen opens, which also starts the countdown;
        // activeEngine(null) passes no view, so no button is locked while activation runs.
        sendSMSCode();
        activeEngine(null);
    }

    public void sendSMSCode() {
        // Disabled here and enabled again only by runnable once time reaches zero.
        btnResend.setEnabled(false);
        JsonObject object = new JsonObject();
        try {
            JSONObject userInfo = com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo();
            // JSONObject.get throws JSONException when mobile is absent; the catch only logs it,
            // so the request is still sent without mobilephone.
            object.addProperty("mobilephone", (userInfo.get("mobile")).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = MobileshieldApiCall.sendSMSCode(object);
        new SimpleRequest(pageControl.getContext(), call, new ResponseCallback2<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                // Starts the countdown after the server answers; the failure branch starts it too,
                // so the button unlocks after about 60 seconds either way.
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onFailure(int responseCode, String responseMessage, JsonObject data) {
                RationaleDialog.show(MobileshieldSMSCodeActivity.this.getActivity(), responseMessage + "");
                handler.postDelayed(runnable, 1000);
            }
        }).call();
    }

    public void validateSMSCode() {
        showLoading("正在申领证书...");
        JsonObject object = new JsonObject();
        try {
            JSONObject userInfo = com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo();
            object.addProperty("mobilephone", (userInfo.get("mobile")).toString());
            // The code is sent exactly as typed, with no length or emptiness check here.
            object.addProperty("verificationCode", etIdentifyingcode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = MobileshieldApiCall.validatecode(object);
        new SimpleRequest(pageControl.getContext(), call, new ResponseCallback2<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                Intent intent = new Intent(MobileshieldSMSCodeActivity.this.getActivity(), PreviewActivity.class);
                // Request code 1001 is checked in onActivityResult, which continues the flow only
                // on RESULT_OK.
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onFailure(int responseCode, String responseMessage, JsonObject data) {
                RationaleDialog.show(MobileshieldSMSCodeActivity.this.getActivity(), "");
            }
        }).call();
    }

    @OnClick({R.id.btn_resend, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_resend:
                // The counter had to reach zero to enable this button, so it is reset to 60 here
                // before the next countdown starts.
                time = 60;
                btnResend.setBackground(getResources().getDrawable(R.drawable.mobileshieldidentifyingcodebg));
                sendSMSCode();
                break;
            case R.id.btn_confirm:
                validateSMSCode();
                break;
        }
    }

    /**
     * Parses in two steps: the JSON text must be an array of objects, read first as JsonObject
     * items and then each mapped to class t with a fresh Gson instance.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> t) {
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = new Gson().fromJson(json, type);

        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, t));
        }
        return arrayList;
    }

    public void getUerInfo() {
        JsonObject object = new JsonObject();
        object.addProperty("platformcode", "");
        Call<ResponseBody> call = MobileshieldApiCall.getUserInfo(object);
        new SimpleRequest(pageControl.getContext(), call, new ResponseCallback2<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                // The response is cast straight to JsonObject, and cert must contain every field
                // read below; a missing key makes get return null and the getAsString call then
                // throws inside this callback.
                JsonObject object = (JsonObject) data;
                JsonObject mcertuser = object.get("mcertuser").getAsJsonObject();
                JsonObject cert = object.get("cert").getAsJsonObject();
                String Devicenum = cert.get("devicenum").getAsString();
                // devicenum is persisted in AppConfig before the cert operation is built.
                AppConfig.setConfigValue("devicenum", Devicenum);
                String caname = cert.get("caname").getAsString();
                String keylen = cert.get("keylen").getAsString();
                String isdoublecert = cert.get("Isdoublecert").getAsString();
                String algorithm = cert.get("").getAsString();
                String authmonth = cert.get("authmonth").getAsString();
                // Bundle read back by applyEnterpriseCert: pin and month, plus caname stored under
                // the same key that applyEnterpriseCert reads as entName.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("pin", "123456");
                    obj.put("month", authmonth);
                    obj.put("", caname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getCertOperInstance(Devicenum, algorithm, keylen, isdoublecert, obj);
            }

            @Override
            public void onFailure(int code, String message, JsonObject result) {
                RationaleDialog.show(getActivity(), message);
            }
        }).call();
    }

    //When the certificate information is successfully obtained, the following function is called to apply for the certificate
    public void applyEnterpriseCert(JSONObject jsonObject) {
        String pin = jsonObject.optString("pin");
        // month must be numeric text; optString gives an empty string when it is absent, and
        // parseInt then throws NumberFormatException.
        int month = Integer.parseInt(jsonObject.optString("month"));
        String entName = jsonObject.optString("");
        Enterprise enterprise = new Enterprise();
        // The enterprise name is set only when non-empty; otherwise Enterprise keeps whatever
        // default it has.
        if (!"".equals(entName)) {
            enterprise.setEntName(entName);
        }
        ((FrmBaseActivity)MainActivity.activity).showLoading("正在申领证书...");
        // Relies on CertUitl.certOperWithPin having been set by getCertOperInstance, which is its
        // only caller here.
        CertUitl.certOperWithPin.setContext(MainActivity.activity).applyEnterpriseCert(enterprise, pin, month, "");
        finish();
    }

    public void getCertOperInstance(String Devicenum, String algorithm, String keylen, String isdoublecert, JSONObject jsonObject) {
        // The application number is read from AppConfig, not from the server response.
        String certapplyno = AppConfig.getConfigValue("ejs_certapplyno");
        int keysize;
        try {
            // A non-numeric keylen ends the flow silently after the stack trace is logged.
            keysize = Integer.parseInt(keylen);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only the exact string 1 selects a double certificate; anything else, including null,
        // means single.
        boolean isDoubleCert = "1".equals(isdoublecert);
        // Cleared first so that a failed build below leaves null rather than an operation left
        // over from an earlier run.
        CertUitl.certOperWithPin = null;
        // Without a key instance nothing is built and the flow stops with no message.
        if (CertUitl.mKeyWithPin == null) {
            return;
        }
        CertUitl.certOperWithPin = CertUitl.mKeyWithPin.setContext(getActivity()).getCertOperInstance(certapplyno, Devicenum, algorithm, keysize, isDoubleCert);
        Log.i("getLastError", CertUitl.mKeyWithPin.getLastError().getResultDesc() + CertUitl.mKeyWithPin.getLastError().getResultCode());
        if (CertUitl.certOperWithPin == null) {
            RationaleDialog.show(getActivity(), "");
        } else {
            applyEnterpriseCert(jsonObject);
        }
    }

    public void activeEngine(final View view) {
        // Without both permissions it only asks for them and returns; onRequestPermissionsResult
        // only reports a denial and does not call activeEngine again.
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
            return;
        }
        if (view != null) {
            view.setClickable(false);
        }
        // activeOnline runs on an io thread, and its result code is delivered on the main thread,
        // where the dialog and finish must run.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                FaceEngine faceEngine = new FaceEngine();
                int activeCode = faceEngine.activeOnline(MobileshieldSMSCodeActivity.this, "", "");
                emitter.onNext(activeCode);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                // Any result other than 0 or 90114 shows a dialog and closes the screen; either of
                // those two values lets the flow continue.
                if (integer != 0 &&
                        integer != 90114) {
                    RationaleDialog.show(getActivity(), "");
                    MobileshieldSMSCodeActivity.this.finish();
                }
                if (view != null) {
                    view.setClickable(true);
                }
            }

            // An exception thrown by activeOnline arrives here and is dropped, leaving the screen
            // open.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private boolean checkPermissions(String[] neededPermissions) {
        // Having no permissions to check counts as all granted.
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            // &= still checks every permission, but the result stays false once any one is denied.
            allGranted &= ContextCompat.checkSelfPermission(getApplicationContext(), neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                // An empty grantResults, as when the request is interrupted, leaves isAllGranted
                // true, so no toast appears.
                isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (!isAllGranted) {
                Toast.makeText(getApplicationContext(), "permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Seconds left on the resend countdown, shared by runnable and the resend click.
     */
    int time = 60;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Example: starting from 60, the button shows 59 after the first second and the task
            // keeps reposting itself; the run that finds 0 enables the button and stops reposting.
            if (time > 0) {
                time--;
                btnResend.setText("" + time + "");
                handler.postDelayed(this, 1000);
            } else {
                btnResend.setEnabled(true);
                btnResend.setText("");
                btnResend.setBackground(getResources().getDrawable(R.drawable.mobileshieldidentifyyingcodebgselecter));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending tick so runnable does not touch btnResend after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from PreviewActivity goes on to fetch certificate data; any other result,
        // including a back press, shows a dialog and closes this screen.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                getUerInfo();
            } else {
                RationaleDialog.show(this, "");
                finish();
            }
        }
    }
}
