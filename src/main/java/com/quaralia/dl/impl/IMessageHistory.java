/*
 * Declares a paged message history for one message type. The model starts from a type id, loads
 * further pages through a ResponseCallback2 while tracking a page index and whether more remain,
 * and deletes one entry or all. The presenter reads its setup from an Intent and handles refresh,
 * paging, clicks and clearing. The view receives the list with flags for appending and for further
 * pages.
 */
package com.quaralia.dl.impl;

import android.content.Intent;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface IMessageHistory {

    interface IPresenter extends BasePresenter {
        // 获取传递过来的数据
        void initData(Intent intent);

        // 刷新列表
        boolean swipeRefresh();

        // 获取更多信息
        void getMoreMsgList();

        // 点击列表条目
        void onMsgItemClick(int position);

        // 长点击列表条目
        void onMsgItemLongClick(int position);

        // 清除数据
        void clearData();

        // 更新消息
        void updateMessage();

        // 更新列表
        void updateList();

        // 点击导航栏右侧按钮
        void onClickNbRight();
    }

    interface IModel {
        // 初始化数据
        void initData(String typeId);

        // 获取更多信息
        void getMoreMsgList(ResponseCallback2 callback);

        // 获取消息内容
        List<Map<String, Object>> getMsgList();

        // 是否有更多
        boolean hasMore();

        // 获取pageIndex
        int getPageIndex();

        // 重新设置PageIndex
        void setPageIndex(int pageIndex);

        // 删除第index条信息
        void delete(int index, ResponseCallback2 callback);

        // 删除所有信息
        void deleteAll();

        // 查询消息状态
        void getStatus(int index, ResponseCallback2 callback);

        // 获取类型的id
        String getTypeId();
    }

    interface IView {
        // 刷新列表
        void refreshListData(boolean isAppend, boolean hasMore, List<Map<String, Object>> msgList);
    }
}
