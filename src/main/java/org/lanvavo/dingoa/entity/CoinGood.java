/*
 * Describes a coin package with an id, a coin count and a price, built either from explicit values
 * or from a JSON object.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class CoinGood extends BaseManager{
	private String id,coin_num;
	private double price;
	public CoinGood(String id, String coin_num, double price) {
		super();
		this.id = id;
		this.coin_num = coin_num;
		this.price = price;
	}
	public CoinGood(JSONObject item) {
		super();
		if(item!=null){
			// Fields are set in the order coin_num, id, price. A JSONException is only logged, so
			// after a failure the later fields stay null or 0.0 and the object is still returned.
			try {
				setCoin_num(get(item,"coin_num"));
				setId(get(item,"id"));
				setPrice(getdouble(item,"price"));
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse CoinGood json error");
			}
		}
	}
	
	public String getCoin_num() {
		return coin_num;
	}
	public void setCoin_num(String coin_num) {
		this.coin_num = coin_num;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	
}
