package com.quaralia.ui.baseactivity.control;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Status page (frm_status_page.xml) for a content view inside a FrameLayout: an image and a text for the
 * empty / no-network / error states. The content view is hidden while a status shows.
 */
public class StatusViewController {
    /** Status codes of showStatus(int). */
    public static final int STATUS_NETWORK = 0;
    public static final int STATUS_REQUEST_ERROR = 1;

    private final PageControl pageControl;
    private final View content;
    private final View statusView;
    private final ImageView ivStatus;
    private final TextView tvStatus;

    /**
     * content may be null; showing a status then only covers the container without hiding
     * anything.
     */
    public StatusViewController(PageControl pageControl, FrameLayout container, View content) {
        this.pageControl = pageControl;
        this.content = content;
        // The container supplies the layout params, but the view is not attached; see
        // getStatusView.
        statusView = LayoutInflater.from(pageControl.getContext()).inflate(R.layout.frm_status_page, container, false);
        ivStatus = (ImageView) statusView.findViewById(R.id.frm_status_iv);
        tvStatus = (TextView) statusView.findViewById(R.id.frm_status_tv);
        statusView.setVisibility(View.GONE);
    }

    /** The status view; the caller adds it to the container given to the constructor. */
    public View getStatusView() {
        return statusView;
    }

    /** Shows an image and a message, e.g. the empty-list view. */
    public void showStatus(int imageRes, String text) {
        ivStatus.setImageResource(imageRes);
        tvStatus.setText(text);
        statusView.setVisibility(View.VISIBLE);
        // Moves the status view above siblings added to the FrameLayout after it.
        statusView.bringToFront();
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }

    /** 0 = no network, 1 = request failed, other = page load error. */
    public void showStatus(int statusCode) {
        int text;
        // Any code other than 0 or 1 falls back to the load-error text. All three use the same
        // image.
        if (statusCode == STATUS_NETWORK) {
            text = R.string.frm_status_network;
        } else if (statusCode == STATUS_REQUEST_ERROR) {
            text = R.string.status_request_error;
        } else {
            text = R.string.frm_status_load_error;
        }
        showStatus(R.drawable.frm_status_error, pageControl.getContext().getString(text));
    }

    public void hideStatus() {
        statusView.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /** Click on the status view, e.g. reload the page. */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        // The whole status view is the click target. While it is GONE it receives no clicks.
        statusView.setOnClickListener(listener);
    }
}
