/*
 * Small helpers for the picker: dp-to-pixel conversion, an MD5 hex key over an object's
 * Java-serialized bytes, a cache directory path, status bar flag building and file size text.
 * formatFileSize relies on formatOneDecimal, and withStatusBarDarkFlags calls the private
 * reflective setter.
 */
package com.brirobex.photopicker.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;

import org.lanvavo.dingoa.OSUtils;

public class PhotoUtils {

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10dp at density 2.75 gives
     * 27.5 + 0.5, so 28.
     */
    public static int dpToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns null when writing fails, e.g. an object that is not Serializable raises
     * NotSerializableException, which is an IOException.
     */
    public static byte[] serialize(final Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = null;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            b = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    public static String md5Hex(final Object obj) {
        byte[] dig = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            dig = md5.digest(serialize(obj));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(
                "Huh, MD5 should be supported?", e);
        }

        // 16进制字符表示
        StringBuilder sb = new StringBuilder(2 * dig.length);
        // Masking with 0xFF treats each byte as 0–255, and values under 0x10 get a leading zero,
        // so each byte gives two hex digits (e.g. 0x0a gives "0a") and a 16-byte MD5 digest gives
        // 32 characters.
        for (byte b : dig) {
            if ((b & 0xFF) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }

    public static String getDiskCacheDir(Context context, @NonNull String uniqueName) {
        //优先使用sd卡的cache目录
        String cachePath = null;
        // The external cache is used only when storage is mounted and that directory is non-null;
        // otherwise it falls back to the internal cache.
        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File externalFile = context.getExternalCacheDir();
        if (mounted) {
            if (externalFile != null) {
                cachePath = externalFile.getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        cachePath = cachePath + File.separator + uniqueName;

        File file = new File(cachePath);
        // mkdir creates only the last level, and the path is returned whether or not creation
        // succeeded.
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getPath();
    }

    public static int withStatusBarDarkFlags(Activity activity, int flags, boolean statusBarDark) {
        // The dark branch runs only on API 23 and up when requested. The version string minus its
        // first character is parsed as an integer, and 6 or more triggers the reflective setter;
        // an empty string skips it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarDark){
            String version = OSUtils.MIUIVersion();
            if(!version.isEmpty() && Integer.valueOf(version.substring(1)) >= 6) {
                setMiuiStatusBarDark(activity, statusBarDark);
            }

            flags |= 0x2000;
        } else {
            flags |= 0x100;
        }

        return flags;
    }

    /**
     * Looks up a flag constant and a setExtraFlags method by reflection, then sets or clears that
     * flag on the window. Returns true only if the call went through; with no window or a failed
     * lookup it returns false.
     */
    private static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Bytes below 1024 print as is; kilobytes are truncated by the shift; megabytes get one
     * rounded-up decimal. E.g. 512 gives "512B", 5000 gives "4K", and 1,572,864 is 1536 K, which
     * gives "1.5M".
     */
    public static String formatFileSize(long size) {
        String text;

        if (size < 1024) {
            text = size + "B";
        } else {
            long k = size >> 10;
            if (k < 1024) {
                text = k + "K";
            } else {
                double fk = k / 1024.0;

                text = formatOneDecimal(fk);

                if (text.endsWith(".0")) {
                    text = text.substring(0, text.length() - 2);
                }

                text += "M";
            }
        }

        return text;
    }

    /**
     * Rounds away from zero at one decimal in the default locale, without grouping, e.g. 1.21
     * gives "1.3".
     */
    public static String formatOneDecimal(double fk) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);  //不启用分组

        return nf.format(fk);
    }

}
