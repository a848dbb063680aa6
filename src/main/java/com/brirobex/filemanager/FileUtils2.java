/*
 * Static helpers for the per-user work directory on external storage, for human-readable size
 * strings, and for splitting a path into parent, name and extension. Size formatting first shifts
 * bytes down to whole kilobytes, then divides by 1024 for megabytes and gigabytes, truncating the
 * fraction instead of rounding it.
 */
package com.brirobex.filemanager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class FileUtils2 {

    /**
     * Returns the external storage root plus /DingWork/<myuid>/, ending in a slash, and creates
     * the directory if it is missing. Returns null when storage is not mounted.
     */
    public final static String getDingWorkDir(Context context, String myuid) {
        File sdDir = null;
        boolean sdCardExist = isExternalStorageMounted();
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir != null) {
            String dingDir = sdDir.getPath() + "/DingWork/" + myuid + "/";
            File dingDirF = new File(dingDir);
            if (!dingDirF.exists()) {
                dingDirF.mkdirs();
            }

            return dingDir;
        }
        return null;
    }

    public final static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 文件大小格式化显示方式<br/>
     * 1、不足最小单位1024B显示Byte<br/>
     * 2、不足第二级单位1024KB显示KB<br/>
     * 3、不足第三级单位1024MB显示MB<br/>
     * 4、1024MB以上按GB显示<br/>
     * 3、不足MB、GB的按照最后的两位小数精度显示<br/>
     *
     * @param dataSize 单位：B(字节)
     * @return 格式化后
     */
    public static String formatFileSize(long dataSize) {
        String sizeStr = null;
        long total = dataSize;
        double kb;
        if (total < 1024) {
            sizeStr = total + "B";
        } else {
            // The shift drops the remainder below 1 KB. For example, 1536 bytes gives "1KB", and
            // 1,572,864 bytes gives 1536 KB, which continues to "1.50MB".
            total = total >> 10;
            if (total < 1024) {
                sizeStr = total + "KB";
            } else {
                // Megabytes and gigabytes come from whole kilobytes. For example, 1,048,576 KB
                // makes 1024.0 MB, which is not below 1024, so the result is "1.00GB".
                kb = (double) total / 1024;
                if (kb < 1024) {
                    sizeStr = formatTwoDecimals(kb) + "MB";
                } else {
                    kb = kb / 1024;
                    sizeStr = formatTwoDecimals(kb) + "GB";
                }
            }
        }

        return sizeStr;
    }

    /**
     * 文件大小格式化显示方式<br/>
     * 1、不足最小单位1024B显示Byte<br/>
     * 2、不足第二级单位1024KB显示KB<br/>
     * 3、不足第三级单位1024MB显示MB<br/>
     * 4、1024MB以上按GB显示<br/>
     * 3、不足MB、GB的按照最后的两位小数精度显示<br/>
     *
     * @param dataSize 单位：B(字节)
     * @return 格式化后
     */
    public static String formatFileSizeCompact(long dataSize) {
        String sizeStr = null;

        long total = dataSize;
        double kb;
        if (total < 1024) {
            sizeStr = total + "B";
        } else {
            // Same steps as formatFileSize; only the decimal formatting differs, so 1.5 MB prints
            // as "1.5MB" and 2 MB as "2MB".
            total = total >> 10;
            if (total < 1024) {
                sizeStr = total + "KB";
            } else {
                kb = (double) total / 1024;
                if (kb < 1024) {
                    sizeStr = formatOptionalDecimals(kb) + "MB";
                } else {
                    kb = kb / 1024;
                    sizeStr = formatOptionalDecimals(kb) + "GB";
                }
            }
        }

        return sizeStr;
    }

    public static String formatTwoDecimals(double one) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        // RoundingMode.DOWN truncates, so 1.999 gives "1.99", not "2.00". The default locale's
        // decimal separator is used, so some locales print a comma instead of a point.
        nf.setRoundingMode(RoundingMode.DOWN);
        nf.setGroupingUsed(false);
        return nf.format(one);
    }

    public static String formatOptionalDecimals(double one) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Drops trailing zeros: 2.0 gives "2", 2.50 gives "2.5".
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.DOWN);
        nf.setGroupingUsed(false);
        return nf.format(one);
    }


    /**
     * Returns everything before the last slash; for example, "/a/b.txt" gives "/a", and "/b.txt"
     * gives an empty string. Returns null for empty input or a path with no slash.
     */
    public static String getParentPath(String fromPath) {
        String parentPath = null;
        if (!TextUtils.isEmpty(fromPath)) {
            int index = fromPath.lastIndexOf('/');
            if (index >= 0) {
                parentPath = fromPath.substring(0, index);
            }
        }
        return parentPath;
    }

    /**
     * Returns what follows the last slash; for example, "/a/b.txt" gives "b.txt". A name with no
     * slash yields null, not the name itself.
     */
    public static String getFileName(String path) {
        String name = null;
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf('/');
            if (index >= 0) {
                name = path.substring(index + 1);
            }
        }
        return name;
    }

    /**
     * Keeps the dot, so "a.tar.gz" gives ".gz". A name whose only dot is at the start, like
     * ".bashrc", or a name with no dot gives an empty string.
     */
    public static String getExtension(String filename) {
        if (TextUtils.isEmpty(filename)) return "";
        int lastDotPosition =  filename.lastIndexOf('.');
        if (lastDotPosition > 0) {
            String ext = filename.substring(lastDotPosition);
            return ext;
        }
        return "";
    }

}
