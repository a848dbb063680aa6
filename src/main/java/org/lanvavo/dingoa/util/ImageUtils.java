/*
 * Shrinks a large photo in two steps before it is sent: a power-of-two subsampled decode, then a
 * Matrix scale plus EXIF rotation, written as a new JPEG in the app directory. Images at or under
 * MAX_SIDE, and images that cannot be decoded, keep their original path, so their EXIF rotation is
 * not applied.
 */
package org.lanvavo.dingoa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import xtom.frame.util.FileUtil;

/**
 * 发送前压缩图片。
 */
public class ImageUtils {
    /** 压缩后长边不超过的像素 */
    static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 长边超过 MAX_SIDE 的图片按比例缩小（并按 EXIF 方向转正），以 JPEG 存到应用目录，返回新路径；
     * 不需要缩小或无法解码时返回原路径。
     */
    public static String getScaledImage(Context context, String imagePath) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return imagePath;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads width and height without allocating pixels.
        BitmapFactory.decodeFile(imagePath, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0 || Math.max(width, height) <= MAX_SIDE) {
            return imagePath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(width, height);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        // sampleSize keeps the decoded long side at or above MAX_SIDE, so scale is at most 1. For
        // example, a 4000 px side decodes at sample 2 to about 2000 px, then scales by 0.64 to
        // 1280.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(imagePath);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        // createBitmap may return the source bitmap itself when the matrix is identity, which is
        // why the finally block checks before recycling scaled.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The name includes a timestamp so that successive calls write distinct files.
        File out = new File(FileUtil.getAppDir(context), "scaled_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return imagePath;
        } finally {
            FileUtil.closeQuietly(fos);
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }

    /** 解码时的采样率：2 的幂，解码后长边仍不小于 MAX_SIDE */
    static int sampleSize(int width, int height) {
        int sample = 1;
        int side = Math.max(width, height);
        // The sample doubles only while halving again would still leave at least MAX_SIDE. A 2600
        // px side stops at 2 (1300 px), and a 1300 px side stays at 1.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are mapped. Mirrored orientations and EXIF read
            // errors give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
