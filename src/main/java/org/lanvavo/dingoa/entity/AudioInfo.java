package org.lanvavo.dingoa.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingoa.util.NoteAttachmentUtils;

/**
 * 便签语音: one voice clip of a note. fullPath is the clip's tag in the note text,
 * <audio src='…' duration='…'></audio>; path is the local file, webPath the stored object key or
 * url the clip is downloaded from; start and end positions mark the tag in the edited text.
 */
public class AudioInfo {
	private String fullPath; // 便签内容中的标签
	private String path; // 本地路径
	private String webPath; // 网络路径
	private String duration; // 时长(秒)
	private int startPosition;
	private int endPosition;

	/**
	 * Reads a tag found in the note text. A src that is a stored object ("note/…") or an http url
	 * is the web path, to be downloaded; any other src is a local file. A tag without a duration
	 * leaves duration null.
	 */
	public AudioInfo(String fullPath) {
		this.fullPath = fullPath;
		String src = NoteAttachmentUtils.getAudioFilePath(fullPath);
		// "note/" anywhere in src counts, so a local path containing it is also taken as a web
		// path.
		if (src.contains("note/") || src.startsWith("http")) {
			webPath = src;
		} else {
			path = src;
		}
		// The non-greedy group stops at the first closing quote; only the first duration attribute
		// is read.
		Matcher m = Pattern.compile("duration='(.*?)'").matcher(fullPath);
		if (m.find()) {
			duration = m.group(1);
		}
	}

	/**
	 * A clip just recorded into the local file path.
	 */
	public AudioInfo(String duration, String path) {
		// A new recording has no webPath until it is set elsewhere.
		this.duration = duration;
		this.path = path;
		// The tag is built from the local path, so fullPath points at the device file.
		this.fullPath = NoteAttachmentUtils.setAudioFileFullPath(path, duration);
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getWebPath() {
		return webPath;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * The tag's offsets in the edited text; set by the editor, not by the constructors.
	 */
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
}
