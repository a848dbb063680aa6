/*
 * Holds one announcement record and moves it between JSON from the server, a GongGao object,
 * explicit values and Android Parcels. The JSON constructor fills the scalar fields plus two
 * nested lists, images as UpImages and readers as Uid, each built from one JSON object in array
 * order. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and CREATOR relies on that pairing to rebuild copies.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class GongGaoInfo extends BaseManager implements Parcelable {
	/**
	 * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
	 * array of nulls of the given size.
	 */
	public static final Parcelable.Creator<GongGaoInfo> CREATOR = new Creator<GongGaoInfo>() {
		@Override
		public GongGaoInfo createFromParcel(Parcel source) {
			return new GongGaoInfo(source);
		}

		@Override
		public GongGaoInfo[] newArray(int size) {
			return new GongGaoInfo[size];
		}
	};
	private String id;
	private String workgroup_id;
	private String create_uid;
	private String read_num;

	private String title;
	private String content;
	private String create_nickname;
	private String create_time;
	private String is_image;
	private String is_read;
	/**
	 * Both lists start empty, so constructors that skip them leave empty lists rather than null;
	 * the setters and the Parcel constructor can replace them.
	 */
	private ArrayList<UpImages> images_list = new ArrayList<UpImages>();
	private ArrayList<Uid> read_uid_list = new ArrayList<Uid>();

	private String ma_id;// 主附件关联

	/**
	 * 
	 * @param id
	 *            公告id
	 * @param workgroup_id
	 *            工作组id
	 * @param create_uid
	 *            创建人userid
	 * @param read_num
	 *            浏览员工数
	 * @param upload_images
	 *            附件消息体（未使用）
	 * @param title
	 *            公告标题
	 * @param content
	 *            公告内容
	 * @param create_nickname
	 *            列表用户名称
	 * @param create_time
	 *            创建时间
	 * 
	 */
	public GongGaoInfo(String id, String workgroup_id, String create_uid,
			String read_num, String upload_images, String title,
			String content, String create_nickname, String create_time) {
		super();
		// Only the listed strings are stored; is_image, is_read and ma_id stay null and both lists
		// keep their empty starting values.
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.read_num = read_num;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
	}

	@Override
	public String toString() {
		return "GongGaoInfo [id=" + id + ", workgroup_id=" + workgroup_id
				+ "]";
	}

	/**
	 * A null object leaves every field null and both lists empty; a JSONException from any read is
	 * rethrown wrapped in WrappedException.
	 */
	public GongGaoInfo(JSONObject o) throws WrappedException {
		if (o != null)
			try {
				this.id = get(o, "id");
				this.workgroup_id = get(o, "workgroup_id");
				this.create_uid = get(o, "create_uid");
				this.read_num = get(o, "read_num");
				this.title = get(o, "title");
				this.content = get(o, "content");
				this.create_nickname = get(o, "create_nickname");
				this.create_time = get(o, "create_time");
				this.is_image = get(o, "is_image");
				this.is_read = get(o, "is_read");
				this.ma_id = get(o, "ma_id");

				// 附件消息体
				if (!o.isNull("images_list")
						&& get(o, "images_list").length() > 0) {
					// Reached only when the key is present, not JSON null, and its string form is
					// non-empty, so otherwise the list stays empty. getJSONArray throws if the
					// value is not an array, and each element is cast to JSONObject, so a
					// non-object element ends in a ClassCastException that the catch below does
					// not wrap.
					JSONArray jar = o.getJSONArray("images_list");
					if (jar != null)
						for (int i = 0; i < jar.length(); i++) {
							JSONObject jo = (JSONObject) jar.get(i);
							UpImages msg = new UpImages(jo);
							this.images_list.add(msg);
						}
				}
				// 已读id列表
				if (!o.isNull("read_uid_list")
						&& get(o, "read_uid_list").length() > 0) {
					// Same rule for reader ids: each element becomes one Uid, appended in array
					// order.
					JSONArray jar = o.getJSONArray("read_uid_list");
					if (jar != null)
						for (int i = 0; i < jar.length(); i++) {
							JSONObject jo = (JSONObject) jar.get(i);
							Uid msg = new Uid(jo);
							this.read_uid_list.add(msg);
						}
				}
				log_i(toString());
			} catch (JSONException err) {
				throw new WrappedException(err);
			}
	}

	// 将GongGao转换为GongGaoInfo
	public GongGaoInfo(GongGao group) {
		super();
		// is_image, is_read and ma_id stay null and read_uid_list stays empty; images_list takes
		// whatever list object the GongGao returns.
		this.id = String.valueOf(group.getid());
		this.workgroup_id = group.getworkgroup_id();
		this.create_uid = group.getcreate_uid();
		this.read_num = group.getread_num();
		this.title = group.gettitle();
		this.content = group.getcontent();
		this.create_nickname = group.getcreate_nickname();
		this.create_time = group.getcreate_time();
		this.images_list = group.getimages_list();
	}

	public String getid() {
		return id;
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getcreate_uid() {
		return create_uid;
	}

	public String getread_num() {
		return read_num;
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

	public ArrayList<Uid> getread_uid_list() {
		return read_uid_list;
	}

	public void setread_uid_list(ArrayList<Uid> uid_list) {
		this.read_uid_list = uid_list;
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setimages_list(ArrayList<UpImages> images_list) {
		this.images_list = images_list;
	}

	public String getMa_id() {
		return ma_id;
	}

	public void setMa_id(String ma_id) {
		this.ma_id = ma_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: ten strings, the UpImages list, the Uid list,
		// then ma_id; a new field needs the same position on both sides.
		dest.writeString(id);
		dest.writeString(workgroup_id);
		dest.writeString(create_uid);
		dest.writeString(read_num);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(create_nickname);
		dest.writeString(create_time);
		dest.writeString(is_image);
		dest.writeString(is_read);
		// writeTypedList needs UpImages to be Parcelable and pairs with createTypedArrayList
		// below; a null list is written as a marker and read back as null.
		dest.writeTypedList(images_list);
		// writeList stores each element by its runtime type; the reader passes Uid's class loader
		// so those elements can be re-created.
		dest.writeList(read_uid_list);
		dest.writeString(ma_id);
	}

	protected GongGaoInfo(Parcel in) {
		this.id = in.readString();
		this.workgroup_id = in.readString();
		this.create_uid = in.readString();
		this.read_num = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.create_nickname = in.readString();
		this.create_time = in.readString();
		this.is_image = in.readString();
		this.is_read = in.readString();
		this.images_list = in.createTypedArrayList(UpImages.CREATOR);
		// readList appends into an existing list, so a fresh one is created first.
		this.read_uid_list = new ArrayList<Uid>();
		in.readList(this.read_uid_list, Uid.class.getClassLoader());
		this.ma_id = in.readString();
	}
}
