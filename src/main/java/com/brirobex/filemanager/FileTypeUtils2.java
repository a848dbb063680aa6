/*
 * Maps a file name to an integer type code by its extension: 1 Word, 2 Excel, 3 PowerPoint, 4 PDF,
 * 6 audio, 7 video, 8 text, and 5 for anything else or an empty name.
 */
package com.brirobex.filemanager;

import android.text.TextUtils;

/**
 * 文件类型工具
 */
public class FileTypeUtils2 {

    /**
     * 根据文件扩展名获取文件类型
     */
    public static int getFileType(String fileName) {
        int fileType = 5; // 其他
        if (!TextUtils.isEmpty(fileName)) {
            // Matching uses case-sensitive endsWith, so "A.PDF" gives 5; .3GP is the only
            // upper-case entry. Branches are tested in order and the first match wins.
            if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                fileType = 1; // word
            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                fileType = 2; // excel
            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                fileType = 3; // ppt
            } else if (fileName.endsWith(".pdf")) {
                fileType = 4; // pdf
            } else if (fileName.endsWith(".mp4") || fileName.endsWith(".avi")
                    || fileName.endsWith(".wmv") || fileName.endsWith(".rm")
                    || fileName.endsWith(".mov") || fileName.endsWith(".3gp")
                    || fileName.endsWith(".3GP") || fileName.endsWith(".flv")
                    || fileName.endsWith(".mkv")) {
                fileType = 7; // 视频
            } else if (fileName.endsWith(".mp3") || fileName.endsWith(".wma")
                    || fileName.endsWith(".wav") || fileName.endsWith(".aac")
                    || fileName.endsWith(".ogg") || fileName.endsWith(".ape")
                    || fileName.endsWith(".flac")) {
                fileType = 6; // 音频
            } else if (fileName.endsWith(".txt")) {
                fileType = 8; // txt
            }
        }
        return fileType;
    }

}
