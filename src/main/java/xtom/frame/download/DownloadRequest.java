/*
 * Describes one download: source URL, target file name, a tag the Downloader uses to choose the
 * save directory, and a Handler that receives progress and result messages. The public status
 * field lets a caller set 2 to stop a transfer.
 */
package xtom.frame.download;

import android.os.Handler;

import java.net.URL;

import xtom.frame.BaseManager;

public class DownloadRequest extends BaseManager {

	private Object tag;
	protected URL url;
	private String fileName;
	private String filePath;
	private Handler handler;
	private int errorCode = 0;
	public int status = 0;

	public DownloadRequest(URL url, String filename, Object tag, Handler handler) {
		this.tag = tag;
		this.url = url;
		this.fileName = filename;
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getTag() {
		return tag;
	}

	public URL getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}
}
