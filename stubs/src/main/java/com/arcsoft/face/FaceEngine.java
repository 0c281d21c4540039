// Stand-in: the ArcSoft face engine, a device library no registry serves; it holds no licence, so activation and everything after it are refused (see README, Stand-ins).
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

/**
 * Face detection on camera frames. Works only once activated online with a licence, which this
 * stand-in never has.
 */
public class FaceEngine {
    /** Answered by every call: the engine is not activated. */
    public static final int NOT_ACTIVATED = 1;

    /** 0 (or "already activated") when the licence is accepted; never here. */
    public int activeOnline(Context context, String appId, String sdkKey) {
        // The stub refuses every call whatever the arguments; the real engine activates online.
        return NOT_ACTIVATED;
    }

    /** 0 when the engine is ready for detectFaces. */
    public int init(Context context) {
        return NOT_ACTIVATED;
    }

    /** 0 and the faces found in an NV21 frame added to faces. */
    public int detectFaces(byte[] nv21, int width, int height, List<Rect> faces) {
        return NOT_ACTIVATED;
    }
}
