/*
 * Activity that shows one EJS page by placing an EJSFragment in its base content area. The bean
 * comes from saved state, or else from the intent's "bean" extra; without one the activity shows
 * an error and finishes. When the activity is recreated, it reuses the restored fragment. Back
 * presses and permission and activity results are passed to the fragment's controller. Network
 * changes reach the page through a receiver that lives from onCreate to onDestroy, and fullscreen
 * follows rotation while a custom view shows.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSPageController;
import com.quaralia.ejs.view.webview.EJSChromeClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 以activity容器显示
 */
public class EJSWebLoader extends FrmBaseActivity implements FrmBroadcastReceiver.OnReceiveListener
{
    /**
     * The bean travels as the "bean" extra, the key initEJSBean reads; the String overload wraps
     * the URL in a new bean.
     */
    public static void go(Context context, EJSBean bean)
    {
        Intent intent = new Intent(context, EJSWebLoader.class);
        intent.putExtra("bean", bean);
        context.startActivity(intent);
    }

    public static void go(Context context, String url)
    {
        go(context, new EJSBean(url));
    }

    public FrmBroadcastReceiver broadcastReceiver;

    public EJSFragment fragment;
    
    public  EJSBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().hide();
        initEJSBean(savedInstanceState);
        // Without a bean the screen is already closing; a page fragment cannot be built for it.
        if (bean == null)
        {
            return;
        }
        // openStyle 1 slides the page in from the bottom and turns off swipe-back; finish plays
        // the same animations on close.
        if (bean != null && bean.openStyle == 1)
        {
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
            pageControl.setSwipeBackEnable(false);
        }
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here; adding another would stack a second page.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.baseContent) instanceof EJSFragment)
        {
            fragment = (EJSFragment)getSupportFragmentManager().findFragmentById(R.id.baseContent);
        }
        else
        {
            addFragment(R.id.baseContent);
        }
        registerNetChangeReceiver();
    }

    public void initEJSBean(Bundle savedInstanceState)
    {
        // Saved state takes precedence over the intent extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("bean"))
        {
            bean = (EJSBean)savedInstanceState.getSerializable("bean");
        }
        else if (getIntent().hasExtra("bean"))
        {
            bean = (EJSBean)getIntent().getSerializableExtra("bean");
        }
        if (bean == null)
        {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }

    public void addFragment(int fragmentContentId)
    {
        fragment = EJSFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragment).commit();
    }

    public void registerNetChangeReceiver()
    {
        if (broadcastReceiver == null)
        {
            // This activity is passed in as the listener, and the events arrive in onReceive. The
            // null check keeps registration to one receiver.
            broadcastReceiver = new FrmBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");// 网络状态
            this.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        if (bean != null && bean.openStyle == 1)
        {
            overridePendingTransition(R.anim.frm_epth5_slide_in_from_bottom, R.anim.frm_epth5_slide_out_to_bottom);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; it is null when onCreate returned early
        // without a bean.
        if (broadcastReceiver != null)
        {
            unregisterReceiver(broadcastReceiver);
        }
        if (pageControl != null)
        {
            pageControl = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The bean is saved so initEJSBean and onRestoreInstanceState can rebuild the page after
        // recreation.
        if (bean != null)
        {
            outState.putSerializable("bean", bean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("bean"))
        {
            bean = (EJSBean)savedInstanceState.getSerializable("bean");
        }
    }

    @Override
    public void onBackPressed()
    {
        // A page-registered OnClickBack handler takes over the back key. Otherwise the
        // controller's goBack(false) runs, and with no controller the base back handling runs.
        EJSPageController webloaderControl = fragment.getWebloaderControl();
        if (webloaderControl != null)
        {
            if (webloaderControl.eventDispatcher.hasEvent("OnClickBack"))
            {
                webloaderControl.eventDispatcher.onClickBack();
            }
            else
            {
                webloaderControl.goBack(false);
            }
        }
        else
            super.onNbBack();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action == null)
            return;
        // Only connectivity changes are handled, and only if the page registered OnNetChanged. The
        // page receives the current network type as netWorkType.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            if (fragment == null)
                return;
            EJSPageController webloaderControl = fragment.getWebloaderControl();
            if (webloaderControl != null && webloaderControl.eventDispatcher.hasEvent("OnNetChanged"))
            {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("netWorkType", DeviceUtil.getNetworkType(context));
                webloaderControl.eventDispatcher.onNetChanged(params);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the controller, whatever its request code.
        fragment.getWebloaderControl().onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The mask keeps the low 16 bits; the support library puts a fragment index above them.
        // Example: 0x10005 becomes 5, matching the code the request was started with.
        fragment.getWebloaderControl().handleActivityResult(requestCode & 0x0000ffff, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Acts only while EJSChromeClient reports a custom view. Landscape switches to fullscreen.
        // Portrait leaves fullscreen and clears the flag, so later rotations do nothing until a
        // custom view shows again.
        if (EJSChromeClient.customViewShown)
        {
            switch (newConfig.orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    EJSChromeClient.customViewShown = false;
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE:
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
