/*
 * Plays a stream, whose address comes from the launching intent's "url" extra, into a
 * TXCloudVideoView. On destroy it stops playback and then releases the view.
 */
package com.quaralia.app.tencent.zb.views;

import android.os.Bundle;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePlayer extends FrmBaseActivity {
    TXCloudVideoView mView;
    TXLivePlayer mLivePlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.liveplayer);
        mView = (TXCloudVideoView) findViewById(R.id.video_view);
        mLivePlayer = new TXLivePlayer(getActivity());
        mLivePlayer.setPlayerView(mView);
        String url = getIntent().getExtras().get("url").toString();
        // A missing "url" extra fails on toString before playback starts.
        mLivePlayer.startPlay(url,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLivePlayer.stopPlay(true);
        mView.onDestroy();
    }
}
