package com.brirobex.selectuser.callback;

import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

/**
 * 选择回调
 * */
public interface SelectCallback {

	/** 全选一个组 */
	boolean allselGroup(boolean areallselect, DdGroup args_ddGroup);

	/** 选择一个用户 */
	void oneUserSel(boolean isselect, int args_allSelUserCount, DdUser args_ddUser);

}
