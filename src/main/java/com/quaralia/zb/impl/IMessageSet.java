/*
 * Declares the contracts for one conversation's message settings: do-not-disturb, pin to top and
 * stop receiving. The model reads state from the server or local storage through ResponseCallback2
 * and writes changes the same way. The presenter extends BasePresenter and forwards toggles
 * without callbacks. The view shows the two flags as booleans.
 */
package com.quaralia.zb.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * 消息设置接口
 *
 */
public interface IMessageSet {
    interface IView {
        void setStatus(boolean isNoDisturb, boolean isTop);
    }

    interface IModel {
        void getMessageInfoFromServer(ResponseCallback2 callback);

        void getMessageInfoFromLocal(ResponseCallback2 callback);

        /**
         * Takes a boxed Boolean while setTopOrNot takes a primitive, so only this one can receive
         * null.
         */
        void setNoDisturb(Boolean isNoDisturb, ResponseCallback2 callback);

        void setTopOrNot(boolean isNoDisturb, ResponseCallback2 callback);

        /**
         * 不再接收消息
         *
         * @param callback
         */
        void delete(ResponseCallback2 callback);

        /**
         * Local flags are ints, while IView.setStatus takes booleans, so callers convert between
         * them.
         */
        int getIsNoDisturbLocal();

        int getIsTopLocal();
    }

    interface IPresenter extends BasePresenter {
        void setNoDisturb(Boolean isNoDisturb);

        void setTopOrNot(Boolean isNoDisturb);

        /**
         * 不再接收消息
         */
        void delete();
    }
}
