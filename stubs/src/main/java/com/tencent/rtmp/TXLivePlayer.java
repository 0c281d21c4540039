// Stand-in: Tencent LiteAV live player, not served by any registry (see README, Stand-ins).
package com.tencent.rtmp;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Locale;

/**
 * Plays a live stream into a TXCloudVideoView through Android's MediaPlayer. MediaPlayer plays
 * HLS, MP4 and other progressive HTTP or file addresses, not RTMP or HTTP-FLV: those are refused
 * with ERR_UNSUPPORTED_URL, and an empty or unreadable address with ERR_INVALID_URL.
 */
public class TXLivePlayer {
    public static final int ERR_INVALID_URL = -1;
    public static final int ERR_UNSUPPORTED_URL = -2;
    private static final String TAG = "TXLivePlayer";

    private final Context context;
    private TXCloudVideoView playerView;
    private MediaPlayer mediaPlayer;

    public TXLivePlayer(Context ctx) {
        context = ctx;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /**
     * playType is ignored here, and the protocol is judged from the address alone, unlike LiteAV's
     * player, which plays RTMP and FLV live streams and takes playType to say which; this stub
     * refuses both.
     */
    public int startPlay(String url, int playType) {
        if (TextUtils.isEmpty(url)) {
            return ERR_INVALID_URL;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("file") || path.endsWith(".flv")) {
            return ERR_UNSUPPORTED_URL;
        }
        stopPlay(true);
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            player.setDataSource(context, uri);
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            player.release();
            return ERR_INVALID_URL;
        }
        if (playerView != null && playerView.getSurfaceView() != null) {
            SurfaceHolder holder = playerView.getSurfaceView().getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder h) {
                    if (mediaPlayer == player) {
                        player.setDisplay(h);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder h) {
                    if (mediaPlayer == player) {
                        player.setDisplay(null);
                    }
                }
            });
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer = player;
        player.prepareAsync();
        return 0;
    }

    /**
     * clearLastFrame is ignored here, while LiteAV's player uses it to decide whether the view
     * keeps the last frame.
     */
    public int stopPlay(boolean clearLastFrame) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return 0;
    }

}
