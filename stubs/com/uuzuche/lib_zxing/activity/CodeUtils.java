// Stand-in for the zxing scanner library (com.uuzuche.lib_zxing.activity): scanner settings and
// the callback that receives a scanned code.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

public class CodeUtils {
    static final String LAYOUT_ID = "layout_id";

    /** Names the scanner layout; the stand-in scanner has no camera view, so it keeps the id only. */
    public static void setFragmentArgs(CaptureFragment fragment, int layoutId) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        fragment.setArguments(args);
    }

    /** Torch on or off; there is no camera here. */
    public static void isLightEnable(boolean enable) {
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
