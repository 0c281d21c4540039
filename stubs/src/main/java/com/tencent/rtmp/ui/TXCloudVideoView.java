// Stand-in: Tencent LiteAV live player, not served by any registry (see README, Stand-ins).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The view a player draws into: a surface filling the frame.
 */
public class TXCloudVideoView extends FrameLayout {
    private SurfaceView surfaceView;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void onDestroy() {
        removeAllViews();
        surfaceView = null;
    }
}
