/*
 * Declares a contact search contract. The presenter searches for a keyword, and the model queries
 * users through a ResponseCallback2 and returns the matches as string maps. The model also
 * supplies the searchable ModuleBean list, a tag and a maximum user count. The view shows the
 * result count as text, the results, a prompt and the searchable modules.
 */
package com.quaralia.dl.impl;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.dl.bean.ModuleBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ISearch {

    interface IPresenter extends BasePresenter {
        // 搜索关键字
        void startSearch(String keyword);
    }

    interface IModel {
        // 通过关键字搜索用户
        void searchContactList(Context mContext, String keyword, ResponseCallback2 callback);

        // 获取搜索结果
        List<Map<String, String>> getUserList();

        // 获取可以搜索的模块
        List<ModuleBean> getModuleList();

        // 获取搜索的标志
        int getTag();

        // 获取最大用户数
        int getMaxUser();
    }

    interface IView {
        // 设置搜寻用户数量标题
        void setResultTitle(String number);

        // 显示搜索的结果
        void showSearchReult(List<Map<String, String>> userList);

        // 设置提示是否可见
        void setPromptVisible(boolean visible);

        // 显示可以搜索的模块
        void showCanSearchModule(List<ModuleBean> moduleList);
    }
}
