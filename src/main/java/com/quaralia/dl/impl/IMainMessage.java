/*
 * Declares the message screen contract, which keeps two lists side by side: message center entries
 * and IM entries, each a list of string-to-object maps. The model updates, pins, mutes, ignores or
 * deletes entries by list position and reports through a ResponseCallback2, with separate methods
 * for center and IM entries. It also registers for push, fetches offline messages and requests IM
 * head images. The presenter turns clicks, long clicks, refreshes and received MessageEvent2
 * events into those calls. The view redraws each list, shows or hides the app message count and
 * ends the swipe refresh.
 */
package com.quaralia.dl.impl;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface IMainMessage {

    interface IView {
        // 向适配器传递中心的消息列表
        void refreshCenterMsg(List<Map<String, Object>> msgList);

        // 向适配器传递IM的消息列表
        void refreshIMMsg(List<Map<String, Object>> msgList);

        // 显示应用的消息数量
        void showDivide();

        // 隐藏应用中心消息数量
        void hideDivide();

        // 设置消息刷新是否完成
        void stopSwipeRefresh();

        // 更新IM的头像
        void updateIMHeadPhoto();

        /**
         * A separate nested interface, so a tip holder can implement refreshTip alone without the
         * rest of IView; the tip arrives as an untyped Object.
         */
        interface TipsView {
            // 刷新消息提示
            void refreshTip(Object obj);
        }
    }

    interface IModel {
        // 更新中心消息
        void updateCenterMsg(ResponseCallback2 callback);

        // 更新IM消息
        void updateIMMsg(ResponseCallback2 callback);

        // 是否置顶
        void setTopOrNot(int position, ResponseCallback2 callback);

        // 设置IM是否置顶
        void setTopOrNotIM(int position, ResponseCallback2 callback);

        // 设置免打扰
        void setNoDisturb(int position, ResponseCallback2 callback);

        // 忽略IM消息
        void ignoreIM(int position, ResponseCallback2 callback);

        // 删除中心消息
        void delete(int position, ResponseCallback2 callback);

        // 删除IM消息
        void deleteIM(int position, ResponseCallback2 callback);

        // 向推送中心注册
        void registerMessagePush(ResponseCallback2 callback);

        // 获取中心消息列表
        List<Map<String, Object>> getCenterMsgList();

        // 获取Im消息列表
        List<Map<String, Object>> getIMMsgList();

        // 获取IM插件名
        String getIMPluginName();

        // 获取消息提示
        int getTips();

        // 请求IM图像
        void requestHeadUrl(boolean requestAll, ResponseCallback2 callback);

        // 获取离线消息
        void getOfflineMsg();
    }

    interface IPresenter extends BasePresenter {
        // 处理收到的消息
        void dealReceivedMessage(MessageEvent2 msgInfo);

        // 点击中心消息列表的条目
        void onMsgItemClick(int position);

        // 长点击中心消息列表的条目
        void onMsgItemLongClick(int position);

        // 点击IM列表的条目
        void onIMItemClick(int position);

        // 长点击IM列表的条目
        void onIMItemLongClick(int position);

        // 更新主界面消息
        void onRefresh();

        // 显示弹出菜单
        void showPopMenu();

        // 更新头像
        void updateHeadPhoto(boolean force);

        // 更新IM消息
        void updateIMMsg();

        // 更新中心消息
        void updateMsgCenter();
    }
}
