package com.brirobex.filemanager.model;

/**
 * 网络文件记录: a file received or sent in chat, as the web file table (WebFileDb) keeps it:
 * where it is on the server and on this device, its size, name, md5, owner, type, sender,
 * upload time and download state.
 */
public class WebFileInfo {
	private String webPath;
	private String localPath;
	private long fileSize;
	private String fileName;
	private String fileMd5;
	private String myUid;
	private int type;
	private String senderName;
	private long uploadTime;
	private int downloadId;
	/**
	 * DdFileInfoActivity reuses localPath only for a value of 1, and only if that file still
	 * exists.
	 */
	private int downFinish; // 1 下载完成

	/**
	 * Arguments follow the field order. There are no setters, so a changed record is saved as a
	 * new instance.
	 */
	public WebFileInfo(String webPath, String localPath, long fileSize, String fileName,
			String fileMd5, String myUid, int type, String senderName, long uploadTime, int downloadId,
			int downFinish) {
		this.webPath = webPath;
		this.localPath = localPath;
		this.fileSize = fileSize;
		this.fileName = fileName;
		this.fileMd5 = fileMd5;
		this.myUid = myUid;
		this.type = type;
		this.senderName = senderName;
		this.uploadTime = uploadTime;
		this.downloadId = downloadId;
		this.downFinish = downFinish;
	}

	public String getWebPath() {
		return webPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getMyUid() {
		return myUid;
	}

	public int getType() {
		return type;
	}

	public String getSenderName() {
		return senderName;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public int getDownloadId() {
		return downloadId;
	}

	public int getDownFinish() {
		return downFinish;
	}
}
