// Stand-in for the camera manager of the bundled ZXing demo package (com.zxing.camera): the camera is
// a device this build has none of, so opening, previewing and closing act on nothing and no preview
// frame ever arrives. The framing rectangle (the scan window drawn on screen) is still computed from
// the screen size.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * Does nothing and never throws in this stub; the demo's opens the hardware camera and throws
     * IOException when it cannot.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void closeDriver() {
    }

    /** A centred square, five eighths of the screen's shorter side. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
