/*
 * Holds one note in three forms: a server JSON object, a row of the local table and a Parcel. The
 * JSON constructor reads each field by key through the inherited get/getInt helpers and wraps any
 * JSONException in WrappedException. The positional constructor takes the same fields in the local
 * order, and writeToParcel and the Parcel constructor must list the fields in one shared order.
 * id, is_filed, local_create_time and category are inherited from Work_Common, not declared here,
 * and every constructor but the null-json case fixes category to "8".
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

/**
 * 便签: a note (category "8") as get_note_detail / get_share_note_detail return it or as the
 * local note table (NoteDBClient) keeps it. Its content is text with <img>, <audio> and <attach>
 * tags; the images travel as JSON text (images_list). Sent in broadcasts, so Parcelable.
 */
public class NoteInfo extends Work_Common implements Parcelable {
	private String post_uid; // 发布人id
	private int img_num; // 图片数
	private String content; // 内容
	private String audio; // 语音路径
	private String duration; // 语音时长
	private String post_nickname; // 发布人
	private String deal_time; // 保存时间
	private String images; // 图片列表(JSON)
	private String is_delete;
	private int attachment_type; // 首个附件类型 1 图片 2 语音 3 附件
	private String second_line; // 摘要
	private String attachment_url; // 首个附件地址
	/**
	 * Not read from the server JSON: the JSON constructor leaves it null and local_create_time 0,
	 * so a parsed note shows neither "sending" nor "fail".
	 */
	private String sendsuccess; // sending / fail / 空
	private String file_name; // 附件名
	private String file_size; // 附件大小
	private String file_url; // 附件地址
	private String title; // 标题

	/**
	 * A null json skips the whole body, category included, giving a note whose fields are null or
	 * 0 and whose category is not set to "8".
	 */
	public NoteInfo(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				id = getInt(json, "id");
				post_uid = get(json, "post_uid");
				is_filed = getInt(json, "is_filed");
				img_num = getInt(json, "img_num");
				content = get(json, "content");
				audio = get(json, "audio");
				duration = get(json, "duration");
				post_nickname = get(json, "post_nickname");
				deal_time = get(json, "deal_time");
				// The server key is images_list but the field is images. The list's JSON text is
				// stored unparsed, and getImageList returns that text.
				images = get(json, "images_list");
				is_delete = get(json, "is_delete");
				attachment_type = getInt(json, "attachment_type");
				second_line = get(json, "second_line");
				attachment_url = get(json, "attachment_url");
				file_name = get(json, "file_name");
				file_size = get(json, "file_size");
				file_url = get(json, "file_url");
				title = get(json, "title");
				// Set only after every read has succeeded; a failing read throws before this line,
				// and the half-built object is lost with the exception.
				category = "8";
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * A note saved on this device, in the order NoteActivity and the note table give it; id is -1
	 * until the server has one.
	 */
	public NoteInfo(int id, String post_uid, int is_filed, int img_num, String content, String audio,
			String duration, String post_nickname, String deal_time, String images, String is_delete,
			int attachment_type, String second_line, String attachment_url, long local_create_time,
			String sendsuccess, String file_name, String file_size, String file_url, String title) {
		this.id = id;
		this.post_uid = post_uid;
		this.is_filed = is_filed;
		this.img_num = img_num;
		this.content = content;
		this.audio = audio;
		this.duration = duration;
		this.post_nickname = post_nickname;
		this.deal_time = deal_time;
		this.images = images;
		this.is_delete = is_delete;
		this.attachment_type = attachment_type;
		this.second_line = second_line;
		this.attachment_url = attachment_url;
		this.local_create_time = local_create_time;
		this.sendsuccess = sendsuccess;
		this.file_name = file_name;
		this.file_size = file_size;
		this.file_url = file_url;
		this.title = title;
		this.category = "8";
	}

	@Override
	public String toString() {
		// The JSON constructor logs this through log_i; it shows only id, local time, send state
		// and title, not the content or images.
		return "NoteInfo [id=" + id + ", local_create_time=" + local_create_time + ", sendsuccess=" + sendsuccess + ", title=" + title + "]";
	}

	public int getId() {
		return id;
	}

	public String getPostUID() {
		return post_uid;
	}

	public String getContent() {
		return content;
	}

	public String getAudioPath() {
		return audio;
	}

	public String getDuration() {
		return duration;
	}

	public String getPost_nickname() {
		return post_nickname;
	}

	public String getDealTime() {
		return deal_time;
	}

	/**
	 * Returns the images as JSON text, not a parsed list; the caller must parse it.
	 */
	public String getImageList() {
		return images;
	}

	public int getAttachmentType() {
		return attachment_type;
	}

	public String getAttachmentUrl() {
		return attachment_url;
	}

	public String getSecond_line() {
		return second_line;
	}

	public int getImg_num() {
		return img_num;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public String getSendsuccess() {
		return sendsuccess;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getFile_size() {
		return file_size;
	}

	public String getFile_url() {
		return file_url;
	}

	public String getTitle() {
		return title;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Field order here is the parcel format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints, strings and one long are mixed, so each read in the Parcel constructor must use
		// the matching type at the same position. Reading the wrong type shifts every later field.
		dest.writeInt(id);
		dest.writeString(post_uid);
		dest.writeInt(is_filed);
		dest.writeInt(img_num);
		dest.writeString(content);
		dest.writeString(audio);
		dest.writeString(duration);
		dest.writeString(post_nickname);
		dest.writeString(deal_time);
		dest.writeString(images);
		dest.writeString(is_delete);
		dest.writeInt(attachment_type);
		dest.writeString(second_line);
		dest.writeString(attachment_url);
		dest.writeLong(local_create_time);
		dest.writeString(sendsuccess);
		dest.writeString(file_name);
		dest.writeString(file_size);
		dest.writeString(file_url);
		dest.writeString(title);
	}

	protected NoteInfo(Parcel in) {
		id = in.readInt();
		post_uid = in.readString();
		is_filed = in.readInt();
		img_num = in.readInt();
		content = in.readString();
		audio = in.readString();
		duration = in.readString();
		post_nickname = in.readString();
		deal_time = in.readString();
		images = in.readString();
		is_delete = in.readString();
		attachment_type = in.readInt();
		second_line = in.readString();
		attachment_url = in.readString();
		local_create_time = in.readLong();
		sendsuccess = in.readString();
		file_name = in.readString();
		file_size = in.readString();
		file_url = in.readString();
		title = in.readString();
		// The parcel does not carry category, so it is restored to "8" here, as in the other
		// constructors.
		category = "8";
	}

	/**
	 * Android unparcels notes, such as a note taken out of an Intent extra, by finding this static
	 * field under the name CREATOR; renaming it breaks unparceling.
	 */
	public static final Creator<NoteInfo> CREATOR = new Creator<NoteInfo>() {
		@Override
		public NoteInfo createFromParcel(Parcel in) {
			return new NoteInfo(in);
		}

		@Override
		public NoteInfo[] newArray(int size) {
			return new NoteInfo[size];
		}
	};
}
