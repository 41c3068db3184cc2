/*
 * Stand-in for CameraKit's CameraKitView (com.camerakit); no package registry serves that library,
 * and the camera is a device that can't be had, so this is a plain stand-in: while started, a
 * capture hands back a small JPEG of a blank frame.
 */
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends View {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private static final int FRAME_WIDTH = 64;
    private static final int FRAME_HEIGHT = 48;

    private boolean started;

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void stopVideo() {
        // No video is ever recorded by the stand-in camera, so there is nothing to stop.
    }

    public void captureImage(ImageCallback callback) {
        if (!started) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        callback.onImage(this, jpeg.toByteArray());
    }
}
