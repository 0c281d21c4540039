/*
 * The result is set to cancelled before anything else, so any exit that is not a detected face
 * reports RESULT_CANCELED. Once the engine has started, the surface callback opens a camera and
 * sends every preview frame to onPreviewFrame. There each NV21 frame is checked for faces until
 * one is found. When the surface goes away, the frame callback is removed before the camera is
 * stopped and released.
 */
package com.quaralia.zb.util;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.arcsoft.face.FaceEngine;
import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Face check before a certificate is applied for: shows the front camera and answers RESULT_OK
 * once the face engine finds a face in a preview frame, RESULT_CANCELED when the engine cannot
 * start or the user leaves.
 */
public class PreviewActivity extends FrmBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final FaceEngine faceEngine = new FaceEngine();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.zb_preview_activity);
        // Set first, so finishing from a failed engine start, a camera error or the back key
        // reports cancelled.
        setResult(RESULT_CANCELED);
        // A non-zero start result counts as failure. The surface callback is then never added, so
        // no camera is opened.
        if (faceEngine.init(this) != 0) {
            finish();
            return;
        }
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Starts at camera 0 and keeps the last front-facing camera found; with no front
            // camera, camera 0 is used.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera cam) {
        // The frame size comes from the current preview size, which is the layout of the NV21
        // buffer passed in.
        Camera.Size size = cam.getParameters().getPreviewSize();
        List<Rect> faces = new ArrayList<>();
        // Only a zero return with at least one face rectangle counts as a match; other frames are
        // ignored and the preview keeps running.
        if (faceEngine.detectFaces(nv21, size.width, size.height, faces) == 0 && !faces.isEmpty()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared first, so no frame reaches this activity once the camera is
            // stopped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Set to null so a later surfaceDestroyed skips the release.
            camera = null;
        }
    }
}
