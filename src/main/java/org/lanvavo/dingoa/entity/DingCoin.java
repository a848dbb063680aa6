/*
 * Holds three counts read from JSON, all as strings: coin_num, ma_num and vouchers_num.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class DingCoin extends BaseManager{
	private String coin_num,ma_num,vouchers_num; 

	public DingCoin(JSONObject item) {
		super();
		if(item!=null){
			// Fields are read in the order coin_num, ma_num, vouchers_num. A JSONException is only
			// logged, so fields after the failure stay null and the object is still returned.
			try {
				setCoin_num(get(item,"coin_num"));
				setMa_num(get(item,"ma_num"));
				setVouchers_num(get(item, "vouchers_num"));
				
			} catch (JSONException e) {
				e.printStackTrace();
				log_e("parse DingCoin json error");
			}
		}
	}
	
	public String getVouchers_num() {
		return vouchers_num;
	}

	public void setVouchers_num(String vouchers_num) {
		this.vouchers_num = vouchers_num;
	}

	public String getCoin_num() {
		return coin_num;
	}
	public void setCoin_num(String coin_num) {
		this.coin_num = coin_num;
	}
	public String getMa_num() {
		return ma_num;
	}
	public void setMa_num(String ma_num) {
		this.ma_num = ma_num;
	}
}
