/*
 * Phone-state listener that shows the caller's name and unit in a floating window while an
 * incoming call rings. On ringing with a number of at least 11 characters, it asks the contact
 * plugin for a single result. If that result yields text, a TextView is added through
 * WindowManager, and it is removed again on idle. The view and window manager are static, so the
 * idle branch removes whatever view the last ringing event added, whichever instance added it.
 * Helper methods also check whether a number is present in the phone's contacts or on the SIM.
 */
package com.quaralia.zb.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComingCallPresenter extends PhoneStateListener
{

    private static TextView callerTextView;
    private static WindowManager windowManager;

    private Context context;

    public ComingCallPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Exceptions raised while this method runs are caught and printed rather than passed back
        // to the telephony framework.
        try {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Empty numbers and numbers shorter than 11 characters trigger no lookup and
                    // no overlay.
                    if (!TextUtils.isEmpty(incomingNumber) && incomingNumber.length()>=11) {
                        HashMap<String,String> params = new HashMap<>();
                        params.put("method","searchContactsWithKeyword");
                        params.put("keyword",incomingNumber);
                        params.put("currentpageindex","1");
                        params.put("pagesize","1");
                        PluginManager.getInstance().invoke(context, "contact.provider.localOperation", params, new ResponseCallback2<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject data) {
                                Gson gson = new Gson();
                                // The reply's "infolist" array is read as a list of string maps,
                                // and only its first entry is used.
                                List<Map<String,String>> infoList = gson.fromJson(data.getAsJsonArray("infolist"),new TypeToken<List<Map<String,String>>>(){}.getType());
                                String callText = "";
                                if (infoList!=null && !infoList.isEmpty()){
                                    // The text is the display name, a line break, then the unit
                                    // name; a missing field shows as "null" through string
                                    // concatenation.
                                    callText = infoList.get(0).get("displayname")+"\n"+infoList.get(0).get("baseouname");
                                }
                                if (!TextUtils.isEmpty(callText)) {
                                    callerTextView = new TextView(context);
                                    callerTextView.setBackgroundColor(Color.parseColor("#16ABEA"));
                                    callerTextView.setTextColor(Color.WHITE);
                                    callerTextView.setText(callText);
                                    callerTextView.setTextSize(20);
                                    callerTextView.setPadding(30, 30, 30, 30);
                                    callerTextView.setGravity(Gravity.CENTER);

                                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    // 类型
                                    if (checkPermission()) {
                                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                            params.type = WindowManager.LayoutParams.TYPE_PHONE;
                                        } else {
                                            params.type = WindowManager.LayoutParams.TYPE_TOAST;
                                        }
                                    }
                                    // FLAG_NOT_FOCUSABLE keeps key input with the window
                                    // underneath, so the overlay only displays text.
                                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                    // 设置 LayoutParams.FLAG_NOT_TOUCH_MODAL 不影响后面的事件
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    // The overlay spans the screen width, sizes its height to the
                                    // text, and is drawn at 0.7 opacity.
                                    params.alpha = 0.7f;
                                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                    windowManager.addView(callerTextView, params); // 悬浮框显示来电人信息
                                }
                            }
                            @Override
                            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {

                            }
                        });
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // If no overlay was added earlier, both fields are still null and nothing is
                    // removed.
                    if (windowManager != null && callerTextView != null)
                        windowManager.removeView(callerTextView); // 移除悬浮框
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean contactHasPhoneNum(Context mContext, String incoming) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, null);
        boolean hasPhoneNum = isPhoneNumExist(cursor, incoming);
        if (hasPhoneNum == false) {
            // 如果通讯录未找到 则再找SIM卡
            cursor = resolver.query(Uri.parse("content://icc/adn"), projection,
                    null, null, null);
            hasPhoneNum = isPhoneNumExist(cursor, incoming);
        }
        return hasPhoneNum;
    }

    private boolean checkPermission() {
        String pkg = context.getPackageName();
        // 检查权限
        int result = context.getPackageManager()
                .checkPermission("android.permission.SYSTEM_OVERLAY_WINDOW", pkg);
        boolean hasPermission = result == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    /**
     * Scans column 0 (the number) of every row, normalizes it, and stops at the first exact match.
     * It closes the cursor it was given, and a null cursor yields false.
     */
    private boolean isPhoneNumExist(Cursor cursor, String callNumber) {
        boolean isExist = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                // Spaces, hyphens and the +86 prefix are stripped before comparing, so a stored
                // "+86 123-4567-8901" matches an incoming "12345678901".
                number = number.replace(" ", "");
                number = number.replace("-", "");
                number = number.replace("+86", "");
                if (callNumber.equals(number)) {
                    isExist = true; // 存在此手机号
                    break;
                }
            }
            cursor.close();
        }
        return isExist;
    }
}
