/*
 * Shows the download state of one file, identified by the "url" intent extra, and lets the user
 * start, pause and open it. onCreate sets the layout, puts the views into the idle state, then
 * creates and starts the presenter, which drives the screen through the IDownload.IView methods.
 * The buttons forward to the presenter. Progress also arrives as MessageEvent2 bus events, which
 * are filtered by url and mapped onto the same show methods. The activity is subscribed to the
 * default EventBus from onCreate until onDestroy.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.receiver.MessageEvent2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.zb.impl.IDownload;
import com.quaralia.zb.presenter.DownloadPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadActivity extends FrmBaseActivity implements IDownload.IView {
    @BindView(R.id.iv_download_filetype)
    ImageView ivFileType;
    @BindView(R.id.tv_download_filename)
    TextView tvFileName;
    @BindView(R.id.tv_download_filesize)
    TextView tvFileSize;
    @BindView(R.id.tv_download_status)
    TextView tvDownloadStatus;
    @BindView(R.id.tv_download_percent)
    TextView tvDownloadPercent;
    @BindView(R.id.pb_download_progress)
    ProgressBar pb;
    @BindView(R.id.niv_download_stop)
    NbImageView nivStop;
    @BindView(R.id.ntv_download_start)
    Button ntvStart;
    @BindView(R.id.ntv_download_open)
    Button ntvOpen;

    /**
     * Assigned in onCreate after initView. The click listeners read it only when clicked, so it is
     * set by then.
     */
    private IDownload.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_download_activity);

        // Paired with the unregister in onDestroy, so the bus stops delivering to this activity
        // once it is gone.
        EventBus.getDefault().register(this);

        initView();
        presenter = new DownloadPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * Idle state: only the start button is visible, with its default label. The progress bar and
     * the stop and open controls stay hidden until a state change shows them.
     */
    public void initView() {
        tvDownloadStatus.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
        ntvStart.setText(getString(com.quaralia.ui.R.string.download_start));
        ntvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.reStart();
            }
        });
        nivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.pause();
            }
        });
        ntvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openFile();
            }
        });
    }


    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent2 event) {
        // Only events of this type are handled, and all others are ignored.
        if (4101 == event.type) {
            // A missing url becomes "" so toString is never called on null. TextUtils.equals then
            // keeps only events for this activity's own url.
            String url = (event.data.get("url") == null ? "" : event.data.get("url").toString());
            String thisurl = getIntent().getStringExtra("url");
            if (TextUtils.equals(thisurl, url)) {
                // A missing or unparsable state becomes -1, which matches no branch, so the event
                // changes nothing. State 1 shows progress, 3 shows completion, 2 and 0 show the
                // paused layout, and any other value is ignored.
                int bndState = NumberUtil.parseInt(event.data.get("state"), -1);
                if (bndState == 1) {
                    int sofar = NumberUtil.parseInt(event.data.get("sofar"), 0);
                    // A missing total defaults to 1 rather than 0, which keeps the divisor in
                    // showProgress non-zero.
                    int total = NumberUtil.parseInt(event.data.get("total"), 1);
                    Object spd = event.data.get("speed");
                    String speed = (spd == null ? "" : spd.toString());
                    // The downloading layout is applied before the numbers on every progress
                    // event, so progress after a pause brings the bar and stop control back.
                    showStartState();
                    showProgress(sofar, total, speed);
                } else if (bndState == 3) {
                    showCompleted();
                } else if (bndState == 2 || bndState == 0) {
                    showPauseState();
                }
            }
        }
    }


    @Override
    public void showProgress(long sofar, long total, String speed) {
        // Scales the byte ratio to the bar maximum in float arithmetic. For example, sofar 50,
        // total 200 and max 100 give 0.25 * 100 = 25.
        pb.setProgress((int) (((float) sofar / (float) total) * pb.getMax()));
        tvFileSize.setText(FileOpenUtil.formatSize(total));
        String strTotal = "(" + FileOpenUtil.formatSize(sofar) + "/" + FileOpenUtil.formatSize(total) + ")";
        tvDownloadPercent.setText(strTotal);
        // The start button is hidden while downloading, but its label is updated here so that
        // after a pause it shows the continue text with the last sizes.
        ntvStart.setText(String.format(getString(R.string.download_continue), strTotal));
    }

    @Override
    public void showCompleted() {
        // Fills the bar before hiding it, then leaves only the open button visible.
        pb.setProgress(pb.getMax());
        tvDownloadStatus.setText(getString(R.string.download_openremind));
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.VISIBLE);
        ntvStart.setVisibility(View.GONE);
    }

    @Override
    public void showFileInfo(String fileName, String fileSize) {
        // An empty name falls back to the generic title and the unknown label. The size text is
        // left unchanged when none is given.
        if (TextUtils.isEmpty(fileName)) {
            setTitle(getString(com.quaralia.ui.R.string.download_title));
            tvFileName.setText(getString(com.quaralia.ui.R.string.unknown));
        } else {
            setTitle(fileName);
            tvFileName.setText(fileName);
        }
        if (!TextUtils.isEmpty(fileSize))
            tvFileSize.setText(fileSize);

        // The icon lookup runs even with an empty name. A result of 0 means no icon, and the
        // default image is used instead.
        int idResource = FileOpenUtil.getFileIcon(this, fileName);
        if (idResource == 0) idResource = R.drawable.img_default;
        ivFileType.setImageResource(idResource);
    }

    @Override
    public void showStartState() {
        tvDownloadStatus.setText(getString(R.string.download_downloading));
        pb.setVisibility(View.VISIBLE);
        nivStop.setVisibility(View.VISIBLE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.GONE);
    }

    @Override
    public void showPauseState() {
        // Clears the status and percent texts but keeps the file size and the start button's
        // continue label from the last progress event.
        tvDownloadStatus.setText("");
        tvDownloadPercent.setText("");
        pb.setVisibility(View.GONE);
        nivStop.setVisibility(View.GONE);
        ntvOpen.setVisibility(View.GONE);
        ntvStart.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param contex
     * @param url                  下载地址
     * @param filename             文件名
     * @param type                 文件类型
     * @param reDownloaded         是否允许重新下载
     * @param openAfterComplete    下载完成后是否自动打开
     * @param autoStartDownloading 是否自动开始下载
     */
    public static void go(Context contex, String url, String filename, String type, boolean reDownloaded, boolean openAfterComplete, boolean autoStartDownloading) {
        // autoStartDownloading is stored under the key "defaultStart". Within this class only
        // "url" is read back, in onReceiveMsg.
        Intent intent = new Intent(contex, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("type", type);
        intent.putExtra("reDownloaded", reDownloaded);
        intent.putExtra("openAfterComplete", openAfterComplete);
        intent.putExtra("defaultStart", autoStartDownloading);
        contex.startActivity(intent);
    }

}
