package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.navbar.NbBar;
import com.quaralia.ui.baseactivity.control.navbar.NbCallback;

/**
 * Facade over one page (built by FrmBaseActivity/BaseFragment): its context, the page frame (frm_page.xml: nav bar,
 * content container, watermark layer), status page, loading dialog, toast and status-bar options. Presenters,
 * models and adapters get this instead of the Activity.
 */
public class PageControl {
    private final Activity activity;
    private final Fragment fragment;
    private final NbCallback nbCallback;
    private final View rootView;
    private final FrameLayout contentView;
    private final NbBar nbBar;
    private StatusViewController statusPage;
    private android.app.ProgressDialog loadingDialog;
    private boolean showLoading = true;
    private boolean swipeBackEnable = true;
    private boolean autoReload = true;
    private boolean checkVersion = true;
    private boolean networkTipVisible = true;
    private boolean statusBarPadding = true;

    public PageControl(Activity activity, Fragment fragment, NbCallback nbCallback) {
        this.activity = activity;
        this.fragment = fragment;
        this.nbCallback = nbCallback;
        // Inflated without a parent, so the frame's own root layout_* attributes are not applied;
        // the caller attaches rootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.frm_page, null);
        contentView = (FrameLayout) rootView.findViewById(R.id.baseContent);
        // NbBar looks up its views in this frame, so frm_page must contain every nav-bar id. It
        // applies the current ThemeControl theme on creation.
        nbBar = new NbBar(activity, rootView, nbCallback);
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The fragment of a fragment page, null for an Activity page. */
    public Fragment getFragment() {
        return fragment;
    }

    public NbCallback getNbCallback() {
        return nbCallback;
    }

    /** Root of the page frame. */
    public View getRootView() {
        return rootView;
    }

    /** Container the page layout is inflated into (R.id.baseContent). */
    public FrameLayout getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public NbBar getNbBar() {
        return nbBar;
    }

    public void setTitle(String title) {
        nbBar.getViewHolder().nbTitle.setText(title);
    }

    /** The page's status (empty/error) view; a default one over the content container is made on first use. */
    public StatusViewController getStatusPage() {
        // Made on first use. The default controller has no content view, so showing a status does
        // not hide the page content. It only lies above it through bringToFront.
        if (statusPage == null) {
            statusPage = new StatusViewController(this, contentView, null);
            contentView.addView(statusPage.getStatusView());
        }
        return statusPage;
    }

    /**
     * Does not add the view to any container; the caller adds getStatusView(). Set before the
     * first getStatusPage(), it stops the default one from being made.
     */
    public void setStatusPage(StatusViewController statusPage) {
        this.statusPage = statusPage;
    }

    public void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        showLoading(activity.getString(R.string.frm_loading));
    }

    public void showLoading(String msg) {
        // Skipped when turned off for this page. Also skipped while the activity is finishing,
        // since the dialog window could not attach to it.
        if (!showLoading || activity.isFinishing()) {
            return;
        }
        // One dialog per page, reused; later calls only change the message. A tap outside does not
        // close it, but Back can still cancel it.
        if (loadingDialog == null) {
            loadingDialog = new android.app.ProgressDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** false: showLoading does nothing on this page. */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /** Called by a page when its first data is in place: ends the initial loading. */
    public void finishInit() {
        hideLoading();
    }

    /** The page frame does not draw under the status bar. */
    public boolean isTransparentStatusBar() {
        return false;
    }

    public int getStatusBarHeight() {
        // System dimension looked up by name; gives 0 if the platform has no such resource.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Dark (true) or light status-bar icons, Android 6+. */
    public void setStatusBarFontDark(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so below that the icon colour is
        // left as is. Only this bit is changed; the other UI flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            // Clearing FLAG_FULLSCREEN shows the status bar again; adding it hides the bar.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Re-applies the page's look when it becomes the visible tab: status-bar icon colour. */
    public void refresh(boolean statusBarFontDark) {
        setStatusBarFontDark(statusBarFontDark);
    }

    /** Swipe-right-to-close; consulted by FrmBaseActivity's touch handling. */
    public void setSwipeBackEnable(boolean enable) {
        this.swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public void setCheckVersion(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    public void setNetworkTipVisible(boolean visible) {
        this.networkTipVisible = visible;
    }

    public void setStatusBarPadding(boolean padding) {
        this.statusBarPadding = padding;
    }
}
