/*
 * Declares the settings of one message entry: pinning, do-not-disturb and deletion. The presenter
 * takes switch states as Boolean, and the model sends changes through a ResponseCallback2. The
 * model reads the local pin and mute states as int and loads the settings locally or from the
 * server, and the view sets both switches as booleans.
 */
package com.quaralia.dl.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface IMessageSet {

    interface IPresenter extends BasePresenter {
        // 设置是否置顶
        void setTopOrNot(Boolean isChecked);

        // 设置免打扰
        void setNoDisturb(Boolean isChecked);

        // 删除
        void delete();
    }

    interface IModel {
        // 设置是否置顶
        void setTopOrNot(boolean isTop, ResponseCallback2 callback);

        // 设置是否免打扰
        void setNoDisturb(Boolean isNoDisturb, ResponseCallback2 callback);

        // 删除
        void delete(ResponseCallback2 callback);

        // 本地是否置顶
        int getIsTopLocal();

        // 是否是免打扰
        int getIsNoDisturbLocal();

        // 从本地获取设置
        void getMessageInfoFromLocal(ResponseCallback2 callback);

        // 从服务器获取详细设置
        void getMessageInfoFromServer(ResponseCallback2 callback);
    }

    interface IView {
        // 设置开关状态
        void setStatus(boolean isTop, boolean isNoDisturb);
    }
}
