/*
 * Declares the main screen contract. The model checks the user, verifies the token and logs in to
 * IM through ResponseCallback2 callbacks. It also holds the MainPageBean pages with a default
 * index, plus flags for arriving from login and for first entry. The presenter sets and reads
 * those pages, checks for app updates and checks whether the initial password must be changed. The
 * view shows the page fragments, sets tips on a fragment and opens the password change window.
 */
package com.quaralia.dl.impl;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.bean.MainPageBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface IMain {

    interface IPresenter extends BasePresenter {

        // 检查用户是否合法
        void checkUser();

        // 设置首页菜单列表
        void setPageList(List<MainPageBean> pageList, int defaultIndex);

        // 获取首页Bean
        MainPageBean getMainPage(int index);

        // 检查更新
        void checkUpdateApp();

        // 检查修改默认密码
        void checkModifyInitPwd();

    }

    interface IModel {
        // 检查用户信息
        void checkEMP(Context mContext, ResponseCallback2 callback);

        // 验证Token
        void checkToken(Context mContext, ResponseCallback2 callback);

        // 登录IM
        void loginIM(Context mContext, ResponseCallback2 callback);

        // 默认页下标
        int getDefaultIndex();

        // 从登陆页进入,
        boolean isFromLogin();

        // 首次进入默认界面
        boolean isFirstSetNot();

        // 获取页面Bean
        List<MainPageBean> getMainPage();

        // 添加首页内容
        void addMainPage(List<MainPageBean> pageList, int defaultIndex);
    }

    interface IView {
        // 设置提示
        void setTips(Fragment fragment, Object tips);

        // 显示页面
        void showPageFragment(List<MainPageBean> pageBeanList, int positionIndex);

        // 弹出修改密码的窗口
        void goModifyPwd();
    }
}
