/*
 * Listens to the phone's call state to show who is calling. When a call rings, the number is
 * looked up through the contact plugin; if a match comes back, a semi-transparent bar with the
 * contact's displayname and baseouname is added as an overlay window, and it is removed when the
 * line goes idle. The bar and the window manager sit in static fields, so every instance shares
 * them, and an idle event removes the last bar added. Two helpers check the device and SIM contact
 * lists for a number.
 */
package com.quaralia.dl.presenter;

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

public class ComingCallPresenter extends PhoneStateListener {

    /**
     * Set only when an overlay is added; the idle branch reads it to remove the bar.
     */
    private static TextView tv;

    private static WindowManager wm;

    private Context context;

    public ComingCallPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Any exception thrown synchronously while handling a state is caught and printed, so the
        // listener keeps working.
        try {
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    //号码为空或不足11位时不处理
                    if (TextUtils.isEmpty(incomingNumber) || incomingNumber.length() < 11) {
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("method", "searchContactsWithKeyword");
                    map.put("keyword", incomingNumber);
                    // Asks for page 1 with page size 1, so at most the first match is used.
                    map.put("currentpageindex", "1");
                    map.put("pagesize", "1");
                    PluginManager.getInstance().invokeByPath(context, "contact.provider.localOperation", map, new ResponseCallback2<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {
                            String callText = "";
                            List<Map<String, String>> list = new Gson().fromJson(response.getAsJsonArray("infolist"), new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                            if (list != null && !list.isEmpty()) {
                                // The text is the first match's displayname and baseouname on two
                                // lines. With no match it stays empty and no overlay is added.
                                callText = list.get(0).get("displayname") + "\n" + list.get(0).get("baseouname");
                            }
                            if (!TextUtils.isEmpty(callText)) {
                                tv = new TextView(context);
                                tv.setBackgroundColor(Color.parseColor("#16ABEA"));
                                tv.setTextColor(Color.WHITE);
                                tv.setText(callText);
                                tv.setTextSize(20);
                                tv.setPadding(30, 30, 30, 30);
                                tv.setGravity(Gravity.CENTER);
                                //创建一个WindowManager.LayoutParams 的参数实体类
                                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                                // With SYSTEM_OVERLAY_WINDOW granted, the window is a system
                                // overlay. Otherwise API 26 and later use
                                // TYPE_APPLICATION_OVERLAY, and API 24 and 25 use TYPE_PHONE
                                // because the test is strictly above M (23). API 23 and below use
                                // TYPE_TOAST.
                                if (checkPermission()) {
                                    // 系统级别Window优先级
                                    wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        // 电话级别Window优先级
                                        wlp.type = WindowManager.LayoutParams.TYPE_PHONE;
                                    } else {
                                        // Toast优先级
                                        wlp.type = WindowManager.LayoutParams.TYPE_TOAST;
                                    }
                                }
                                // The bar never takes focus, and touches outside it pass through
                                // to the windows behind.
                                wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                //宽度铺满屏幕
                                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                //窗口透明度
                                wlp.alpha = 0.7f;

                                //  获取窗口管理者
                                wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                            /*
                             * 将TextView的容器添加到WindowManager窗口中
                             **/
                                wm.addView(tv, wlp);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject attachData) {

                        }
                    });

                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    //  如果窗口不为空，则将窗口移除，避免奔溃
                    if (wm != null && tv != null) {
                        //  remove：移除指定视图
                        wm.removeView(tv);
                    }
                    break;
                //摘机
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断联系人普通电话
     *
     * @param contx 上下文对象
     * @param phone 输入号码
     * @return 是否存在号码
     */
    private boolean contactHasPhoneNum(Context contx, String phone) {
        // NUMBER comes first in the projection, so isPhoneNumExist reads it as column 0.
        final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        ContentResolver resolver = contx.getContentResolver();
        //查询普通电话
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        // Device contacts are searched first; the SIM card list is queried only when no device
        // contact matches.
        boolean hasPhoneNum = isPhoneNumExist(phoneCursor, phone);
        if (!hasPhoneNum) {
            //查询sim卡中电话
            Uri uri = Uri.parse("content://icc/adn");
            Cursor cursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
            hasPhoneNum = isPhoneNumExist(cursor, phone);
        }
        return hasPhoneNum;
    }

    /**
     * 检测是否开通了窗体权限
     *
     * @return 是否开通
     */
    private boolean checkPermission() {
        String pkgName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // Checks only this one permission name; the result decides the window type in
        // onCallStateChanged.
        return pm.checkPermission("android.permission.SYSTEM_OVERLAY_WINDOW", pkgName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断号码是否存在
     *
     * @param phoneCursor 手机通讯录游标
     * @param phone       输入号码
     * @return 是否存在
     */
    private boolean isPhoneNumExist(Cursor phoneCursor, String phone) {
        boolean contactHas = false;
        // A null cursor counts as no match. A non-null cursor is closed after the scan, whether or
        // not a match was found.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(0);
                // Spaces, dashes and every +86 are stripped before an exact comparison, so +86
                // 138-0000-0000 becomes 13800000000 and matches that input. The number passed in
                // is not normalized.
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("+86", "");
                if (phone.equals(phoneNumber)) {
                    contactHas = true;
                    break;
                }
            }
            phoneCursor.close();
        }
        return contactHas;
    }
}
