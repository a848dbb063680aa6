/*
 * Maps a file name to a drawable by its extension. getExtension lower-cases the extension,
 * fileTypeImageId_round checks it against the fixed lists in turn, and in does the exact match.
 */
package org.lanvavo.dingoa.rongIM.utils;

import java.util.Locale;

import com.brirobex.filemanager.FileUtils2;

import org.lanvavo.dingoa.R;

/**
 * 按文件名（扩展名）取文件类型图标。
 */
public class FileUtils {

    /**
     * The lists hold lower-case extensions without the dot. No extension appears in two lists, so
     * the order of the checks does not change the result.
     */
    private static final String[] PICTURE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] WORD = {"doc", "docx", "wps", "rtf"};
    private static final String[] EXCEL = {"xls", "xlsx", "et", "csv"};
    private static final String[] PPT = {"ppt", "pptx", "dps"};
    private static final String[] PDF = {"pdf"};
    private static final String[] AUDIO = {"mp3", "aac", "amr", "wav", "m4a", "ogg", "flac"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mkv", "mov", "rmvb", "rm", "flv", "wmv", "webm"};
    private static final String[] TEXT = {"txt", "log"};

    /**
     * 圆角样式的文件类型图标，扩展名不区分大小写；图片为 rc_file_icon_picture，
     * 没有扩展名或不认识的类型为 file_other。
     */
    public static int fileTypeImageId_round(String fileName) {
        // Example: "Report.DOCX" gives "docx", which is in WORD, so file_word is returned.
        String ext = getExtension(fileName);
        if (in(ext, PICTURE)) return R.drawable.rc_file_icon_picture;
        if (in(ext, WORD)) return R.drawable.file_word;
        if (in(ext, EXCEL)) return R.drawable.file_excel;
        if (in(ext, PPT)) return R.drawable.file_ppt;
        if (in(ext, PDF)) return R.drawable.file_pdf;
        if (in(ext, AUDIO)) return R.drawable.file_mp3;
        if (in(ext, VIDEO)) return R.drawable.file_video;
        if (in(ext, TEXT)) return R.drawable.file_txt;
        return R.drawable.file_other;
    }

    private static String getExtension(String fileName) {
        String ext = FileUtils2.getExtension(fileName);
        // The first character is dropped and the rest is lower-cased, so ".PDF" becomes "pdf". A
        // result of length 0 or 1 becomes "", which matches no list and yields file_other.
        return ext.length() > 1 ? ext.substring(1).toLowerCase(Locale.ENGLISH) : "";
    }

    /**
     * A plain linear search with case-sensitive equals, which relies on callers passing an
     * extension that is already lower-cased.
     */
    private static boolean in(String ext, String[] exts) {
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
