/*
 * Stand-in for the code-scanner library's CodeScannerView (com.budiyev.android.codescanner); no
 * package registry serves that library, and the camera is a device that can't be had. deliver(Result)
 * is where the camera side (a run or a test) hands a decoded frame to the scanner attached here.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public final class CodeScannerView extends FrameLayout {

    CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * The device hands a decoded frame to the scanner. Returns false when no scanner is attached
     * or its preview is not running, so nothing was decoded.
     */
    public boolean deliver(Result result) {
        return scanner != null && scanner.decoded(result);
    }
}
