// Stand-in for the decode handler of the bundled ZXing demo package (com.zxing.decoding): starts the
// camera preview and has the scanning activity draw its viewfinder. The camera here delivers no
// frames, so nothing is ever decoded and no result is handed back.
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.zxing.camera.CameraManager;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        CameraManager.getInstance().startPreview();
        // The scanning activity's drawViewfinder(), as a preview (re)start asks it to.
        try {
            activity.getClass().getMethod("drawViewfinder").invoke(activity);
        } catch (ReflectiveOperationException e) {
            // an activity without a viewfinder has nothing to draw
        }
    }

    public void quitSynchronously() {
        CameraManager.getInstance().stopPreview();
        removeCallbacksAndMessages(null);
    }
}
