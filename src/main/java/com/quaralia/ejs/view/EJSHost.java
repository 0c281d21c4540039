/*
 * Contract between a page host and the code driving it; EJSFragment implements it. It gives access
 * to the host's views, bean and EJSPageController. It also offers switches for pull-to-refresh and
 * for status-bar space.
 */
package com.quaralia.ejs.view;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSPageController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.widget.cardview.CardActions;

public interface EJSHost
{
    public SearchBar getSearchBar();

    public PageControl getPageControl();

    public EJSWebView getEjsWebView();

    public EJSPageController getWebloaderControl();

    public EJSBean getEJSBean();

    public ProgressBar getProgressBar();

    public CardActions getCardView();

    public void setSwipeRefreshEnable(boolean enable);

    public void setSwipeRefreshColor(int color);

    public void setSwipeRefreshing(boolean refreshing);
    
    public void reserveStatusbar(boolean draw);
}
