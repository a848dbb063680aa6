// Stands in for the RongCloud IM SDK (not served): formats a file size in bytes for display,
// e.g. 512 -> "512B", 1536 -> "1.50KB", 5242880 -> "5.00MB".
package io.rong.imkit.utils;

import java.util.Locale;

public class FileTypeUtils {

    public static String formatFileSize(long size) {
        if (size < 1024)
            return size + "B";
        if (size < 1024L * 1024)
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        if (size < 1024L * 1024 * 1024)
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
