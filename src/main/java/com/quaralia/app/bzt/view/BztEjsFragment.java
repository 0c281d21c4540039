/*
 * Shows a web page and links it to the event bus. Once a page finishes fully loaded, the mobile,
 * pageno and params extras of the host intent are posted as a RedirectParams event. A
 * MessageEvent2 whose type equals versionDate makes the view load the configured redirection URL.
 * Bus registration lasts from onActivityCreated to onDestroyView.
 */
package com.quaralia.app.bzt.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quaralia.app.bzt.bean.RedirectParams;
import com.quaralia.app.bzt.cert.BangsScreenUtil;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BztEjsFragment extends EJSFragment {
    /**
     * Matched against MessageEvent2.type in onReceiveMsg; only events carrying this value trigger
     * the redirect.
     */
    public static int versionDate = 20200227;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        pageControl.getNbBar().hide();
        getEjsWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                Log.i("justafter", TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.i("justafter", TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss SSS"));

                // onPageFinished can run after the fragment is detached, when getActivity returns
                // null and the intent can't be read.
                if (getActivity() != null) {
                    // Finish calls that come before progress reaches 100 are skipped, so the event
                    // is posted only for a fully loaded page.
                    if (getEjsWebView().getProgress() == 100) {
                        RedirectParams redirectParams = new RedirectParams();
                        // The mobile extra alone decides whether the event is posted; pageno and
                        // params are read along with it.
                        if (getActivity().getIntent().hasExtra("mobile")) {
                            redirectParams.mobile = getActivity().getIntent().getExtras().get("mobile").toString();
                            redirectParams.pageNo = getActivity().getIntent().getExtras().get("pageno").toString();
                            redirectParams.params = getActivity().getIntent().getExtras().get("params").toString();
                            EventBus.getDefault().post(redirectParams);
                        }

                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load on a certificate error instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
    }


    /**
     * Stores the bean in the arguments under the key bean, so it is kept when the fragment is
     * recreated.
     */
    public static BztEjsFragment newInstance2(EJSBean ejsBean) {
        BztEjsFragment ejsFragment = new BztEjsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", ejsBean);
        ejsFragment.setArguments(bundle);
        return ejsFragment;
    }

    /**
     * MAIN mode runs the handler on the UI thread, which loadUrl on the web view needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 myEvent) {
        if (versionDate == (myEvent.type)) {
            if (BangsScreenUtil.isBangsScreen(getActivity())) {
                getEjsWebView().loadUrl(AppConfig.getConfigValue("ejs_bzt_redirection_url") + "?isBangsScreen=1");
            } else {
                getEjsWebView().loadUrl(AppConfig.getConfigValue("ejs_bzt_redirection_url"));
            }
        }

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
