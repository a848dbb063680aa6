/*
 * Holds one audio item's details parsed from a JSON object and can go through Java serialization.
 * Most getters return "" in place of null, and getIsPlaying returns "0", so callers can use the
 * values without null checks. getImg alone returns the stored value as it is.
 */
package org.lanvavo.dingoa.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class RadioItemlistBean extends BaseManager  implements Serializable{
	
	/**
	 * Java serialization checks this value when reading data back; changing it makes previously
	 * serialized instances unreadable as this class.
	 */
	private static final long serialVersionUID = -6545031822899086661L;
	private String cid;
	private String sid;
	private String title;
	private String titledesc;
	private String audio;
	private String audio_type;
	private String radioid;
	private String date;
	private String isPlaying ="0";//0  未播放状态     1   播放状态	
	private String img;

	/**
	 * Builds an item with only audio_type set; every other string getter then gives "" and
	 * getIsPlaying gives "0".
	 */
	public RadioItemlistBean(String audio_type) {
		super();
		this.audio_type = audio_type;
	}

	public RadioItemlistBean(JSONObject json) throws WrappedException {
		super();	
		// A null json leaves every parsed field null and isPlaying at "0"; isPlaying is never read
		// from JSON.
		if(json != null){
			try{
				this.cid = get(json,"cid");
				this.sid = get(json,"sid");
				this.title = get(json,"title");
				this.titledesc = get(json,"titledesc");
				this.audio = get(json,"audio");
				this.audio_type = get(json,"audio_type");
				this.radioid = get(json,"radioid");
				this.date = get(json,"date");
				this.img = get(json,"img");			

			}catch(JSONException e){
				throw new WrappedException(e);
			}

		}
	}

	public String getCid() {
		return cid==null?"":cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSid() {
		return sid==null?"":sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title==null?"":title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitledesc() {
		return titledesc==null?"":titledesc;
	}

	public void setTitledesc(String titledesc) {
		this.titledesc = titledesc;
	}

	public String getAudio() {
		return audio==null?"":audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getAudio_type() {
		return audio_type==null?"":audio_type;
	}

	public void setAudio_type(String audio_type) {
		this.audio_type = audio_type;
	}

	public String getRadioid() {
		return radioid==null?"":radioid;
	}

	public void setRadioid(String radioid) {
		this.radioid = radioid;
	}

	public String getDate() {
		return date==null?"":date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsPlaying() {
		// Also turns a null stored through setIsPlaying back into "0".
		return isPlaying==null?"0":isPlaying;
	}

	public void setIsPlaying(String isPlaying) {
		this.isPlaying = isPlaying;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	

}
