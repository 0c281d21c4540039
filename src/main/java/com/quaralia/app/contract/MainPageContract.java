/*
 * Declares the main page's model, presenter and callback. The model requests, refreshes and syncs
 * MainPageBean pages through ResponseCallback2 and reports the list, a tab index and loaded and
 * empty flags; the callback shows the pages with a selected index and shows a fragment with its
 * data.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface MainPageContract {

    interface MainPageModel {
        void requestPages(Context context, ResponseCallback2 callback);
        void refreshPages(Context context, ResponseCallback2 callback);
        List<MainPageBean> getPages();
        int getTabIndex();
        boolean isLoaded();
        boolean isEmpty();

        void syncPages(Context context, ResponseCallback2 callback);
    }

    interface MainPagePresenter extends BasePresenter {
        void loadPages();
        MainPageBean getPage(int index);

    }
    interface MainPageCallback {

        void showPages(List<MainPageBean> pages, int selectedIndex);
        void showFragment(Fragment fragment, Object data);
        void onRefreshPages();
    }
}
