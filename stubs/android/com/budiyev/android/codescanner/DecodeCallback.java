/*
 * Stand-in for the code-scanner library's DecodeCallback (com.budiyev.android.codescanner); no
 * package registry serves that library, so this is the app's own version of the one member it uses.
 */
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

public interface DecodeCallback {

    /**
     * Called with each code the scanner decodes while its preview runs.
     */
    void onDecoded(@NonNull Result result);
}
