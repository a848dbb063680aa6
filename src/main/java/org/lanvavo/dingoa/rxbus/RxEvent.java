/*
 * Holds the string keys that name the upload-file events: start an upload, retry it, or cancel it.
 */
package org.lanvavo.dingoa.rxbus;

public class RxEvent {
	/*上传文件*/
    public static final String EVENT_UPLOAD_FILE = "event_upload_file";//上传文件
    public static final String EVENT_UPLOAD_FILE_RETRY = "event_upload_file_retry";//重新上传文件
    public static final String EVENT_UPLOAD_FILE_CANCEL = "event_upload_file_cancel";//取消上传文件
}
