/*
 * Stand-in for the code-scanner library's CodeScanner (com.budiyev.android.codescanner); no package
 * registry serves that library, and the camera is a device that can't be had, so the camera side is
 * a plain stand-in: a decoded frame comes in through CodeScannerView.deliver(Result).
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

public final class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        view.scanner = this;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /**
     * Single scan: a decode stops the preview until startPreview is called again.
     */
    boolean decoded(Result result) {
        if (!previewActive || decodeCallback == null) {
            return false;
        }
        previewActive = false;
        decodeCallback.onDecoded(result);
        return true;
    }
}
