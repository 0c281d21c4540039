/*
 * Fragment that hosts one EJS web page and exposes it through EJSHost. newInstance stores the bean
 * and a page style, which an ejs_pagestyle URL value can override. onActivityCreated sets the
 * layout, reads the bean back and calls initView. initView applies URL-driven nav-bar styling,
 * wires the web view and pull-to-refresh, builds the EJSPageController and loads the page.
 * Lifecycle calls, nav-bar clicks and searches go to the controller's event dispatcher. With a
 * CardActions attached, the web view moves into a fixed-height container.
 */
package com.quaralia.ejs.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.EJSPageController;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.SearchBar;
import com.quaralia.ui.baseactivity.control.SearchNbBar;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeControl;
import com.quaralia.ui.widget.cardview.CardActions;
import com.tencent.smtt.sdk.WebBackForwardList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面控制器
 */
public class EJSFragment extends BaseFragment implements EJSHost
{
    public static EJSFragment newInstance(EJSBean ejsBean)
    {
        EJSFragment fragment = new EJSFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", ejsBean);

        // Example: "a.html?ejs_pagestyle=2" gives 2. "index.html#/p?ejs_pagestyle=3" has no outer
        // value, so the text after '#' is parsed and gives 3. A non-numeric value keeps the bean's
        // style. Only the "pageStyle" argument changes, never the bean's field.
        int pageStyle = ejsBean.pageStyle;
        Uri uri = Uri.parse(ejsBean.pageUrl);
        if (uri != null)
        {
            String style = uri.getQueryParameter("ejs_pagestyle");
            if (TextUtils.isEmpty(style) && ejsBean.pageUrl.contains("#"))
            {
                uri = Uri.parse(uri.getFragment());
                style = uri.getQueryParameter("ejs_pagestyle");
            }
            if (!TextUtils.isEmpty(style))
            {
                pageStyle = NumberUtil.parseInt(style, pageStyle);
            }
        }
        bundle.putInt("pageStyle", pageStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static EJSFragment newInstance(EJSBean ejsBean, int mMinHeight, int mMaxHeight, CardActions cardView)
    {
        // The card fields are set on this instance only; unlike the bean, they are not in the
        // arguments bundle.
        EJSFragment fragment = EJSFragment.newInstance(ejsBean);
        fragment.cardView = cardView;
        fragment.minHeight = mMinHeight;
        fragment.maxHeight = mMaxHeight;
        return fragment;
    }

    private EJSBean bean;

    /**
     * 控制(访问)层
     */
    private EJSPageController control;

    /**
     * initNavigator sets this from ejs_reserve_statusbar, and it becomes null when the parameter
     * is missing. Only "1" lets reserveStatusbar change the layout.
     */
    private String ejsReserveStatusbar = "0"; // 保留状态栏标志

    public CardActions cardView;

    private int minHeight;

    private int maxHeight;

    /**
     * True while the status-bar height is added to the content's top margin. reserveStatusbar uses
     * it so the height is added once and removed only after it was added.
     */
    protected boolean reservedStatusbar = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The layout and bean must be ready before initView runs: initNavigator reads
        // bean.pageUrl, and the views are looked up in this layout.
        this.setLayout(R.layout.ejs_fragment);
        bean = (EJSBean)getArguments().getSerializable("bean");
        initView();
    }

    // 进度条
    private ProgressBar progressBar;

    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    // 内容
    private EJSWebView webView;

    // search管理器
    private SearchBar searchBar;

    protected void initView()
    {
        initNavigator();
        progressBar = (ProgressBar)findViewById(R.id.pb);
        try
        {
            // A missing view leaves webView null, and so does a view of another type, since the
            // failed cast is caught. Then everything below is skipped, the controller included.
            webView = (EJSWebView)findViewById(R.id.wv);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (webView == null)
            return;
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh starts disabled and can be switched on later through
        // setSwipeRefreshEnable. A pull is passed to the page as a swipe-refresh event.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                control.eventDispatcher.onSwipeRefresh();
            }
        });
        // Card mode clears the swipe layout's children and adds the web view to llContent. Both
        // the container and the web view get minHeight, so the card starts collapsed.
        if (cardView != null)
        {
            swipeRefreshLayout.removeAllViews();
            RelativeLayout rlContent = (RelativeLayout)findViewById(R.id.llContent);
            rlContent.setMinimumHeight(minHeight);
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = minHeight;
            webView.setLayoutParams(layoutParams);
            rlContent.addView(webView);
        }
        control = new EJSPageController(this, bean, webView);
        // A separate SearchBar is built only when the nav bar is not already a SearchNbBar.
        if (pageControl != null && !(pageControl.getNbBar() instanceof SearchNbBar))
        {
            searchBar = new SearchBar(pageControl);
            searchBar.init();
        }
        // Loading comes last, once the controller and search bar exist.
        control.loadPageUrl();
    }

    @Override
    public CardActions getCardView()
    {
        return cardView;
    }

    @Override
    public PageControl getPageControl()
    {
        return pageControl;
    }

    /**
     * 获取前端通信管理器
     */
    @Override
    public EJSPageController getWebloaderControl()
    {
        return control;
    }

    @Override
    public EJSWebView getEjsWebView()
    {
        return webView;
    }

    public void setEJSBean(EJSBean ejsBean)
    {
        this.bean = ejsBean;
    }

    @Override
    public SearchBar getSearchBar()
    {
        return searchBar;
    }

    @Override
    public EJSBean getEJSBean()
    {
        return bean;
    }

    @Override
    public ProgressBar getProgressBar()
    {
        return progressBar;
    }

    @Override
    public void setSwipeRefreshEnable(boolean enable)
    {
        // These three setters assume initView got past the web-view check; otherwise
        // swipeRefreshLayout is still null.
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void setSwipeRefreshColor(int color)
    {
        swipeRefreshLayout.setColorSchemeColors(color);
    }

    @Override
    public void setSwipeRefreshing(boolean refreshing)
    {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /*****************************************
     * 重载Fragment的生命周期-start
     ******************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result that arrives before the controller exists is dropped.
        if (control != null)
            control.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The controller gets only its own permission request code. Any other code goes to the
        // base class, and so does any code while the controller is null.
        if (requestCode == EJSPageController.REQUEST_CODE_PERMISSION && control != null)
            control.onPermissionsResult(requestCode, permissions, grantResults);
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (control != null)
            control.resumePage();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (control != null)
            control.pausePage();
    }

    @Override
    public void onDestroyView()
    {
        if (webView != null)
        {
            webView.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // The controller is released before the base onDestroy runs; after that, both references
        // are cleared.
        if (control != null)
            control.release();
        super.onDestroy();
        if (pageControl != null)
            pageControl = null;
        if (control != null)
            control = null;
    }

    /*****************************************
     * 重载Fragment的生命周期-end
     ******************************************/

    @Override
    public void onNbRight(View v, int id)
    {
        super.onNbRight(v, id);
        // In card mode, id 1 expands the web view to maxHeight and any other id collapses it to
        // minHeight; the click then goes to the card event. Outside card mode it goes to the
        // normal right-button event.
        if (cardView != null)
        {
            if (id == 1)
            {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = maxHeight;
                webView.setLayoutParams(layoutParams);
            }
            else
            {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = minHeight;
                webView.setLayoutParams(layoutParams);
            }
            control.eventDispatcher.onClickCardNbRight(id);
        }
        else control.eventDispatcher.onClickNbRight(id);// 处理右上角按钮点击事件
    }

    @Override
    public void onNbLeft(View v)
    {
        super.onNbLeft(v);
        // A left button tagged "close" closes the page through the base back handling and skips
        // the page's own left-button event.
        if (v.getTag() != null && "close".equals(v.getTag().toString()))
            super.onNbBack();
        else
            control.eventDispatcher.onClickNbLeft();// 处理左上角按钮点击事件
    }

    @Override
    public void onNbTitle(View v)
    {
        super.onNbTitle(v);
        control.eventDispatcher.onClickNbTitle(0);// 标题点击事件
    }

    /** 重载返回事件 */
    @Override
    public void onNbBack()
    {
        // An OnClickNbBack handler registered by the page takes over back entirely; otherwise
        // onDoBack runs the default logic.
        if (control.eventDispatcher.hasEvent("OnClickNbBack"))
        {
            control.eventDispatcher.onClickNbBack();
        }
        else
        {
            onDoBack();
        }
    }

    /** 执行返回 */
    public void onDoBack()
    {
        if (TextUtils.equals("token", AppConfig.getInstance().getAuthMode()))
        {
            // 加载过mobileoauth2login页面时直接关闭
            boolean isLoginPage = false;
            // Runs only in token auth mode. If any key from getStorageKeys contains the login
            // path, the page closes instead of going back in web history.
            List<String> loadHistory = control.webViewHolder.getStorageKeys();
            for (String s : loadHistory)
            {
                if (s.contains("/mobileoauth2login"))
                {
                    isLoginPage = true;
                    break;
                }
            }
            if (isLoginPage)
            {
                super.onNbBack();
                return;
            }
        }
        if (webView != null)
        {
            // Steps back past blank-page entries. With [A, B], current 1: index stays 1 and
            // goBackOrForward(1-1-1 = -1) reaches A. With [A, B, blank], current 2: index drops to
            // 1, and -2 reaches A. If index reaches 0, the page closes.
            WebBackForwardList history = webView.copyBackForwardList();
            int current = history.getCurrentIndex();
            int index = current;
            while (index > 0 && TextUtils.equals(EJSPageController.BLANK_PAGE_URL, history.getItemAtIndex(index).getUrl()))
            {
                index--;
            }
            if (index > 0)
            {
                webView.goBackOrForward(index - 1 - current);
            }
            else
                super.onNbBack();
        }
    }

    @Override
    public void onNbSearchClear()
    {
        // Clearing the search box sends the page a search with an empty keyword.
        super.onNbSearchClear();
        Map<String, Object> dicparams = new HashMap<String, Object>();
        dicparams.put("keyword", "");
        control.eventDispatcher.onSearch(dicparams);
    }

    @Override
    public void onNbSearch(String keyword)
    {
        super.onNbSearch(keyword);
        // 这里要处理下关键字中的反斜杠及单引号
        keyword = keyword.replace("\\", "\\\\");
        String str = keyword.replace("\'", "\\'");
        Map<String, Object> dicparams = new HashMap<String, Object>();
        dicparams.put("keyword", str);
        control.eventDispatcher.onSearch(dicparams);
    }

    /***************************** UI样式处理 start **********************************/
    public void initNavigator()
    {
        // With no URL, no styling is applied and ejsReserveStatusbar keeps "0".
        if (bean.pageUrl == null)
            return;
        Uri uri = Uri.parse(bean.pageUrl);
        // Parameters come from the outer URL. If it has no query but contains '#', the text after
        // '#' is parsed instead, as in newInstance.
        if (TextUtils.isEmpty(uri.getQuery()) && bean.pageUrl.contains("#"))
        {
            uri = Uri.parse(uri.getFragment());
        }
        if (pageControl != null && uri != null && pageControl.getNbBar() != null)
        {
            String bgcolor = uri.getQueryParameter("ejs_nav_bgcolor");
            String line = uri.getQueryParameter("ejs_nav_line");
            if (!TextUtils.isEmpty(bgcolor))
            {
                // 去掉多余的引号.Failed to parse color string: "#999999"
                bgcolor = bgcolor.replace("\"", "");
                int count = bgcolor.length();
                // 支持填 RGB ARGB 6或8位
                if (count == 6 || count == 8)
                {
                    ThemeBean barbean = ThemeControl.getInstance().getTheme();
                    // The new theme copies the current theme's images, uses the page URL as its id
                    // and takes the background from the URL. This local variable hides the bean
                    // field, which is why the page URL is read through this.bean.
                    ThemeBean bean = new ThemeBean();
                    bean.otherImage = barbean.otherImage;
                    bean.otherImage2 = barbean.otherImage2;
                    bean.themeId = this.bean.pageUrl;
                    bean.topbarBackground = "#" + bgcolor;
                    // 根据背景色深浅切换导航栏图标及文字颜色
                    if (isDark(bgcolor))
                    {
                        bean.topbarBackImage = R.mipmap.img_back_nav_btn_white;
                        bean.topbarButtonTextColor = R.color.white;
                        bean.topbarTitleTextColor = R.color.white;
                        pageControl.setStatusBarFontDark(false);
                    }
                    else
                    {
                        bean.topbarBackImage = barbean.topbarBackImage;
                        bean.topbarButtonTextColor = barbean.topbarButtonTextColor;
                        bean.topbarTitleTextColor = barbean.topbarTitleTextColor;
                        pageControl.setStatusBarFontDark(true);
                    }
                    pageControl.getNbBar().setTheme(bean);
                }
            }
            // The speech button is clicked automatically after 200 ms. That needs
            // ejs_show_speech=1, the speech plugin enabled and a SearchNbBar. callOnClick needs
            // API 15, so older devices skip the click.
            if (TextUtils.equals("1", uri.getQueryParameter("ejs_show_speech"))
                    && AppConfig.getInstance().isPluginEnabled("speech"))
            {
                if (pageControl.getNbBar() instanceof SearchNbBar)
                {
                    // 延时触发语音按钮点击
                    ((SearchNbBar)pageControl.getNbBar()).speechButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                            {
                                ((SearchNbBar)pageControl.getNbBar()).speechButton.callOnClick();
                            }
                        }
                    }, 200);
                }
            }
            // ejs_nav_line=0 hides the bar's bottom divider; any other value, or none, leaves it.
            if (TextUtils.equals(line, "0"))
            {
                pageControl.getNbBar().hideBottomLine();
            }
            String pageTitle = uri.getQueryParameter("ejs_pagetitle");
            if (!TextUtils.isEmpty(pageTitle))
            {
                pageControl.setTitle(pageTitle);
            }
        }
        if (uri != null)
        {
            ejsReserveStatusbar = uri.getQueryParameter("ejs_reserve_statusbar");
            // Only card beans, which EJSCardView marks with pageStyle -1, reserve status-bar space
            // here.
            if (bean.pageStyle == -1)
            {
                this.reserveStatusbar(true);
            }
            try
            {
                // Exactly 6 hex digits colour the parent of the content view. Any exception, such
                // as an invalid colour, is caught and printed.
                String ejswvBgcolor = uri.getQueryParameter("ejs_wv_bgcolor");
                if (ejswvBgcolor != null && ejswvBgcolor.length() == 6)
                {
                    ejswvBgcolor = "#" + ejswvBgcolor;
                    ViewParent contentView = pageControl.getContentView().getParent();
                    if (contentView instanceof ViewGroup)
                    {
                        ((ViewGroup)contentView).setBackgroundColor(Color.parseColor(ejswvBgcolor));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reserveStatusbar(boolean draw)
    {
        // Acts only when ejs_reserve_statusbar is "1". Example with margin 0 and status-bar height
        // 24: draw gives 24, a second draw stays 24, and undraw returns to 0. Undraw needs the
        // margin to still be at least 24.
        if (TextUtils.equals(ejsReserveStatusbar, "1"))
        {
            int statusbarheight = pageControl.getStatusBarHeight(); // 状态栏高度
            View pageContainer = pageControl.getContentView();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)pageContainer.getLayoutParams();
            if (draw && !reservedStatusbar)
            {
                params.topMargin += statusbarheight;
                reservedStatusbar = true;
            }
            else if (!draw && params.topMargin >= statusbarheight && reservedStatusbar)
            {
                params.topMargin -= statusbarheight;
                reservedStatusbar = false;
            }
            pageContainer.setLayoutParams(params);
        }
    }

    /**
     * Brightness is computed from the last 6 hex digits, so an ARGB alpha is ignored. A weighted
     * sum below 192 counts as dark. Example: 336699 gives 51*.299+102*.578+153*.114 ≈ 91.6, dark;
     * FFFFFF gives about 252.7, light. Fewer than 6 characters, or non-hex text, return false.
     */
    private boolean isDark(String color)
    {
        String red = "";
        String green = "";
        String blue = "";
        int count = color.length();
        if (count >= 6)
        {
            color = color.substring(color.length() - 6);
            red = color.substring(0, 2);
            green = color.substring(2, 4);
            blue = color.substring(4, 6);
        }
        else
            return false;
        try
        {
            return (Integer.parseInt(red, 16) * 0.299 + Integer.parseInt(green, 16) * 0.578
                    + Integer.parseInt(blue, 16) * 0.114) < 192;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /***************************** UI样式处理 end **********************************/
}
