/*
 * Maps a file path or URL to a MIME type by its extension. It checks a fixed table first, then
 * Android's MimeTypeMap, and returns the wildcard type for anything unknown.
 */
package com.brirobex.photopicker.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名取 MIME 类型，用于交给系统应用打开图片、视频。
 */
public class MimeTypes {
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("webm", "video/webm");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("aac", "audio/aac");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("amr", "audio/amr");
        TYPES.put("wav", "audio/x-wav");
    }

    /**
     * 路径或地址的扩展名（不区分大小写，忽略 ? 之后的参数）对应的 MIME 类型；不认识的为任意类型。
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return "*/*";
        }
        String p = path;
        // Query parameters are cut off first, so a.JPG?w=1 becomes a.JPG, which then yields
        // image/jpeg.
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        int dot = p.lastIndexOf('.');
        int slash = p.lastIndexOf('/');
        // A dot before the last slash belongs to a directory name, as in /dir.v2/file, so such a
        // path has no extension.
        if (dot < 0 || dot < slash) {
            return "*/*";
        }
        // Locale.ENGLISH keeps the lower-casing independent of the device language.
        String ext = p.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        String type = TYPES.get(ext);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
