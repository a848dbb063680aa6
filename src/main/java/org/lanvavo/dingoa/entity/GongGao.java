package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 公告: a team announcement, as the last one received in a chat message is kept in the local
 * table (GongGaoDBClient). id is public: the chat compares it directly.
 */
public class GongGao implements Parcelable {
	public int id; // 公告id
	private String workgroup_id; // 团队id
	private String create_uid; // 发布人id
	private String title;
	private String content;
	private String create_nickname; // 发布人
	private String create_time; // 发布时间
	private String is_read; // 0 未读
	private String read_num; // 已阅人数
	/**
	 * The public constructor never sets is_image or images_list, so a notice built from a chat
	 * message has null for both.
	 */
	private String is_image; // 1 带图片
	private long c_time; // 本地保存时间
	private ArrayList<UpImages> images_list; // 附件图片

	/**
	 * A notice received in a chat message: no images, is_read "0" while unread.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String title, String content,
			String create_nickname, String create_time, String is_read, String read_num, long c_time) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
		this.is_read = is_read;
		this.read_num = read_num;
		this.c_time = c_time;
	}

	public int getid() {
		return id;
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getcreate_uid() {
		return create_uid;
	}

	public String gettitle() {
		return title;
	}

	public String getcontent() {
		return content;
	}

	public String getcreate_nickname() {
		return create_nickname;
	}

	public String getcreate_time() {
		return create_time;
	}

	public String getis_read() {
		return is_read;
	}

	public String getread_num() {
		return read_num;
	}

	public String getis_image() {
		return is_image;
	}

	public long getc_time() {
		return c_time;
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	/**
	 * is_read is the only field that can change after construction.
	 */
	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the parcel format; the Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(workgroup_id);
		dest.writeString(create_uid);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(create_nickname);
		dest.writeString(create_time);
		dest.writeString(is_read);
		dest.writeString(read_num);
		dest.writeString(is_image);
		dest.writeLong(c_time);
		// A null list is written as a marker and read back as null, not as an empty list. UpImages
		// must stay Parcelable with a CREATOR.
		dest.writeTypedList(images_list);
	}

	protected GongGao(Parcel in) {
		// Each read must match writeToParcel in type and position; one shifted field misreads all
		// the rest.
		id = in.readInt();
		workgroup_id = in.readString();
		create_uid = in.readString();
		title = in.readString();
		content = in.readString();
		create_nickname = in.readString();
		create_time = in.readString();
		is_read = in.readString();
		read_num = in.readString();
		is_image = in.readString();
		c_time = in.readLong();
		images_list = in.createTypedArrayList(UpImages.CREATOR);
	}

	public static final Creator<GongGao> CREATOR = new Creator<GongGao>() {
		@Override
		public GongGao createFromParcel(Parcel in) {
			return new GongGao(in);
		}

		@Override
		public GongGao[] newArray(int size) {
			return new GongGao[size];
		}
	};
}
