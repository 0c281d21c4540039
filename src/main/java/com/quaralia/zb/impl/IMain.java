/*
 * Declares the contracts for the main container. The model reports whether the screen was opened
 * from login and checks the IM login, the token and the account through ResponseCallback2. It also
 * builds the page list and a default index. The presenter extends BasePresenter. It hands pages to
 * the view, performs user, update and initial-password checks, and the view can ask for a password
 * change.
 */
package com.quaralia.zb.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.zb.bean.MainPageBean;

import java.util.List;

/**
 * 主页面
 */
public interface IMain {
    interface IView {
        /**
         * bottomBarHeight travels with the page list so fragments can be laid out above the bottom
         * bar.
         */
        void showPageFragment(List<MainPageBean> views, int bottomBarHeight);

        void goModifyPwd();

        /**
         * result is an untyped Object, matching refreshTip in IMainMessage.IView.TipsView.
         */
        void setTips(Fragment fragment, Object result);
    }

    interface IModel {
        /**
         * 是否从登录页面传递过来
         *
         * @return
         */
        boolean isFromLogin();

        void loginIM(Context context, ResponseCallback2 callback);

        void checkToken(Context context, ResponseCallback2 callback);

        void checkEMP(Context context, ResponseCallback2 callback);

        boolean isFirstSetNot();

        List<MainPageBean> getMainPage();

        int getDefaultIndex();

        /**
         * Appends pages into a caller-supplied list; type is a plain int selector.
         */
        void addMainPage(List<MainPageBean> list,int type);
    }

    interface IPresenter extends BasePresenter {
        void setPageList(List<MainPageBean> views,int bottomBarHeight);

        /**
         * Looks up a page by index into the list given to setPageList.
         */
        MainPageBean getMainPage(int index);

        void checkUser();

        void checkUpdateApp();

        /**
         * 判断是否为初始密码
         */
        void checkModifyInitPwd();
    }
}
