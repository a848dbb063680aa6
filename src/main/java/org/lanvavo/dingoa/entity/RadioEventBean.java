/*
 * Carries an id, an int time and a status string together, set once through the constructor.
 */
package org.lanvavo.dingoa.entity;

public class RadioEventBean {

	public String id;	
	public int time;	
	public String status;	

	public RadioEventBean(String id, int time, String status) { 		
		this.id = id;
		this.time = time;
		this.status = status;		
	}

	
}
