/*
 * Describes a department parsed from JSON: id, name, parent id and parent name, team id, isfinal
 * and next_dept, all held as strings and editable through setters.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class Department extends BaseManager{

	private String id;
	private String deptname;
	private String parent_id;
	private String parent_name;
	private String team_id;
	private String isfinal;
	
	public Department(JSONObject items) throws WrappedException{
		if(items!=null){
			try{
				id = get(items,"id");
				deptname = get(items,"deptname");
				parent_id = get(items,"parent_id");
				parent_name = get(items,"parent_name");
				team_id = get(items,"team_id");
				isfinal = get(items,"isfinal");
				// next_dept is declared near the end of the class but is filled here with the
				// rest. A JSONException from any read is rethrown wrapped, so no half-built
				// instance is returned.
				next_dept = get(items,"next_dept");
				// Runs after every field is assigned, so the overridden toString below logs the
				// complete parsed state.
				log_i(Department.this.toString());
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	public String getParent_name() {
		return parent_name;
	}
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	/**
	 * Lists all seven fields, with nulls printed as null; the constructor's log call uses this
	 * text.
	 */
	@Override
	public String toString() {
		return "Department [id=" + id + ", deptname=" + deptname
				+ ", parent_id=" + parent_id + ", parent_name=" + parent_name
				+ ", team_id=" + team_id + ", isfinal=" + isfinal
				+ ", next_dept=" + next_dept + "]";
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getTeam_id() {
		return team_id;
	}
	public void setTeam_id(String team_id) {
		this.team_id = team_id;
	}
	public String getIsfinal() {
		return isfinal;
	}
	public void setIsfinal(String isfinal) {
		this.isfinal = isfinal;
	}
	public String getNext_dept() {
		return next_dept;
	}
	public void setNext_dept(String next_dept) {
		this.next_dept = next_dept;
	}
	private String next_dept;
	public void setId(String string) {
		this.id = string;
		
	}
	public String getId() {
		return id;
	}
}
