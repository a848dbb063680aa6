package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 周期设置: the repeat periods offered for tasks (do_…) and for summaries/reports (summary_…),
 * their options and tips, as sent in get_init's sys_period_list. Each value is kept as the text
 * the server sent (a JSON array stays JSON text).
 */
public class PeriodInfo extends BaseManager {
	private String do_period_list;
	private String summary_period_list;
	private String do_period_op;
	private String summary_period_op;
	private String do_period_tip;
	private String summary_period_tip;

	/**
	 * A null object leaves all six values null. A JSON error is rethrown as WrappedException,
	 * which SysInitInfo does not catch, so it fails the whole get_init parse.
	 */
	public PeriodInfo(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				do_period_list = get(json, "do_period_list");
				summary_period_list = get(json, "summary_period_list");
				do_period_op = get(json, "do_period_op");
				summary_period_op = get(json, "summary_period_op");
				do_period_tip = get(json, "do_period_tip");
				summary_period_tip = get(json, "summary_period_tip");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	/**
	 * Only the two lists are logged; the options and tips are left out.
	 */
	@Override
	public String toString() {
		return "PeriodInfo [do_period_list=" + do_period_list + ", summary_period_list=" + summary_period_list + "]";
	}

	public String getdo_period_list() {
		return do_period_list;
	}

	public String getsummary_period_list() {
		return summary_period_list;
	}

	public String getdo_period_op() {
		return do_period_op;
	}

	public String getsummary_period_op() {
		return summary_period_op;
	}

	public String getdo_period_tip() {
		return do_period_tip;
	}

	public String getsummary_period_tip() {
		return summary_period_tip;
	}
}
