/*
 * Callback contract a host activity implements so file-list fragments can read and update the
 * selection and its limits.
 */
package com.brirobex.filemanager.listener;

import com.brirobex.filemanager.FileInfo;

import java.util.List;

/**
 * 文件选择监听器
 */
public interface FileSelListener {

    void setsel(FileInfo info, boolean sel);

    long getMaxFileSize();

    int getMaxFileNum();

    int getSeledNum();

    List<FileInfo> getsels();

    void aboveMaxFileSize();
    void aboveMaxFilenum();
}
