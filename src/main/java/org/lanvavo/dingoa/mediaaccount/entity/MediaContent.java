/*
 * Serializable bean for one news item so it can travel as an Intent extra; TransmitActivity copies
 * its six fields into query parameters. Fields start null, and the getters return them as stored
 * without checks.
 */
package org.lanvavo.dingoa.mediaaccount.entity;

import java.io.Serializable;

/**
 * 转发到自媒体的内容: a news item to forward to the user's media account (TransmitActivity):
 * its id, author, media type, source type, title and image.
 */
public class MediaContent implements Serializable {
	/**
	 * An explicit serialVersionUID means Java serialization does not derive one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String author_id;
	private String mediaType;
	private String source_type;
	private String flowTitle;
	private String flowImg;

	public String getId() {
		return id;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getSource_type() {
		return source_type;
	}

	public String getFlowTitle() {
		return flowTitle;
	}

	public String getFlowImg() {
		return flowImg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public void setFlowTitle(String flowTitle) {
		this.flowTitle = flowTitle;
	}

	public void setFlowImg(String flowImg) {
		this.flowImg = flowImg;
	}
}
