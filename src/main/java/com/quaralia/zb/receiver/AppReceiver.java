/*
 * Reacts to two system broadcasts. A phone-state change registers the contact plugin and then,
 * only when the coming-call config value is "1", passes the current call state and the incoming
 * number to a presenter. Boot completion registers the message plugin, when that plugin is
 * enabled, and asks it through the plugin manager to register its push service. Both paths load
 * their provider class by name through registerProvider.
 */
package com.quaralia.zb.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaralia.core.config.UserContext;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.Provider;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.presenter.ComingCallPresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * app内全局接收器
 */
public class AppReceiver extends FrmBroadcastReceiver {

    /**
     * Created on the first matching call broadcast and reused afterwards, but only for as long as
     * this receiver instance lives.
     */
    private ComingCallPresenter presenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {// 接打电话

            // 注册通讯录插件
            String pluginKey = "contact";
            String clsName = "com.quaralia.contact.plugin.ContactProvider";
            // Runs on every phone-state broadcast, before the config check, so the contact
            // provider is registered again each time such a broadcast arrives.
            registerProvider(pluginKey, clsName);
            //先检测配置文件是否支持来电匹配
            if ("1".equals(com.quaralia.core.config.AppConfig.getConfigValue(UserContext.getComingCallKey()))) {

                // 处理来电状态
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The call state is read from TelephonyManager, not from the intent, while the
                    // number comes from the intent extras.
                    int state = tm.getCallState();
                    Bundle bundle = intent.getExtras();
                    // Stays "" when the intent has no extras; if extras exist without the
                    // incoming_number key, getString yields null instead.
                    String phoneNumber = "";
                    if (bundle != null)
                        phoneNumber = bundle.getString("incoming_number");//获取来电号码
                    if (presenter == null) {
                        presenter = new ComingCallPresenter(context);
                    }

                    presenter.onCallStateChanged(state, phoneNumber);

                }
            }

        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {// 系统启动后

            //判断是否有消息插件依赖
            if (AppConfig.getInstance().isPluginEnabled("message")) {

                // 注册消息插件，并注册消息推送服务
                String pluginKey = "message";
                String clsName = "com.quaralia.message.plugin.MessageProvider";
                registerProvider(pluginKey, clsName);
                Map<String, String> m = new HashMap<>();
                m.put("method", "registerMqttPush");
                // Passes a null callback, so the result of the server operation is not reported
                // back here.
                PluginManager.getInstance().invoke(context, "message.provider.serverOperation", m, null);
            }

        }

    }

    /**
     * A failure to find, access or instantiate the class is printed and swallowed, and the key is
     * then left unregistered; newInstance needs an accessible no-argument constructor.
     */
    private void registerProvider(String pluginKey,String clsName){
        //注册第一步，获取插件类
        try {
            Class cls = Class.forName(clsName);
            //注册第二步，实例化具体的Provider对象并注册
            Provider provider = (Provider) cls.newInstance();
            PluginManager.getInstance().registerProvider(pluginKey, "provider", provider);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

}
