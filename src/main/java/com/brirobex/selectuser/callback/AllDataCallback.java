/*
 * Callback contract that hands back, in one call, the full user list, the group list and the users
 * already selected.
 */
package com.brirobex.selectuser.callback;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

public interface AllDataCallback {

	public abstract void onalldata_getted(ArrayList<DdUser> args_users, ArrayList<DdGroup> args_groups, ArrayList<DdUser> args_selusers);

}
