/*
 * Drives the home page of a team, department or company: header details, member grid, history
 * entries, share menu, quick-apps panel and entry points into attendance, approvals, reports,
 * notices, the cloud disk and the academy. Group data comes first from the saved state, the intent
 * or the local group table, and is then refreshed by network requests. Each request carries a
 * numeric id, and the
 * callBefore/callAfter/callBackForServerSucess/callBackForServerFailed/callBackForServerData
 * overrides switch on that id to update the screen. Local broadcasts keep the member list and the
 * counters current while the page is open. For plain teams, an avatar is composed from the member
 * avatars, uploaded to OSS, and its key saved to the server.
 */
package org.lanvavo.dingoa.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.share.entity.Recent;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.EncodingHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.GroupmemGridAdapter;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingoa.attendance.AttendanceSignStatisticsActivity;
import org.lanvavo.dingoa.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingoa.entity.AddMember;
import org.lanvavo.dingoa.entity.AttendanceInfo;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupMenu;
import org.lanvavo.dingoa.entity.GroupUnread;
import org.lanvavo.dingoa.entity.LastSign;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.qyxy.QyxyWebActivity;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.util.MD5;
import org.lanvavo.dingoa.util.ShowUserAvatarUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.GroupAvatarImage;
import org.lanvavo.dingoa.view.LazyScrollView;
import org.lanvavo.dingoa.view.NineGridImageViewAdapter;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * One onClick switch serves the page's views and the share popup's option views;
 * LazyScrollView.OnScrollListener lets onScrollChanged fade the title in as the header name
 * scrolls under the title bar.
 */
public class GroupHomePageActivity extends BaseCompatActivity implements View.OnClickListener, LazyScrollView.OnScrollListener {
	/**
	 * The group shown. It is restored from the saved bundle, taken from the intent or read from
	 * the local table, then replaced by a successful detail response (ids 135, 324 or 333).
	 */
	private Group groupinfo;
	/**
	 * Company row for company and department pages, looked up in the local table by groupinfo's
	 * company id; it is used for card sharing and for the cloud disk id of departments.
	 */
	private Group companyinfo;
	/**
	 * Members shown in the grid. It can be replaced by broadcasts, by the local user table
	 * (setUserList) or by server member lists, and it is saved across recreation.
	 */
	private ArrayList<SimpleUser> userList;
	private GroupListDBClient mGroupClient;
	private AllUserDBClient alluserdb;
	/**
	 * Group id of companyinfo; approval and report lists get it instead of the department's own id
	 * when the page shows a department.
	 */
	private String company_id;
	/**
	 * OSS object key of the last uploaded composed avatar; set on upload success, sent by
	 * saveavatarinfo and stored as the large avatar when request 521 succeeds.
	 */
	private String multAvaWebPath;

	private String groupnamestr;
	/**
	 * Chat group id used for notices and notification settings; it falls back to the plain group
	 * id when the group has none.
	 */
	private String easemob_groupid;

	/**
	 * Id of the shown group. It is sent with most requests and compared with broadcast extras so
	 * that events for other groups are ignored.
	 */
	private String groupidstr;
	private String usercode;
	private boolean delimg = false;

	/**
	 * Indicator shown by getOkrMsgDone when unread OKR system messages exist for this group.
	 */
	private View okrscheduleimg;

	private TextView groupname;
	private TextView groupcode;
	private TextView hometitle;
	private TextView groupcode2;


	private View erweimalay;

	private TextView department_num;
	private TextView rule_num;
	private TextView file_num;

	private View worklay;
	private View shenpilay;
	private View kaoqinlay;
	private View reportlay;
	private View gonggaolay;
	private View qiandaolay;
	private View ggjllay;
	private View clientlay;
	private ImageView newgg;
	private TextView ggtxt;

	private View alldepartmentlay;
	private View allrulelay;
	private View customerlay;
	private TextView custTextView;
	private View allqiandaolay;
	private View kaoqinjllay;
	private View allworklay;
	private View allokrlay;
	private View allapprovelay;
	private View allreportlay;
	private View allvotelay;
	private View allfileslay;
	private View qyxylay;
	/**
	 * Unread notice count; -1 until request 237 answers, then decremented by each read broadcast,
	 * and the red dot shows only while it is above zero.
	 */
	private int unread_gg_num = -1;

	/**
	 * Posts the runnable that closes the success dialog; pending posts are removed in onDestroy.
	 */
	private Handler handler = new Handler();
	/**
	 * True while the share popup's fade-out runs; onClick ignores every click and onKeyBack does
	 * not start a second dismissal during that time.
	 */
	private boolean isShareDissmissing = false;

	private ImageButton back;
	private ImageButton right;
	private ImageButton right2;
	private ImageButton chatbtn;
	private ImageButton titleSetting;
	private TextView temp8;
	private GridView gridview;
	private LazyScrollView scroolview;
	private ProgressBar progressBar;
	private AlertDialog dlg;
	private ImageView groupimg;

	private GroupAvatarImage groupAvatarImage;



	/**
	 * Created by the first filllist call and reused afterwards, only swapping its user list.
	 */
	private GroupmemGridAdapter madapter;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;

	/**
	 * These values are compared with Group.getGroup_type() and with the "type" intent extra.
	 */
	public static final int TYPE_GROUP = 0;
	public static final int TYPE_DEPARTMENT = 1;
	public static final int TYPE_COMPANY = 2;

	/**
	 * Set from the "fromcreate" extra. A detail response then broadcasts the new group and opens
	 * the QR share dialog; showShareGroupQrDialog clears it so the dialog opens once.
	 */
	private boolean isFromCreate = false;
	// 从创建成功弹窗里点分享时为true
	private boolean isCreateShareBtnClick = false;
	/**
	 * Set from "isfromshortcut"; when true, leaving the page also opens FirstPageActivity.
	 */
	private boolean isFromShorCut = false;

	/**
	 * Maps an OKR work id to the number of matching system messages; the number of keys, not the
	 * sum of the counts, decides whether okrscheduleimg shows.
	 */
	private SparseIntArray OKRMsgArray = new SparseIntArray();
	private View color_avatar;
	private ImageView color_img;
	private TextView avatar_name;
	private ImageView companyFlagView;
	/**
	 * Makes the first onResume skip the OKR refresh, because onCreate has just started one.
	 */
	private boolean hasresume = false;
	// 已加载完成的成员头像数，全部加载完后合成团队头像
	private int avatarUserCount = 0;
	private boolean isMemberListChange = false;
	/**
	 * True when onCreate found a saved bundle; the intent and the local table are then not used to
	 * find groupinfo.
	 */
	private boolean resume_savedInstance = false;
	/**
	 * Page kind, one of the TYPE_ values; taken from groupinfo or the "type" extra and overwritten
	 * by a detail response.
	 */
	public int type = 0;
	/**
	 * User role used for permissions: "admin", "leader" or another value, also passed to
	 * BaseUtil.isManager. onCreate takes the highest role over this group and its parents; the
	 * remisegroup broadcast re-reads it for this group alone.
	 */
	private String role;
	private boolean getted_detail = false;
	private boolean getted_menu = false;

	/**
	 * Customer count shown as "(n)", written by setmenulay and by the customer-count response.
	 */
	private int customernum = 0;
	// 圈子学院的状态
	// -1 未知
	// 0 未开通圈子学院，跳转开通界面
	// 1 已开通圈子学院，跳转默认圈子学院
	private int qyxy_access_status = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After recreation the parcelled group and member list come back from the bundle, so no
		// lookup is needed.
		if (savedInstanceState != null) {
			groupinfo = savedInstanceState.getParcelable("groupinfo");
			userList = savedInstanceState.getParcelableArrayList("userList");
			resume_savedInstance = true;
		}
		if(!resume_savedInstance){
			groupinfo = getIntent().getParcelableExtra("groupinfo");
			// Without a parcelled group in the intent, the row is read from the local group table
			// by the "groupidstr" extra and the current user id.
			if (groupinfo == null) {
				groupidstr = getIntent().getStringExtra("groupidstr");
				groupinfo = GroupListDBClient.get(this).select(groupidstr, getUser_2().getId());
			}
		}

		// groupinfo is settled before super.onCreate; getExras only reads the intent's groupinfo
		// when this left it null.
		super.onCreate(savedInstanceState);

		if (groupinfo != null) {
			groupinfo.getGroup_type();
		}

		setContentView(R.layout.activity_grouppage2);
		// All of the setup below runs only when checkLoginStatus() returns false.
		if (!checkLoginStatus()) {
			// Sets the section layout by page kind. Plain teams hide the department, rule,
			// customer and academy entries and relabel temp8; companies show the first three;
			// departments hide all four.
			if (type == TYPE_GROUP) {
				alldepartmentlay.setVisibility(View.GONE);
				allrulelay.setVisibility(View.GONE);
				customerlay.setVisibility(View.GONE);
				qyxylay.setVisibility(View.GONE);
				temp8.setText("团队盯盘");
			} else if (type == TYPE_COMPANY) {
				alldepartmentlay.setVisibility(View.VISIBLE);
				allrulelay.setVisibility(View.VISIBLE);
				customerlay.setVisibility(View.VISIBLE);
				qyxylay.setVisibility(View.GONE);
			} else if (type == TYPE_DEPARTMENT) {
				alldepartmentlay.setVisibility(View.GONE);
				allrulelay.setVisibility(View.GONE);
				customerlay.setVisibility(View.GONE);
				if (qyxylay != null) {
					qyxylay.setVisibility(View.GONE);
				}
			}

			// The share and settings buttons stay hidden, and the progress bar replaces the scroll
			// view, until getClientList and filllist bring the page up.
			right.setVisibility(View.INVISIBLE);
			titleSetting.setVisibility(View.INVISIBLE);

			progressBar.setVisibility(View.VISIBLE);
			scroolview.setVisibility(View.INVISIBLE);
			bottomLayout.setVisibility(View.GONE);
			mGroupClient = GroupListDBClient.get(mappContext);
			alluserdb = AllUserDBClient.get(mappContext, getUser_2().getId());

			// Every action added here goes to handleEvent. They are registered on
			// LocalBroadcastManager, so only broadcasts sent inside this process arrive, and the
			// receiver is unregistered in onDestroy.
			mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
			mFilter.addAction("org.lanvavo.dingoa.groupusers");
			mFilter.addAction("org.lanvavo.dingoa.setadmin");
			mFilter.addAction("org.lanvavo.dingoa.gonggao.read");
			mFilter.addAction("org.lanvavo.dingoa.qd.change");
			mFilter.addAction("org.lanvavo.dingoa.company.departnum");
			mFilter.addAction("org.lanvavo.dingoa.company.rulenum");
			mFilter.addAction("org.lanvavo.dingoa.company.filenum");
			mFilter.addAction("org.lanvavo.dingoa.newworksend");
			mFilter.addAction("org.lanvavo.dingoa.gonggao.send");
			mFilter.addAction("org.lanvavo.dingoa.group.sign");
			mFilter.addAction("org.lanvavo.dingoa.companychanged");
			mFilter.addAction("org.lanvavo.dingoa.teamchanged");
			mFilter.addAction("org.lanvavo.dingoa.remisegroup");
			mFilter.addAction("org.lanvavo.dingoa.groupuser.readdb");
			mFilter.addAction("org.lanvavo.dingoa.alluserlist");
			mFilter.addAction("org.lanvavo.dingoa.setleader");
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			broadcastManager.registerReceiver(mReceiver, mFilter);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// 52 dp converted to pixels with rounding; at density 3.0 this is (int)(156 + 0.5) =
			// 156.
			scrollx = (int) (52 * dm.density + 0.5f);
			// The title text starts fully transparent and onScrollChanged raises its alpha.
			initTitleAlpha();

			MobclickAgent.onEvent(mappContext, "view_workgroup_homepage");
			getsysmsgs_forokr();

			// 部门数量，公司信息
			if (type != 0) { // 是公司或部门
				departnum = mGroupClient.get_departmentnum(groupidstr, getUser_2().getId());

				if(groupinfo != null){
					companyinfo = mGroupClient.select(groupinfo.getCompany_id(), getUser_2().getId());
				} else {
					Group geiGroupFromDb = mGroupClient.select(groupidstr, getUser_2().getId());
					companyinfo = mGroupClient.select(geiGroupFromDb.getCompany_id(), getUser_2().getId());
				}
				company_id = companyinfo.getGroup_id();
			}

			menulay.setVisibility(View.GONE);

			// Local data is shown at once unless the page was opened right after creation, when
			// the header waits for the server detail.
			if (!isFromCreate && groupinfo != null) {
				scroolview.setVisibility(View.VISIBLE);
				setgroupInfo_fromlocal();
			}
			if (groupinfo == null) {
				groupinfo = mGroupClient.select(groupidstr,getUser_2().getId());
			}
			// Companies and plain teams are added to the recent list (departments are not);
			// companies also request the customer count as request 393.
			if(TYPE_COMPANY == type && (groupinfo!=null)) {
				RecentDbClient.get(getApplicationContext(), getUser_2().getId()).insert(new Recent(groupinfo), getUser_2().getId());
				getCompanyCustomerNum();
			}
			if (type == TYPE_GROUP && (groupinfo != null)) {
				RecentDbClient.get(getApplicationContext(), getUser_2().getId()).insert(new Recent(groupinfo), getUser_2().getId());
			}
			// Starts the menu counts (332), loads members from the local user table, starts the
			// detail request (324) and the unread notice count (237).
			getGroupMenuList();
			getClientList();
			getGroupdetail();
			getunreadnum();

			// The role is the highest one the user holds in this group or in any parent group
			// found by addParentGroupId.
			String useridstr = getUser_2().getId();
			ArrayList<String> array = new ArrayList<String>();
			ArrayList<Group> grouplist = GroupListDBClient.get(mappContext).select(useridstr);
			addParentGroupId(grouplist, array, groupidstr);
			role = AllUserDBClient.get(mContext, useridstr).get_max_role(useridstr, array, useridstr);

		}
	}

	// 收集该组及其所有上级组的id
	private void addParentGroupId(ArrayList<Group> grouplist, ArrayList<String> array, String groupid) {
		if (grouplist == null || grouplist.size() == 0) {
			return;
		}
		String newgroup = null;
		// Scans for the row with the given id, records it and follows its parent id. For example
		// group 30 with parent 20, whose parent is "0", yields [30, 20]; the walk also stops when
		// an id has no row or its parent is empty.
		for (Group g : grouplist) {
			if (g.getGroup_id().equals(groupid) ) {
				array.add(g.getGroup_id());
				newgroup = g.getParent_id();
				break;
			}
		}
		if (!isNull(newgroup) && !"0".equals(newgroup)) {
			addParentGroupId(grouplist, array, newgroup);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys match those read in onCreate; values are saved only when present.
		if (groupinfo != null) {
			outState.putParcelable("groupinfo", groupinfo);
		}
		if (userList != null) {
			outState.putParcelableArrayList("userList", userList);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each branch handles one registered action. Most compare an id extra with groupidstr, so
	 * broadcasts about other groups change nothing.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingoa.delgroupuser".equals(action)) {
			ArrayList<SimpleUser> delusers = intent.getParcelableArrayListExtra("delid");
			// Members whose client id matches an entry of the "delid" list are dropped, then the
			// grid is redrawn.
			if (!delusers.isEmpty()) {
				for (SimpleUser uuu : delusers) {
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getClient_id().equals(uuu.getClient_id())) {
							userList.remove(i);
							isMemberListChange = true;
						}
					}
				}
                filllist();
			}

		} else if ("org.lanvavo.dingoa.groupusers".equals(action)) {
			// The broadcast carries the complete new member list for the named group, which
			// replaces the current one.
			String teamid = intent.getStringExtra("groupid");
			if (groupidstr.equals(teamid)) {
				userList = intent.getParcelableArrayListExtra("groupusers");
				isMemberListChange = true;
				filllist();
			}
		} else if ("org.lanvavo.dingoa.setadmin".equals(action)) {
			// member_uids is a comma list of leader ids. Listed members become leaders (flag 1);
			// others drop to employee unless their admin flag is 2. With "5,9", members 5 and 9
			// become leaders and a flag-2 member keeps its role. The grid is not redrawn here.
			String memberUids = intent.getStringExtra("member_uids");
			String tempstr[] = null;
			if (!TextUtils.isEmpty(memberUids)) {
				tempstr = memberUids.split(",");
			}

			for (SimpleUser u : userList) {
				boolean isleader = false;
				if (tempstr != null) {
					for (String uid : tempstr) {
						if (u.getClient_id().equals(uid)) {
							isleader = true;
							break;
						}
					}
				}
				if (isleader) {
					u.setadmin_flag(1);
					u.setRole("leader");
				} else {
					if (u.getadmin_flag() != 2) {
						u.setadmin_flag(0);
						u.setRole("employee");
					}
				}
			}

		} else if ("org.lanvavo.dingoa.gonggao.read".equals(action)) {
			// Each read notice lowers the counter; the dot hides at zero or below, so a counter
			// still at -1 becomes -2 and stays hidden.
			String teamid = intent.getStringExtra("workgroup_id");
			if (groupidstr.equals(teamid)) {
				unread_gg_num--;
				if (unread_gg_num>0) {
					newgg.setVisibility(View.VISIBLE);
				} else {
					newgg.setVisibility(View.INVISIBLE);
				}
			}

		} else if ("org.lanvavo.dingoa.qd.change".equals(action)) {
			// 不做处理
		} else if ("org.lanvavo.dingoa.company.departnum".equals(action)) {
			// The count is re-read from the local table, not from the broadcast, and only pages
			// that are not plain teams show it.
			if (type != TYPE_GROUP) {
				departnum = mGroupClient.get_departmentnum(groupidstr, getUser_2().getId());
				department_num.setText("(" + departnum + ")");
			}
		} else if ("org.lanvavo.dingoa.company.rulenum".equals(action)) {
			// Rule and file counts come in the "num" extra, defaulting to 0, and are shown as
			// "(n)".
			String teamid = intent.getStringExtra("workgroup_id");
			if (groupidstr.equals(teamid)) {
				int num = intent.getIntExtra("num", 0);
				rule_num.setText("(" + num + ")");
			}

		} else if ("org.lanvavo.dingoa.company.filenum".equals(action)) {
			String teamid = intent.getStringExtra("workgroup_id");
			if (groupidstr.equals(teamid)) {
				int num = intent.getIntExtra("num", 0);
				file_num.setText("(" + num + ")");
			}

		} else if ("org.lanvavo.dingoa.newworksend".equals(action)) {
			// Only the first sent item is checked. Category "2" shows the task history entry, "6"
			// approvals, "7" reports, "11" OKR and "12" votes, each also bringing back the divider
			// lines that hideWorkLine may have removed.
			ArrayList<WorkList> sendwork = intent.getParcelableArrayListExtra("sendwork");
			if (sendwork != null && sendwork.size() > 0) {
				WorkList mwork = sendwork.get(0);
				String category = mwork.category;
				String sendgroupid = mwork.workgroup_id;
				if (groupidstr.equals(sendgroupid)) {
					if ("2".equals(category)) {
						allworklay.setVisibility(View.VISIBLE);
						showWorkLine();
					} else if ("6".equals(category)) {
						allapprovelay.setVisibility(View.VISIBLE);
						showWorkLine();
					} else if ("7".equals(category)) {
						allreportlay.setVisibility(View.VISIBLE);
						showWorkLine();
					} else if ("11".equals(category)) {
						allokrlay.setVisibility(View.VISIBLE);
						showWorkLine();
					} else if ("12".equals(category)) {
						allvotelay.setVisibility(View.VISIBLE);
						showWorkLine();
					}
				}
			}

		} else if ("org.lanvavo.dingoa.gonggao.send".equals(action)) {
			// A new notice for this group shows the notice history entry with the notice title.
			GongGao gginfo = intent.getParcelableExtra("gonggao");
			if (gginfo != null && groupidstr.equals(gginfo.getworkgroup_id())) {
				ggjllay.setVisibility(View.VISIBLE);
				showWorkLine();
				String ggtextstr = gginfo.gettitle();
				ggtxt.setText(ggtextstr);
			}

		} else if ("org.lanvavo.dingoa.group.sign".equals(action)) {
			String teamid = intent.getStringExtra("workgroup_id");
			if (groupidstr.equals(teamid)) {
				allqiandaolay.setVisibility(View.VISIBLE);
				showWorkLine();
			}
		} else if ("org.lanvavo.dingoa.companychanged".equals(action) || "org.lanvavo.dingoa.teamchanged".equals(action)) {
			// Both actions use the same "teamchanged" and "teamid" extras. The group is reloaded
			// from the local table, the header redrawn and a fresh detail request started.
			boolean change = intent.getBooleanExtra("teamchanged",	false);
			String teamid = intent.getStringExtra("teamid");
			if (change && groupidstr.equals(teamid)) {
				groupinfo = mGroupClient.select(teamid,	getUser_2().getId());
				setinfolay();
                getGroupdetail();
			}
		} else if ("org.lanvavo.dingoa.remisegroup".equals(action)) {

			// The role is re-read for this group only, without the parent walk used in onCreate,
			// and members come from the local user table; the grid is not redrawn here.
			String userid = getUser_2().getId();
			alluserdb = AllUserDBClient.get(mContext, userid);
			role = alluserdb.getRole(userid, groupidstr);

			userList = alluserdb.getGroupUers_s(userid, groupidstr);
		} else if ("org.lanvavo.dingoa.groupuser.readdb".equals(action)) {
			getClientList();
		} else if ("org.lanvavo.dingoa.alluserlist".equals(action)) {
			setUserList();
		} else if ("org.lanvavo.dingoa.setleader".equals(action)) {
			setUserList();
		}
	}



	private void freshLastQdInfo() {
		QiandaoLastDBClient lastDb = QiandaoLastDBClient.get(this, getUser_2().getId());
		if(!isNull(groupidstr)){
			// The group id is parsed as an int to find the last sign-in record. When the signer's
			// uid has a note name, the text becomes "新签到：" plus that note name; otherwise the
			// stored nickname is shown without that prefix.
			LastSign lastQueryInfo = lastDb.selectLastName(Integer.parseInt(groupidstr));
			if(lastQueryInfo != null){
				ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
				String lastSignName = lastQueryInfo.getUsernickname();
				String uid = lastQueryInfo.getUid();
				if(!isNull(uid) && note_names!= null && note_names.size() > 0){
					for(NoteName noteName : note_names){
						if(noteName.getuid().equals(uid)){
							lastSignName = "新签到：" + noteName.getnote_name();
							break;
						}
					}
				}
				lastQdMember.setText(lastSignName);
				lastQdMember.setVisibility(View.VISIBLE);
				redNewQdImg.setVisibility(View.VISIBLE);
			}
		}
	}

	private void set_hx_box() {
		String[] hx_disable_groups = getApplicationContext().getHxDisabledGroups();
		if ( hx_disable_groups != null && hx_disable_groups.length>0) {
			for (String  groupid : hx_disable_groups) {
				if (groupid.equals(easemob_groupid)){
					break;
				}
			}
		}
	}


	/**
	 * Adds or removes the chat group in the application's disabled list and applies the same flag
	 * to the group conversation's notification setting.
	 */
	private void addorremove_hxdisable(boolean ishide) {
		DingdingApplication appcontext = getApplicationContext();
		if (ishide) {
			appcontext.addHxDisabledGroups(easemob_groupid);
		} else {
			appcontext.removeHxDisabledGroup(easemob_groupid);
		}
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.GROUP, easemob_groupid, ishide);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes refresh the OKR count only while the indicator is visible.
		if (!hasresume) {
			hasresume = true;
		} else {
			// 需要刷新okr的消息
			if (okrscheduleimg.getVisibility() == View.VISIBLE) {
				getsysmsgs_forokr();
			}
		}
		// The dot is reapplied from the counter because read broadcasts may have changed it while
		// another screen was on top.
		if (unread_gg_num>0) {
			newgg.setVisibility(View.VISIBLE);
		} else {
			newgg.setVisibility(View.INVISIBLE);
		}

		// Red points are refreshed only once the settings button is visible, which getClientList
		// does.
		if (titleSetting.getVisibility()==View.VISIBLE) {
			freshRedPoint();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The checks cover the case where onCreate skipped registration.
		if(broadcastManager!=null&&mReceiver!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
		progressBar = null;
		// Removes a pending success-dialog dismissal so it does not run after the activity is
		// gone.
		try {
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
		} catch (Exception e) {
		}
        dlg = null;
		super.onDestroy();
	}


	@Override
	protected boolean onKeyBack() {
		// Back first closes the share popup, unless its fade-out is already running, then closes
		// the quick-apps panel; only when neither is open does it finish, reopening
		// FirstPageActivity first for shortcut entries. The key is always reported as handled.
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareDissmissing) {
			popmenuAnimationDissmiss();
		} else {
			boolean hasAppLayout = checkAppLayout();
			if(!hasAppLayout){
				if (isFromShorCut) {
					finish();
					Intent mIntent = new Intent(GroupHomePageActivity.this,
							FirstPageActivity.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					finish();
				}
			}
		}
		return true;
	}


	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		// Binds every view field used elsewhere; qyxylay may be null in this layout, and the other
		// code checks for that at its uses.
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		right2 = (ImageButton) findViewById(R.id.button_title_right1);

		scroolview = (LazyScrollView) findViewById(R.id.scroolview);
		menulay = findViewById(R.id.menulay);
		qrcode = findViewById(R.id.qrcode);

		infolay = findViewById(R.id.infolay);
		gridview = (GridView) findViewById(R.id.gridview);
		clientlay = findViewById(R.id.clientlay);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		groupimg = (ImageView) findViewById(R.id.userimg);
		groupname = (TextView) findViewById(R.id.username);
		groupcode = (TextView) findViewById(R.id.userid);
		grouplocation = (TextView) findViewById(R.id.userlocation);
		hometitle = (TextView) findViewById(R.id.group_title);
		useridlay = (View) findViewById(R.id.useridlay);
		groupcode2 = (TextView) findViewById(R.id.userid2);

		worklay = findViewById(R.id.worklay);
		shenpilay = findViewById(R.id.shenpilay);
		kaoqinlay = findViewById(R.id.kaoqinlay);
		gonggaolay = findViewById(R.id.gonggaolay);
		qiandaolay = findViewById(R.id.qiandaolay);
		reportlay = findViewById(R.id.reportlay);
		ggjllay = findViewById(R.id.ggjllay);
		newgg = (ImageView) findViewById(R.id.newgg);
		ggtxt = (TextView) findViewById(R.id.ggcontent);

		alldepartmentlay = findViewById(R.id.alldepartmentlay);
		allrulelay = findViewById(R.id.allrulelay);
		customerlay = findViewById(R.id.customerlay);
		custTextView = (TextView)findViewById(R.id.customer_num);
		allqiandaolay = findViewById(R.id.qiandaojllay);
		kaoqinjllay = findViewById(R.id.kaoqinjllay);
		allworklay = findViewById(R.id.allworklay);
		allokrlay = findViewById(R.id.allokrlay);
		okrscheduleimg = findViewById(R.id.okrscheduleimg);
		topmenuline = (ImageView) findViewById(R.id.topmenuline);
		lastmenuline = (ImageView) findViewById(R.id.lastmenuline);
		signbtn = (View) findViewById(R.id.signbtn);
		taskbtn = (View) findViewById(R.id.taskbtn);
		allapprovelay = findViewById(R.id.allapprovelay);
		allreportlay = findViewById(R.id.allreportlay);
		allvotelay = findViewById(R.id.allvotelay);
		allfileslay = findViewById(R.id.allfileslay);
		qyxylay = findViewById(R.id.qyxylay);

		department_num = (TextView)findViewById(R.id.department_num);
		rule_num = (TextView)findViewById(R.id.rule_num);
		temp8 = (TextView)findViewById(R.id.temp8);
		file_num = (TextView)findViewById(R.id.file_num);

		chatbtn = (ImageButton) findViewById(R.id.chatbtn);

		titleView = findViewById(R.id.title_layout);
		titleSetting = (ImageButton) findViewById(R.id.button_title_setting);
		lastQdMember = (TextView) findViewById(R.id.qdcontent);

		redNewQdImg = (ImageView) findViewById(R.id.newqd);
		redSettingGroupImg = (ImageView) findViewById(R.id.red_point_setting);
		redAppGroupImg = (ImageView) findViewById(R.id.red_point_app);
		guidView = findViewById(R.id.old_person_guide);
		guidView.setVisibility(View.GONE);
		memberCountTx = (TextView)findViewById(R.id.group_member_count);

		bottomLayout = findViewById(R.id.layout);
		appBgView = findViewById(R.id.app_bg_layout);
		appContainer = (LinearLayout)findViewById(R.id.app_container);
		sendOKRLay = findViewById(R.id.okrlay);
		sendVoteLay = findViewById(R.id.votelay);
		applay = findViewById(R.id.applay);

		groupAvatarImage = (GroupAvatarImage) findViewById(R.id.useravatar);
		color_avatar = findViewById(R.id.color_avatar);
		color_img = (ImageView) findViewById(R.id.color_img);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		companyFlagView = (ImageView) findViewById(R.id.flag_company);
	}


	@Override
	protected void getExras() {
		// A groupinfo already set in onCreate, from the saved bundle or the local table, must not
		// be replaced by the intent value.
		if (!resume_savedInstance && groupinfo == null) {
			groupinfo = mIntent.getParcelableExtra("groupinfo");
		}
		isFromCreate = mIntent.getBooleanExtra("fromcreate", false);
		// With a group object, name, id, code and type come from it; otherwise from separate
		// extras, with the type defaulting to TYPE_GROUP.
		if (groupinfo != null) {
			groupnamestr = groupinfo.getNickname();
			groupidstr = groupinfo.getGroup_id();
			usercode = groupinfo.getGroup_usercode();
			type = groupinfo.getGroup_type();
		} else {
			groupidstr = mIntent.getStringExtra("groupidstr");
			groupnamestr = mIntent.getStringExtra("groupnamestr");
			type = mIntent.getIntExtra("type", TYPE_GROUP);
		}

		isFromShorCut = mIntent.getBooleanExtra("isfromshortcut", false);

	}

	@Override
	protected void setListener() {
		// Draws each cell of the composed team avatar. A member without an avatar gets a 500x500
		// bitmap painted locally; others load over the network. Every finished cell bumps
		// avatarUserCount and calls checkDownloadCount.
		mAvatarAdapter = new NineGridImageViewAdapter<SimpleUser>() {
			@Override
			protected void onDisplayImage(Context context, ImageView imageView, SimpleUser item) {
				if (isNull(item.getAvatar())) {
					// 没有头像时用背景色加名字后两个字画一张
					Bitmap.Config config = Bitmap.Config.RGB_565;
					Bitmap photoBmp = Bitmap.createBitmap(500, 500, config);
					Paint paint_name = new Paint(Paint.ANTI_ALIAS_FLAG);

					Canvas canvas = new Canvas(photoBmp);
					canvas.drawColor(getResources().getColor(R.color.work_info_devide2));

					paint_name.setStyle(Paint.Style.FILL);
					// Fill colour comes from getBgColor, so a member keeps the same colour each
					// time the avatar is composed.
					paint_name.setColor(getResources().getColor(getBgColor(item)));
					paint_name.setAntiAlias(true);

					RectF ovalRect = new RectF(0, 0, 500, 500);

					canvas.drawRoundRect(ovalRect, 5, 5, paint_name);
					String name = "";
					if(!isNull(item.getuser_nickname())) {
						name = item.getuser_nickname();
					} else {
						name = item.getNickname();
					}

					// Keeps the last two characters, e.g. "张小明" becomes "小明"; names of two
					// characters or fewer stay whole.
					int nameLenth = name.length();
					if (nameLenth > 2) {
						name = name.substring(nameLenth - 2);
					}
					paint_name.setTextSize(200);
					paint_name.setDither(true);
					paint_name.setFilterBitmap(true);
					paint_name.setColor(getResources().getColor(R.color.white));
					paint_name.setStyle(Paint.Style.FILL);
					paint_name.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetrics fontMetrics = paint_name.getFontMetrics();
					float top = fontMetrics.top;//基线到字体上边框的距离
					float bottom = fontMetrics.bottom;//基线到字体下边框的距离

					// Centres the text around the baseline: with centerY 250, top -190 and bottom
					// 50, the baseline is 250 + 95 - 25 = 320.
					int baseLineY = (int) (ovalRect.centerY() - top / 2 - bottom / 2);//文字垂直居中的基线
					canvas.drawText(name, ovalRect.centerX(), baseLineY, paint_name);

					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					imageView.setImageBitmap(photoBmp);

					// Locally drawn cells count toward completion too, so the composite waits for
					// every cell.
					avatarUserCount++;
					checkDownloadCount();

				} else {
					// A failed load counts like a completed one, so one broken image does not hold
					// back the composite; a cancelled load is not counted.
					loadImageround(item.getAvatar_large(), R.drawable.headtest, imageView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							avatarUserCount++;
							checkDownloadCount();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							avatarUserCount++;
							checkDownloadCount();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}

			@Override
			protected ImageView generateImageView(Context context) {
				return super.generateImageView(context);
			}
		};
		groupAvatarImage.setAdapter(mAvatarAdapter);

		// All listeners below route to onClick, except the avatar grid's adapter.
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right2.setOnClickListener(this);
		groupimg.setOnClickListener(this);
		qrcode.setOnClickListener(this);
		clientlay.setOnClickListener(this);

		worklay.setOnClickListener(this);
		shenpilay.setOnClickListener(this);
		kaoqinlay.setOnClickListener(this);
		reportlay.setOnClickListener(this);
		gonggaolay.setOnClickListener(this);
		qiandaolay.setOnClickListener(this);
		ggjllay.setOnClickListener(this);

		alldepartmentlay.setOnClickListener(this);
		allrulelay.setOnClickListener(this);
		customerlay.setOnClickListener(this);
		if (qyxylay != null) {
			qyxylay.setOnClickListener(this);
		}
		allqiandaolay.setOnClickListener(this);
		kaoqinjllay.setOnClickListener(this);
		allworklay.setOnClickListener(this);
		allokrlay.setOnClickListener(this);
		chatbtn.setOnClickListener(this);
		allapprovelay.setOnClickListener(this);
		allreportlay.setOnClickListener(this);
		allvotelay.setOnClickListener(this);
		allfileslay.setOnClickListener(this);

		scroolview.setOnScrollListener(this);

		titleSetting.setOnClickListener(this);
		signbtn.setOnClickListener(this);
		taskbtn.setOnClickListener(this);
		applay.setOnClickListener(this);
		appBgView.setOnClickListener(this);
		sendOKRLay.setOnClickListener(this);
		sendVoteLay.setOnClickListener(this);

	}

	// 成员头像都加载完后，合成团队头像并上传
	private void checkDownloadCount() {
		// Fires once the finished-cell count reaches the number of child cells in the nine-grid
		// view; with 4 cells, the fourth finished load triggers it. The > 0 check keeps an empty
		// grid from firing.
		if (avatarUserCount > 0 && avatarUserCount == groupAvatarImage.getChildCount()) {
			// Waits 500 ms before capturing the grid. It writes the share file, shows the composed
			// bitmap in the header and uploads the file when a path was produced.
			groupAvatarImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					String avatarFile = groupAvatarImage.createShareFile(groupidstr);
					groupimg.setImageBitmap(groupAvatarImage.createBitmap());
					if (!isNull(avatarFile)) {
						sendOssFile(avatarFile);
					}
				}
			}, 500);

		}
	}


	private void setrightclick() {
		// Makes the info panel open the edit screen through onClick and hides the second right and
		// left title buttons.
		infolay.setOnClickListener(this);
		right2.setVisibility(View.GONE);
		findViewById(R.id.button_title_left1).setVisibility(View.GONE);
	}

	private void setgroupInfo_fromlocal() {
		groupnamestr = groupinfo.getNickname();
		groupidstr = groupinfo.getGroup_id();
		usercode = groupinfo.getGroup_usercode();

		easemob_groupid = groupinfo.geteasemob_groupid();
		// Without a chat group id, the plain group id is used.
		if (isNull(easemob_groupid)) {
			easemob_groupid = groupinfo.getGroup_id();
		}
		setinfolay();

	}

	private void setUserList() {
		String userid = getUser_2().getId();
		// Members come from the local user table. The grid is redrawn only when the list is
		// non-empty, although an empty result still replaces userList.
		userList = alluserdb.getGroupUers_s(userid, groupidstr);
		if (userList != null && userList.size()>0) {
			filllist();
		}
	}

	private void setinfolay() {
		// Companies prefer their short name in both header and title, falling back to the full
		// nickname.
		if (groupinfo.getGroup_type() == TYPE_COMPANY) {
			String short_name = groupinfo.getShort_name();
			if (!isNull(short_name)) {
				groupname.setText(short_name);
				hometitle.setText(short_name);
			} else {
				groupname.setText(groupinfo.getNickname());
				hometitle.setText(groupinfo.getNickname());
			}
		} else {

			groupname.setText(groupinfo.getNickname());
			hometitle.setText(groupinfo.getNickname());
		}
		String usercodestr = groupinfo.getGroup_usercode();
		groupcode.setText("盯盯号: " + usercodestr);
		groupcode2.setText("盯盯号: " + usercodestr);
		setGroupAvatar();
		String locationstr = groupinfo.getlocation();
		// A location is shown only when it is not empty, not the text "null" and not one of the
		// two placeholder texts. The code line then moves: groupcode2 hides because useridlay
		// already holds groupcode.
		if (!isNull(locationstr) && !"null".equals(locationstr) && !"暂无位置".equals(locationstr) && !"无法显示位置".equals(locationstr)) {
			grouplocation.setText(locationstr);
			useridlay.setVisibility(View.VISIBLE);
			groupcode2.setVisibility(View.GONE);
		} else {
			useridlay.setVisibility(View.GONE);
			groupcode2.setVisibility(View.VISIBLE);
		}
		String gonggaotitle = groupinfo.getnotice_title();
		if (isNull(gonggaotitle)) {
			ggtxt.setVisibility(View.GONE);
		} else {
			ggtxt.setText(gonggaotitle);
			ggtxt.setVisibility(View.VISIBLE);
		}

	}

	// 按类别隐藏没有记录的入口，并统计记录总数
	private void setmenulay() {
		// Entries are only hidden here, never shown. Categories 1, 2, 6, 7, 9, 11 and 12 hide
		// their history entry when their count is zero and add to worknum; 13 and 14 set the rule
		// and file counts.
		menulay.setVisibility(View.VISIBLE);
		int worknum = 0;
		if (groupMenus != null && groupMenus.size() > 0) {
			for (GroupMenu menu : groupMenus) {
				switch (menu.getCategory()) {
					case 1:
						if (menu.getNum() == 0) {
							ggjllay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 2:
						if (menu.getNum() == 0) {
							allworklay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 6:
						if (menu.getNum() == 0) {
							allapprovelay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 7:
						if (menu.getNum() == 0) {
							allreportlay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 9:
						if (menu.getNum() == 0) {
							allqiandaolay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 11:
						if (menu.getNum() == 0) {
							allokrlay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 12:
						if (menu.getNum() == 0) {
							allvotelay.setVisibility(View.GONE);
						}
						worknum += menu.getNum();
						break;
					case 13:
						rule_num.setText("(" + menu.getNum() + ")");
						break;
					case 14:
						file_num.setText("(" + menu.getNum() + ")");
						break;
					default:
						break;
				}
			}
		}
		// For example menus {1: 0, 2: 3} hide the notice history entry but give worknum 3, so the
		// divider lines stay.
		if (worknum == 0) {
			hideWorkLine();
		}
		// The department and customer counts are refreshed together with the menus.
		department_num.setText("(" + departnum + ")");
		custTextView.setText(String.format("(%d)", customernum));
	}

	private void hideWorkLine() {
		topmenuline.setVisibility(View.GONE);
		lastmenuline.setVisibility(View.GONE);
	}

	private void showWorkLine() {
		topmenuline.setVisibility(View.VISIBLE);
		lastmenuline.setVisibility(View.VISIBLE);
	}

	/**
	 * Menu counts from response 332, read by setmenulay.
	 */
	private ArrayList<GroupMenu> groupMenus;
	private View infolay;
	private View qrcode;
	private View useridlay;
	private TextView grouplocation;
	private ImageView topmenuline;
	private ImageView lastmenuline;
	private TextView memberCountTx;
	private View bottomLayout;
	private TextView lastQdMember;
	private ImageView redNewQdImg;
	private ImageView redSettingGroupImg;
	private ImageView redAppGroupImg;
	private View guidView;
	private View signbtn;
	private View taskbtn;
	private View appBgView;
	private LinearLayout appContainer;
	private View applay;


	private View sendOKRLay;
	private View sendVoteLay;
	/**
	 * Tapping a member avatar in the grid opens member management.
	 */
	private View.OnClickListener imglisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gototeamManager();
		}
	};
	/**
	 * Invite button in the grid: opens the member picker in add mode. The current member ids are
	 * passed as "haved_ids", and the result comes back with request code 1.
	 */
	private View.OnClickListener addlisener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            Intent intent2 = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent2.putExtra("list_type", 2);
			intent2.putExtra("team_add", true);
			intent2.putExtra("type", type);
			intent2.putExtra("groupinfo", groupinfo);
			ArrayList<String> oldusers = new ArrayList<String>();
			for (SimpleUser u : userList) {
				oldusers.add(u.getClient_id());
			}
			intent2.putStringArrayListExtra("haved_ids", oldusers);
			intent2.putExtra("from_path", "GroupHomePageActivity");

			startActivityForResult(intent2, 1);
			MobclickAgent.onEvent(mappContext, "homepage_invite_workgroup_member");
		}
	};
	private String add_phones;
	private ArrayList<SimpleUser> add_users;
	/**
	 * Upper area of the share popup; tapping it dismisses the popup.
	 */
	private View upview;
	private LinearLayout bgContainerLayout;


	protected void listdialog_2() {
		dlg = new AlertDialog.Builder(GroupHomePageActivity.this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my2);
		TextView txt = (TextView) window.findViewById(R.id.msg);
		// Admins are asked to dissolve the team; everyone else is asked to leave it. The OK button
		// uses the same role test to choose the request.
		if ("admin".equals(role)) {
			txt.setText("确定要解散团队 ？");
		} else {
			txt.setText("确定要退出团队 ？");
		}
		TextView cance = (TextView) window.findViewById(R.id.cancel);
		cance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView okbtn = (TextView) window.findViewById(R.id.ok);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if ("admin".equals(role)) {
					remove_group();
				} else {
					quit_group();
				}

			}
		});
	}

	protected void success_dialog(String msg) {
		// Not cancellable by an outside tap; the runnable closes it after 2500 ms.
		dlg = new AlertDialog.Builder(GroupHomePageActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_delete_success);
		TextView txt = (TextView) window.findViewById(R.id.title);
		txt.setText(msg);
		handler.postDelayed(runnable, 2500);
	}

	/**
	 * Closes whichever dialog dlg holds when it runs.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (dlg != null)
				dlg.dismiss();
		}
	};

	private void getGroupdetail() {

		// Request 324; on success the detail replaces groupinfo, is written to the local table and
		// starts the verification query.
		String httpurl = addCompanyWebService("node");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", groupidstr);
		params.put("dx_get", "1");
		getDataFromServer_OAuth(new NetRequest(324, httpurl, params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new GResult<Group>(response) {
					@Override
					public Group parse(JSONObject response)
							throws WrappedException {
						return new Group(response);
					}
				};
			}
		});
	}

	private void getGroupMenuList() {
		// Request 332; the per-category counts go to setmenulay.
		String httpurl = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_detail_menu_list");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("workgroup_id", groupidstr);
		String version = isNull("7.4.1") ? "1.0.0" : "7.4.1";
		params.put("v", version);
		getDataFromServer(new NetRequest(332, httpurl, params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<GroupMenu>(response) {

					@Override
					public GroupMenu parse(JSONObject response) throws WrappedException {
						return new GroupMenu(response);
					}
				};
			}
		});
	}

	public void getClientList() {

		// Members come from the local user table, not the network, after which the share and
		// settings buttons and their red points appear.
		setUserList();
		right.setVisibility(View.VISIBLE);
		titleSetting.setVisibility(View.VISIBLE);
		freshRedPoint();
		setrightclick();
	}

	public void getunreadnum() {

		// Request 237; the unread notice count drives the newgg dot.
		String httpurl = addSysWebService("system_service.php?action=get_workgroup_unreadnum");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("workgroup_id", groupidstr);
		getDataFromServer(new NetRequest(237, httpurl, params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<GroupUnread>(response) {

					@Override
					public GroupUnread parse(JSONObject json) throws WrappedException {
						return new GroupUnread(json);
					}
				};
			}
		});

	}

	private void addMember(ArrayList<SimpleUser> add_users) {
		if (add_users != null && add_users.size() != 0) {
			// The list is kept in adduserss so the success handler can write the invited users to
			// the local table.
			this.adduserss = add_users;
			String httpurl;
			int netid;
			// Managers send as request 344, others as 519. Both use the same path, and both ids
			// share one success branch and one failure branch.
			if (BaseUtil.isManager(role)) {
				httpurl = addCompanyWebService("applications/invite");
				netid = 344;
			} else {
				httpurl = addCompanyWebService("applications/invite");
				netid = 519;
			}

			// 未注册用户(id为0)按手机号邀请
			String userids = "";
			String mobiles = "";
			// Ids "12" and "34" plus one user with id "0" give uids "12,34" and mobiles holding
			// that user's mobile; trailing commas are cut and empty lists are not sent.
			for (SimpleUser user : add_users) {
				if (user.getClient_id().equals("0")) {
					mobiles = mobiles + user.getmobile() + ",";
				} else {
					userids = userids + user.getClient_id() + ",";
				}
			}

			if (userids.length() > 0 && userids.endsWith(",")) {
				userids = userids.substring(0, userids.length() - 1);
			}
			if (mobiles.length() > 0 && mobiles.endsWith(",")) {
				mobiles = mobiles.substring(0, mobiles.length() - 1);
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("node_id", groupinfo.getGroup_id());
			if(!isNull(userids)){
				params.put("uids", userids);
			}
			if(!isNull(mobiles)){
				params.put("mobiles", mobiles);
			}

			getDataFromServer_OAuth(new NetRequest(netid, httpurl, params) {

				@Override
				public Object parse(JSONObject response) throws WrappedException {
					return new GResult<AddMember>(response) {

						@Override
						public AddMember parse(JSONObject json) throws WrappedException {
							return new AddMember(json);
						}
					};
				}
			});
		}
	}

    public void quit_group() {
		// Request 127; success deletes the local row, broadcasts removal, returns RESULT_OK with
		// "quit_team" and leaves the page.
		String httpurl = addSysWebService("members/leave");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		getDataFromServer(new NetRequest(127, httpurl, params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {

					@Override
					public BaseResult parse(JSONObject json) throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	public void remove_group() {
		// Request 242; success is handled like leaving, plus the application-level after-dismiss
		// call.
		String httpurl = addSysWebService("teams/dissolve");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		getDataFromServer(new NetRequest(242, httpurl, params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {

					@Override
					public BaseResult parse(JSONObject json) throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		});

	}

	public void removegroupafter(String ewgroupid) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("workgroup_id", ewgroupid);
		getDataFromServer(new NetRequest(243, addSysWebService("system_service.php?action=dismiss_workgroup_after"), params) {

			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {

					@Override
					public BaseResult parse(JSONObject json) throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		});
	}


	private View menulay;

	private void filllist() {

		// Fits the grid to the screen. Usable width is the screen width minus 42 dp, cells are 37
		// dp wide, and one slot is kept for the invite cell.
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();

		int widthpx = mDisplayMetrics.widthPixels;
		int sidepx = (int) (42 * mDisplayMetrics.density + 0.5);
		widthpx = widthpx - sidepx;

		final int mwidth = (int) (37 * mDisplayMetrics.density + 0.5);
		int grid_column = widthpx / mwidth;

		int listsize = userList.size();
		// At 1080 px and density 3: 1080 - 126 = 954 px, cell (int)111.5 = 111 px, 954 / 111 = 8
		// columns. Three members need 4 slots, so the grid is 444 px wide with 4 columns; seven
		// members fill all 8.
		if (listsize + 1 >= grid_column) {
			ViewGroup.LayoutParams mparams = gridview.getLayoutParams();
			mparams.width = widthpx;
			gridview.setLayoutParams(mparams);
			gridview.setNumColumns(grid_column);
		} else {
			ViewGroup.LayoutParams mparams = gridview.getLayoutParams();
			mparams.width = mwidth * (listsize + 1);
			gridview.setLayoutParams(mparams);
			gridview.setNumColumns(listsize + 1);
		}
		if (madapter == null) {
			madapter = new GroupmemGridAdapter(GroupHomePageActivity.this, userList, grid_column);
			madapter.setImgListener(imglisener);
			madapter.setAddListener(addlisener);
			gridview.setAdapter(madapter);
		} else {
			madapter.setUsers(userList);
			madapter.notifyDataSetChanged();
		}

		// Filling the grid is also what reveals the scroll view and the bottom bar hidden during
		// loading.
		scroolview.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		int memlistsize = userList.size();
		memberCountTx.setText(String.valueOf(memlistsize) + "人");

	}


	/**
	 * Departments show a coloured oval with text. Other kinds show the avatar image.
	 */
	private void setGroupAvatar() {
		if (type == TYPE_DEPARTMENT) {
			// 部门用id末位数字选背景色，显示名字前两个字
			int bgIndex = 0;
			int randomBgResId = 0;
			if ( groupinfo != null){
				String id = groupinfo.getGroup_id();
				// The last digit of the id picks the drawable: id "1027" gives bg_oval_7; if no
				// such resource field exists, bg_oval_0 is used.
				bgIndex = Integer.parseInt(id.substring(id.length() - 1));
			}
			try {
				Field field = R.drawable.class.getDeclaredField("bg_oval_" + bgIndex);
				randomBgResId = Integer.parseInt(field.get(null).toString());
			} catch (Exception e) {
				e.printStackTrace();
				randomBgResId = R.drawable.bg_oval_0;
			}
			color_img.setImageResource(randomBgResId);

			String name = groupinfo.getNickname();
			if(name.length() > 2){
				name = name.substring(0, 2);
			}
			avatar_name.setText(name);

			groupimg.setVisibility(View.INVISIBLE);
			color_avatar.setVisibility(View.VISIBLE);
		} else {
			groupimg.setVisibility(View.VISIBLE);
			color_avatar.setVisibility(View.GONE);
			// The tag holds the last loaded avatar URL, so an unchanged URL skips reloading.
			Object tag = groupimg.getTag();
			if (tag != null && tag instanceof String) {
				String old_avatar = (String) tag;
				if (!isNull(old_avatar) && old_avatar.equals(groupinfo.getgroup_avatar())) {
					// 已设置过相同的头像地址，不需要重新设置
					return;
				}
			}
			if (type == TYPE_COMPANY){
				loadImageround(groupinfo.getgroup_avatar(), R.drawable.default_company_avatar, groupimg);
			} else {
				loadImageround(groupinfo.getgroup_avatar(), R.drawable.team_image, groupimg);
			}
			groupimg.setTag(groupinfo.getgroup_avatar());
		}
	}

	private void setsmallavatar(String avatarurlstr, ImageView img) {
		loadImageround(avatarurlstr, R.drawable.team_image, img);
	}

	private ArrayList<SimpleUser> adduserss;

    /**
     * Loads with corner radius 8, caches on disk but not in memory, and shows the given default
     * while loading, for an empty URL and on failure.
     */
    @Override
	public void loadImageround(String url, int defres, ImageView img) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defres)
				.showImageForEmptyUri(defres)
				.showImageOnFail(defres)
				.displayer(new RoundedBitmapDisplayer(8))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, img, options);
	}
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		// Chooses the loading UI per request id. Requests 123, 320 and 334 open a dialog only when
		// the inline progress bar is not already showing.
		switch (request.getId()) {
			case 123:
			case 320:
			case 334:
				if (progressBar.getVisibility() != View.VISIBLE) {
					showProgressDialog("请稍后");
				}
				break;
			case 124:
				showProgressDialog("正在移除...");
				break;
			case 126:
				showProgressDialog("正在添加...");
				break;
			case 127:
				showProgressDialog("正在退出...");
				break;
			case 242:
				showProgressDialog("正在解散...");
				break;
			case 411:
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
			case 497:
				showProgressDialog("正在进入盯盘");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		// Loading requests hide the spinners only once isNetTasksFinished() reports nothing
		// pending, so parallel startup requests do not hide them early.
		switch (request.getId()) {
			case 123:
			case 135:
			case 237:
			case 320:
			case 324:
			case 332:
			case 333:
			case 334:
			case 393:
			case 411:
			case 413:
				if (isNetTasksFinished()) {
					cancelProgressDialog();
					progressBar.setIndeterminateDrawable(null);
					progressBar.setIndeterminate(false);
					progressBar.setVisibility(View.GONE);
				}
				if (request.getId() == 332) {
					getted_menu = true;
				}
				if (request.getId() == 135
						|| request.getId() == 324
						|| request.getId() == 333
		        ) {
					getted_detail = true;
				}
				break;
			case 126:
			case 127:
			case 242:
				cancelProgressDialog();
				break;
			// Attendance buttons disabled on tap are enabled again once the response arrives.
			case 421:
				kaoqinlay.setClickable(true);
				signbtn.setClickable(true);
				break;
			case 423:
				kaoqinjllay.setClickable(true);
				break;
			case 497:
				cancelProgressDialog();
				break;
			case 521:
				if (isNetTasksFinished()) {
					progressBar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		switch (request.getId()) {
			case 321:
			case 344:
			case 519:
				ToastUtil.showLongToast(this, getResources().getString(R.string.invite_suc));
				// For managers, mobile-number invites trigger a full contact refresh. Id invites
				// are written straight to the local user table as employees of this group, with
				// the group id parsed as an int.
				if (BaseUtil.isManager(role)) {
					// 按手机号邀请时重新同步联系人，否则把邀请的人写入本地库
					if (request.getParams().containsKey("mobiles")) {
						getApplicationContext().get_alluser();
					} else {
						if (adduserss != null && adduserss.size() > 0) {
							String jobmax = "employee";
							String userid = getUser_2().getId();
							AllUserDBClient alluserdb = AllUserDBClient.get(mappContext, userid);
							int companyid = Integer.valueOf(groupidstr);
							for (SimpleUser u : adduserss) {
								GUser newuser = new GUser(u);
								newuser.node_id = companyid;
								newuser.role = jobmax;
								alluserdb.insert(newuser, userid);
							}
						}
					}
				}
				// The member grid is then rebuilt from the local table.
				getClientList();
				break;
			case 126:
				ToastUtil.showLongToast(this, getResources().getString(R.string.invite_suc));
				getClientList();
				break;
			case 123:
			case 320:
			case 334:
				// Members need a mobile when not activated and a user code when activated. Failing
				// indices are added at the front, so bad entries at 1 and 4 give [4, 1], and
				// removal runs from the highest index down so the earlier indices stay valid; the
				// int loop variable makes remove act by index.
				userList = ((MResult<SimpleUser>) result).getObjects();
				if (userList != null && userList.size() > 0) {
					// 去掉没有手机号或盯盯号的成员，倒序记录下标便于删除
					ArrayList<Integer> delist = new ArrayList<>();
					int i = 0;
					for (SimpleUser u: userList) {
						boolean isuser = false;
						isuser = u.getis_activated()==0 ? !isNull(u.getmobile()) : !isNull(u.getusercode());
						if (!isuser) {
							delist.add(0,i);
						}
						i++;
					}
					if (delist.size()>0) {
						for (int j:delist) {
							userList.remove(j);
						}
					}
				}
				filllist();
				right.setVisibility(View.VISIBLE);
				titleSetting.setVisibility(View.VISIBLE);
				freshRedPoint();
				setrightclick();

				break;
			case 332:
				groupMenus = ((MResult<GroupMenu>) result).getObjects();
				getted_menu = true;

				setmenulay();
				break;
			case 135:
			case 324:
			case 333:
				// The first object of the detail response replaces groupinfo. A company's company
				// id is set to its own id, and the page type follows the server value.
				Group groupinfo_temp = ((GResult<Group>) result).getObjects().get(0);
				groupnamestr = groupinfo_temp.getNickname();

				groupinfo = groupinfo_temp;
				groupidstr = groupinfo.getGroup_id();
				usercode = groupinfo.getGroup_usercode();
				easemob_groupid = groupinfo.geteasemob_groupid();
				if (isNull(easemob_groupid)) {
					easemob_groupid = groupinfo.getGroup_id();
				}
				if (groupinfo.getGroup_type() == TYPE_COMPANY) {
					groupinfo.setCompany_id(groupinfo.getGroup_id());
				}
				type = groupinfo.getGroup_type();
				getted_detail = true;
				setinfolay();
				set_hx_box();

				// The new-group broadcast goes out for ids 324 and 333 but not 135; the QR share
				// dialog opens for any of the three while isFromCreate is set.
				if (isFromCreate && request.getId() != 135) {
					Intent createdgroupintent = new Intent();
					createdgroupintent.setAction("org.lanvavo.dingoa.creatgroup");
					createdgroupintent.putExtra("addedgroup", groupinfo);
					LocalBroadcastManager.getInstance(this).sendBroadcast(createdgroupintent);
				}
				if (isFromCreate) {
					showShareGroupQrDialog();
				}
				// Only request 324 starts the verification query and writes the detail to the
				// local table.
				if (request.getId() == 324) {
					getCompanyIdentify(); // 查询是否显示认证图标
					mGroupClient.update(groupinfo, getUser_2().getId());
				}
				// May start composing a fresh team avatar now that both the detail and the members
				// are known.
				checkAvatarUp();

				break;
			case 237:
				unread_gg_num = ((MResult<GroupUnread>) result).getObjects().get(0).getunread_notice_num();
				if (unread_gg_num>0) {
					newgg.setVisibility(View.VISIBLE);
				} else {
					newgg.setVisibility(View.INVISIBLE);
				}
				break;

			case 127:
				// Leaving: other screens are told to drop the group, the local row is deleted and
				// onKeyBack closes the page with RESULT_OK.
				send_del_broadcast();
				ToastUtil.showLongToastRes(this, R.string.quit_team_ok);
				mGroupClient.delete(groupinfo, getUser_2().getId());

				mIntent.putExtra("quit_team", true);
				setResult(RESULT_OK, mIntent);
				onKeyBack();
				break;
			case 242:
				getApplicationContext().removegroupafter(groupinfo.getGroup_id());
				send_del_broadcast();
				ToastUtil.showLongToast(mContext, "解散成功");
				mGroupClient.delete(groupinfo, getUser_2().getId());

				mIntent.putExtra("quit_team", true);
				setResult(RESULT_OK, mIntent);
				onKeyBack();
				break;
			case 521: {
				// The server's avatar becomes the small avatar, and the uploaded key becomes the
				// large one. The path is cached in preferences so checkAvatarUp sees a matching
				// URL next time, the table is updated and other screens get teamavatar.changed.
				String avatar = ((GResult<Group>) result).getObjects().get(0).getgroup_avatar();
				groupinfo.setgroup_avatar(avatar);
				groupinfo.setgroup_avatar_large(multAvaWebPath);
				PrefsUtil.putString2(mappContext, "group_avatar_path_" + groupinfo.getGroup_id(), avatar);
				GroupListDBClient.get(mappContext).update_change(groupinfo, getUser_2().getId());
				LocalBroadcastManager avatarBroadcast = LocalBroadcastManager.getInstance(mappContext);
				Intent avatarIntent = new Intent("org.lanvavo.dingoa.teamavatar.changed");
				avatarIntent.putExtra("teamchanged", true);
				avatarIntent.putExtra("teamid", groupinfo.getGroup_id());
				avatarBroadcast.sendBroadcast(avatarIntent);
				break;
			}
			default:
				break;
		}

	}



	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		switch (request.getId()) {
			case 123:
			case 126:
			case 127:
			case 242:
			case 320:
			case 334:
				// Error code 172 shows a centred "not in this team" toast and leaves the page;
				// other errors show the server message.
				if (result.getError_code() == 172) {
					Toast toast = Toast
							.makeText(getApplication(), "您现在不在该团队中!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					onKeyBack();
				} else {
					ToastUtil.showLongToast(mContext, result.getMsg());
				}
				break;
			case 135:
			case 324:
			case 332:
			case 333:
				ToastUtil.showLongToast(mContext, result.getMsg());
				break;

			case 321:
			case 344:
			case 519:
				ToastUtil.showLongToast(mContext, result.getMsg());
				break;
			// A failed academy status query opens the academy home page anyway.
			case 411:
				gotoQyxy(1);
				break;
			default:
				break;
		}
	}

	public void showShareGroupQrDialog() {
		// Cleared first so later detail responses do not open the dialog again.
		isFromCreate = false;
		creatteamdialogShare(
				getSysInitInfo().getsys_website_url() + "?group_code=" + groupinfo.getGroup_usercode(),
				groupinfo.getgroup_avatar());
	}

	private void creatteamdialogShare(String erweima, final String headstr) {
		dlg = new AlertDialog.Builder(GroupHomePageActivity.this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_creatteamsuc);
		TextView teamid = (TextView) window.findViewById(R.id.temptxt);

		ImageView img = (ImageView) window.findViewById(R.id.iv_qr_image);

		ImageView team_img = (ImageView) window.findViewById(R.id.avatar);
		TextView title_txt = (TextView) window.findViewById(R.id.avatar_name);

		View applay = window.findViewById(R.id.sharelay);
		TextView shareto = (TextView) window.findViewById(R.id.shareto);
		String shareed = type == 2 ? "分享给同事" : "分享给好友";
		shareto.setText(shareed);

		// Stored so the screenshot branch of showShare can capture this QR area.
		erweimalay = window.findViewById(R.id.erweimalay);
		teamid.setText(type == TYPE_COMPANY ? R.string.cap_qrcode_company : R.string.cap_qrcode3);

		try {
			img.setImageBitmap(EncodingHandler.createQRCode(new String(erweima.getBytes(), "utf-8"), 165, 37));
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Departments (type 1) get a generated avatar with a name label; other kinds show their
		// avatar image or a default picture.
		if (groupinfo.getGroup_type()==1) {
			ShowUserAvatarUtil.setAutoAvatarFromUid(groupinfo.getGroup_id(), team_img, title_txt, groupinfo.getNickname(), true);
			title_txt.setVisibility(View.VISIBLE);
		} else {
			title_txt.setVisibility(View.GONE);
			if (!isNull(headstr)) {
				loadImage(headstr, team_img);
			} else {
				team_img.setImageResource(groupinfo.getGroup_type()==TYPE_COMPANY ? R.drawable.creat_company : R.drawable.group_head);
			}
		}
		applay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the share as coming from this dialog, so the share options use the QR
				// screenshot instead of the link card.
				isCreateShareBtnClick = true;
				showshareMenu(right);
				dlg.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; each request code belongs to one launcher in this
		// class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 邀请成员返回
                doWhenAddMemberChooseFinish(data);
				break;
			case 2: // 修改资料返回
                doWhenEditGroupInfoFinish(data);
				break;

			case 3: { // 选择分享对象返回，发送名片
				Group transmitgroup = data.getParcelableExtra("selgroup");
				SimpleUser transmitusr = data.getParcelableExtra("seluser");

				// Builds the card payload with category "4". Company fields are added only when
				// companyinfo is known, and avatar and location only when non-empty.
				JSONObject transmitobject = new JSONObject();
				try {
					transmitobject.put("category", "4");
					transmitobject.put("workgroup_id", groupidstr);
					transmitobject.put("workgroup_name", groupnamestr);
					transmitobject.put("group_type", String.valueOf(type));
					if (companyinfo!=null) {
						transmitobject.put("company_name", companyinfo.getNickname());
						transmitobject.put("company_id", companyinfo.getGroup_id());
						transmitobject.put("parent_id", groupinfo.getParent_id());
					}
					String avatar = groupinfo.getgroup_avatar();
					if (!isNull(avatar)) {
						transmitobject.put("workgroup_avatar", avatar);
					}

					transmitobject.put("workgroup_code", groupinfo.getGroup_usercode());
					String loc = groupinfo.getlocation();
					if (!isNull(loc)) {
						transmitobject.put("workgroup_location", loc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ExMessageContent t_content = ExMessageContent.obtain("[名片]", transmitobject.toString());
				ForwardOrShareMessagecontent mMessageProvider = new ForwardOrShareMessagecontent(GroupHomePageActivity.this);
				// A group target and a single user target are both sent when both come back; each
				// logs its analytics events first.
				if (transmitgroup != null) {
					HashMap<String,String> mHashMap = new HashMap();
					mHashMap.put("entry","dfriend_workgroup");
					MobclickAgent.onEvent(mappContext, "share_workgroup",mHashMap);
					HashMap<String, String> map = new HashMap();
					map.put("success", "dfriend_workgroup");
					MobclickAgent.onEvent(mappContext,"share_workgroup",map);
					mMessageProvider.onMessageForwardOrShare(t_content, transmitgroup, getUser_2().getNickname());
				}
				if (transmitusr != null) {
					HashMap<String,String> mHashMap = new HashMap();
					mHashMap.put("entry","dfriend_single");
					MobclickAgent.onEvent(mappContext, "share_workgroup",mHashMap);
					HashMap<String, String> map = new HashMap();
					map.put("success", "dfriend_single");
					MobclickAgent.onEvent(mappContext,"share_workgroup",map);
					mMessageProvider.onMessageForwardOrShare(t_content, transmitusr, getUser_2().getNickname());
				}
				success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
				break;
			}

			case 4: { // 设置页返回
				int resultint = -1;
				String resultstr = data.getExtras().getString("type");
				// The settings screen's "type" string maps to an action: editinfo updates the
				// header, addmember invites, remisegroup reloads members, and quit_team or
				// remove_team closes the page.
				switch (resultstr) {
					case "remisegroup":
						resultint = 1;
						break;
					case "remove_team":
						resultint = 4;
						break;
					case "addmember":
						resultint = 2;
						break;
					case "editinfo":
						resultint = 0;
						break;
					case "quit_team":
						resultint = 3;
						break;
					default:
						break;
				}
				switch (resultint) {
					case 0:
						doWhenEditGroupInfoFinish(data);
						break;
					case 1:
						getClientList();
						break;
					case 2:
                        doWhenAddMemberChooseFinish(data);
						break;
					case 3:
					case 4:
						onKeyBack();
						break;
					default:
						break;
				}
				break;
			}
				default:
					break;
			}
		}
	}

	private void doWhenAddMemberChooseFinish(Intent data) {
        // Passes the picker's chosen users to addMember, which ignores a null or empty list.
        ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
        addMember(add_users);
    }

	private void doWhenEditGroupInfoFinish(Intent data) {
		// Departments keep their name; other kinds update the header from short_name or the full
		// name and store name and pinyin in groupinfo.
		if (type != TYPE_DEPARTMENT){
            String teamnamestr = data.getStringExtra("teamnamestr");
            String teamnamespell = data.getStringExtra("teamnamespell");

            String short_name = data.getStringExtra("short_name");
            if (!isNull(short_name)) {
                groupname.setText(short_name);
                hometitle.setText(short_name);
            }else{
                groupname.setText(teamnamestr);
                hometitle.setText(teamnamestr);
            }

            groupinfo.setNickname(teamnamestr);
            groupinfo.setPinyin(teamnamespell);
        }

        String save_lat = data.getStringExtra("save_lat");
        String save_lng = data.getStringExtra("save_lng");
        String save_address = data.getStringExtra("save_address");
        // Location fields change only when a new address came back.
        if (!isNull(save_address)) {
            grouplocation.setText(save_address);
            groupinfo.setlat(save_lat);
            groupinfo.setlng(save_lng);
            groupinfo.setlocation(save_address);
        }
        String avatar = data.getStringExtra("avatar");
        String avatar_large = data.getStringExtra("avatar_large");

        // setGroupAvatar reloads only when the avatar URL differs from the one in the image tag.
        if (!isNull(avatar)) {
            groupinfo.setgroup_avatar(avatar);
            groupinfo.setgroup_avatar_large(avatar_large);
            setGroupAvatar();
        }

    }

	private void gototeamManager() {
		Intent intent = null;
		// Companies and departments open CompanyMemberActivity, teams GroupMemberActivity. The
		// member list goes through the TempDataUtil singleton instead of the intent, and the
		// result uses request code 2.
		if (type == TYPE_COMPANY || type == TYPE_DEPARTMENT) {
			intent = new Intent(mContext, CompanyMemberActivity.class);
		} else if (type == TYPE_GROUP) {
			intent = new Intent(mContext, GroupMemberActivity.class);
		}
		if (groupinfo != null) {
			intent.putExtra("groupinfo", groupinfo);
		}
		intent.putExtra("role", role);
		TempDataUtil.getInstance().setUserList(userList);
		intent.putExtra("type", type);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		//分享菜单消失动画进行中时不响应点击
		if(!isShareDissmissing) {
			switch (v.getId()) {

				case R.id.button_title_left:
					onKeyBack();
					break;

				// The title share button clears the creation flag so the options share the link
				// card.
				case R.id.button_title_right:
					isCreateShareBtnClick = false;
					showshareMenu(v);
					HashMap<String, String> mHashMap = new HashMap();
					mHashMap.put("entry","button");
					MobclickAgent.onEvent(mappContext, "share_workgroup",mHashMap);
					break;

				case R.id.temp1:
					if (sharepopmenmnu != null) {
						popmenuAnimationDissmiss();
					}
					HashMap<String, String> mHashMap1 = new HashMap();
					mHashMap1.put("entry", "wechatcircle");
					MobclickAgent.onEvent(mappContext, "share_workgroup", mHashMap1);
					// showInstuctionText is the inverse of isCreateShareBtnClick: the title button
					// shares a link card, the creation dialog shares a QR screenshot.
					showShare(true, "WechatMoments", false,!isCreateShareBtnClick,true);
					break;

				case R.id.temp2:
					if (sharepopmenmnu != null) {
						popmenuAnimationDissmiss();
					}
					HashMap<String, String> mHashMap2 = new HashMap();
					mHashMap2.put("entry", "weixin");
					MobclickAgent.onEvent(mappContext, "share_workgroup", mHashMap2);
					showShare(true, "Wechat", false, !isCreateShareBtnClick, true);
					break;

				case R.id.temp3:
					if (sharepopmenmnu != null) {
						popmenuAnimationDissmiss();
					}
					HashMap<String, String> mHashMap3 = new HashMap();
					mHashMap3.put("entry", "qq");
					MobclickAgent.onEvent(mappContext, "share_workgroup", mHashMap3);
					showShare(true, "QQ", false, !isCreateShareBtnClick,true);
					break;
				case R.id.temp4:
					if (sharepopmenmnu != null) {
						popmenuAnimationDissmiss();
					}
					HashMap<String, String> mHashMap4 = new HashMap();
					mHashMap4.put("entry", "dfriend");
					MobclickAgent.onEvent(mappContext, "share_workgroup", mHashMap4);
					selonemember();
					break;
				case R.id.qiandaolay: {
					// checkAppLayout closes the quick-apps panel if it is open; the launch goes
					// ahead either way.
					checkAppLayout();
					Intent signIntent = new Intent(mContext, AttendanceSignActionActivity.class);
					signIntent.putExtra("group_id", groupinfo.getGroup_id());
					signIntent.putExtra("from", 1);
					startActivity(signIntent);
					HashMap<String, String> signMap = new HashMap();
					signMap.put("entry", "workgroup_homepage_630");
					MobclickAgent.onEvent(mappContext, "workgroup_sign", signMap);
					break;
				}
				case R.id.gonggaolay: {
					checkAppLayout();
					Intent gg = new Intent(mContext, SendGonggaoActivity.class);
					gg.putExtra("workgroup_id", groupidstr);
					gg.putExtra("easemob_groupid", groupinfo.geteasemob_groupid());
					gg.putExtra("groupname", groupnamestr);
					gg.putExtra("groupavatar", groupinfo.getgroup_avatar());
					gg.putExtra("from", 1);
					startActivityForResult(gg, 4);
					HashMap<String, String> noticeMap = new HashMap();
					noticeMap.put("entry", "workgroup_homepage");
					MobclickAgent.onEvent(mappContext, "workgroup_notice", noticeMap);
					break;
				}

				case R.id.delview:
					listdialog_2();
					break;

				case R.id.infolay:
				case R.id.button_title_right1:
					if (groupinfo != null) {
						if (type != TYPE_GROUP && type != TYPE_DEPARTMENT) {
							Intent intent = new Intent(mContext, EditCompanyInfoActivity.class);
							intent.putExtra("role", role);
							intent.putExtra("industry_name", groupinfo.getIndustry_name());
							intent.putExtra("groupinfo", groupinfo);
							startActivityForResult(intent, 2);
						} else {
							Intent intent = new Intent(mContext, EditTeamNameActivity.class);
							intent.putExtra("groupinfo", groupinfo);
							if ("admin".equals(role) || "leader".equals(role)) {
								intent.putExtra("iseditenable", true);
							} else {
								intent.putExtra("iseditenable", false);
							}

							intent.putExtra("role", role);
							intent.putExtra("type", type);
							startActivityForResult(intent, 2);

							MobclickAgent.onEvent(mappContext, "homepage_edit_workgroup");
						}
					}

					break;

				case R.id.userimg:
					if (groupinfo != null) {
						// Full-screen viewing needs a large avatar URL; without one the tap is
						// ignored.
						if (isNull(groupinfo.getgroup_avatar_large())) {
							return;
						}
						Rect imgRect = new Rect();
						groupimg.getGlobalVisibleRect(imgRect);

						ImageInfos imageInfos = new ImageInfos(groupinfo.getgroup_avatar_large(), groupinfo.getgroup_avatar());
						ArrayList<ImageInfos> list = new ArrayList<ImageInfos>();
						list.add(imageInfos);
						ShowPicAnimationActivity.startAcvity(GroupHomePageActivity.this,0,list);
					}
					break;
				case R.id.clientlay:
					gototeamManager();
					break;

				case R.id.qrcode:
					creatteamdialog(getSysInitInfo().getsys_website_url() + "?group_code=" + usercode, groupinfo.getgroup_avatar(), groupnamestr, erweimalay, dlg, groupinfo);
					break;
				case R.id.alldepartmentlay: {
					Intent intent = new Intent(mContext, CompanyDepartmentActivity.class);
					intent.putExtra("companyid", groupidstr);
					intent.putExtra("groupinfo", groupinfo);
					intent.putParcelableArrayListExtra("members", userList);
					intent.putExtra("role", role);
					startActivity(intent);
					break;
				}
				case R.id.customerlay: {
					CRMActivity.startAction(this, groupinfo, getResources().getString(R.string.customer_company), "1", "2", "company");
					break;
				}
				case R.id.allrulelay: {
					Intent intent = new Intent(mContext, CompanySystemActivity.class);
					intent.putExtra("groupid", groupidstr);
					intent.putParcelableArrayListExtra("groupmembers", userList);
					if (groupinfo != null) {
						intent.putExtra("groupinfo", groupinfo);
					}
					intent.putExtra("role", role);
					startActivity(intent);
					break;
				}
				case R.id.allfileslay:
					getDingProtocol();
					break;

				case R.id.qyxylay: {
					// A cached status of 1 opens the academy directly; anything else asks the
					// server first with request 411.
					qyxy_access_status = PrefsUtil.getIntWithDefault(this, "qyxy_access_status_" + getUser_2().getId(), -1);
					if (qyxy_access_status == 1) {
						gotoQyxy(1);
					} else {
						getQyxy_Access_Status();
					}
					break;
				}

				case R.id.kaoqinjllay:{
					// Disabled until its request finishes. Managers open team statistics at once
					// and re-enable it; others wait for response 423.
					v.setClickable(false);
					if(BaseUtil.isManager(role)){
						AttendanceSignStatisticsActivity.startAction(mContext,0,0,Integer.parseInt(groupinfo.getGroup_id()),0,getUser_2().getNickname(),0,1,"");
						v.setClickable(true);
					}else {
						getAttendanceSignStatisticsStatus();
					}
					BaseUtil.setUmengEvent(mappContext, "480_kaoqin_history", "entry", "2");
					break;
				}
				case R.id.qiandaojllay: {
					Intent qd = null;
					// 管理者查看团队签到记录，其他人查看自己的
					if ("admin".equals(role) || "leader".equals(role)) {
						// Managers see the team list, so the last sign-in hint and its local
						// record are cleared.
						lastQdMember.setVisibility(View.INVISIBLE);
						redNewQdImg.setVisibility(View.INVISIBLE);
						if(!isNull(groupidstr)){
							QiandaoLastDBClient lastDb = QiandaoLastDBClient.get(this, getUser_2().getId());
							lastDb.delete(Integer.parseInt(groupidstr));
						}

						qd = new Intent(mContext, GroupQianDaoListActivity.class);
						qd.putExtra("groupinfo", groupinfo);
					} else {
						qd = new Intent(this, QianDaoHisActivity.class);
						qd.putExtra("workgroup_id", groupinfo.getGroup_id());
						qd.putExtra("myhistory", true);

					}
					startActivity(qd);
					HashMap<String,String> mhashMap=new HashMap<>();
					mhashMap.put("entry","sign");
					MobclickAgent.onEvent(mappContext,"workgroup_homepage_history",mhashMap);
					break;
				}
				case R.id.ggjllay: {
					Intent intent = new Intent(mContext, GongGaoListActivity.class);
					intent.putExtra("workgroup_id", groupinfo.getGroup_id());
					intent.putExtra("easemob_groupid", groupinfo.geteasemob_groupid());
					intent.putExtra("groupname", groupinfo.getNickname());
					intent.putExtra("groupavatar", groupinfo.getgroup_avatar());
					if (userList != null) {
						intent.putExtra("groupusernum", userList.size());
					}
					startActivity(intent);
					HashMap<String, String> mhashMap = new HashMap<>();
					mhashMap.put("entry", "notice");
					MobclickAgent.onEvent(mappContext, "workgroup_homepage_history", mhashMap);
					break;
				}

				case R.id.allworklay: {
					Intent intent = new Intent(mContext, GroupWorkActivity.class);
					intent.putExtra("groupinfo", groupinfo);
					startActivity(intent);
					HashMap<String, String> mhashMap = new HashMap<>();
					mhashMap.put("entry", "task");
					MobclickAgent.onEvent(mappContext, "workgroup_homepage_history", mhashMap);
					break;
				}
				case R.id.allapprovelay: {
					Intent intent = new Intent(mContext, ApproveListActivity.class);
					// Department pages list approvals and reports of their company, using
					// company_id.
					if (type == TYPE_DEPARTMENT) {
						intent.putExtra("groupid", company_id);
					} else {
						intent.putExtra("groupid", groupinfo.getGroup_id());
					}
					intent.putExtra("workgroup_name", groupinfo.getNickname());
					startActivity(intent);
					HashMap<String, String> mhashMap = new HashMap<>();
					mhashMap.put("entry", "approve");
					MobclickAgent.onEvent(mappContext, "workgroup_homepage_history", mhashMap);
					break;
				}

				case R.id.allreportlay: {
					Intent intent = new Intent(mContext, ReportListActivity.class);
					if (type == TYPE_DEPARTMENT) {
						intent.putExtra("groupid", company_id);
					} else {
						intent.putExtra("groupid", groupinfo.getGroup_id());
					}
					intent.putExtra("workgroup_name", groupinfo.getNickname());
					startActivity(intent);
					HashMap<String, String> mhashMap = new HashMap<>();
					mhashMap.put("entry", "workreport");
					MobclickAgent.onEvent(mappContext, "workgroup_homepage_history", mhashMap);
					break;
				}
				case R.id.allokrlay: {
					Intent intent = new Intent(mContext, GroupOKRActivity.class);
					intent.putExtra("groupid", groupidstr);
					startActivity(intent);
					HashMap<String, String> mhashMap = new HashMap<>();
					mhashMap.put("entry", "okr");
					MobclickAgent.onEvent(mappContext, "workgroup_homepage_history", mhashMap);
					break;
				}

				case R.id.allvotelay:
					Intent intent = new Intent(mContext, VoteListActivity.class);
					intent.putExtra("groupid", groupinfo.getGroup_id());
					intent.putExtra("workgroup_name", groupinfo.getNickname());
					startActivity(intent);
					break;

				case R.id.button_title_setting: {
					// Marks the settings red point as seen before refreshing. Companies open their
					// own settings screen, and the result uses request code 4.
					PrefsUtil.putBoolean2(GroupHomePageActivity.this,
							"action.showgrouphomesetting", true);
					freshRedPoint();
					Intent intentSetting = null;
					if (type == TYPE_COMPANY) {
						intentSetting = new Intent(mContext, CompanyHomePageSettingActivity.class);
						intentSetting.putExtra("industry_name", groupinfo.getIndustry_name());
					} else {
						intentSetting = new Intent(mContext, GroupHomePageSettingActivity.class);
						intentSetting.putExtra("type", type);
					}
					intentSetting.putExtra("role", role);
					intentSetting.putExtra("groupid", groupidstr);
					TempDataUtil.getInstance().setUserList(userList);
					if (groupinfo != null) {
						intentSetting.putExtra("groupinfo", groupinfo);
					}
					startActivityForResult(intentSetting, 4);
					break;
				}
				case R.id.signbtn:
				case R.id.kaoqinlay:
					// Request 421 decides between the attendance type choice and attendance
					// management.
					getAttendanceSignNumber();
					BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting","entry","homepage_630");
					break;
				case R.id.taskbtn:
				case R.id.worklay:
					checkAppLayout();
					Intent my_intent = new Intent(this, SendTaskActivityNew.class);
					my_intent.putExtra("sendtogroup", true);
					my_intent.putExtra("sendgroupinfo", groupinfo);
					my_intent.putExtra("entry", "5");
					startActivity(my_intent);
					break;
				case R.id.chatbtn:
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startGroupChat(mContext, groupidstr, groupnamestr);
					}
					break;
				case R.id.applay:
					// Marks the apps red point as seen and slides up the quick-apps panel.
					PrefsUtil.putBoolean2(GroupHomePageActivity.this,
							"action.showgrouphomeredapp", true);
					freshRedPoint();
					gotoappshow();
					MobclickAgent.onEvent(mappContext, "userpage_apps");
					break;
				case R.id.app_bg_layout:
					applayoutdissmissanimation();
					break;
				case R.id.shenpilay:
					checkAppLayout();
					Intent intent2 = new Intent(mContext, ApproveTypeActivity.class);
					intent2.putExtra("fromgroup",true);
					intent2.putExtra("groupinfo", groupinfo);
					intent2.putExtra("workgroup_id", groupinfo.getGroup_id());
					intent2.putExtra("workgroup_name", groupinfo.getNickname());
					intent2.putExtra("entry","2");
					startActivity(intent2);
					HashMap<String, String> mHashMap6 = new HashMap<>();
					mHashMap6.put("entry", "workgroup_homepage");
					MobclickAgent.onEvent(mappContext, "approve", mHashMap6);
					break;

				case R.id.reportlay:
					checkAppLayout();
					Intent intent3 = new Intent(mContext, ReportTypeActivity.class);
					intent3.putExtra("fromgroup",true);
					intent3.putExtra("groupinfo", groupinfo);
					intent3.putExtra("workgroup_id", groupinfo.getGroup_id());
					intent3.putExtra("workgroup_name", groupinfo.getNickname());
					intent3.putExtra("entry","2");
					startActivity(intent3);
					HashMap<String, String> mHashMap7 = new HashMap<>();
					mHashMap7.put("entry", "workgroup_homepage");
					MobclickAgent.onEvent(mappContext, "workreport", mHashMap7);
					break;

				case R.id.okrlay:

				case R.id.votelay:
					checkAppLayout();
					if(v.getId()==R.id.okrlay){
						Intent intent4 = new Intent(mContext, SendOKRActivity.class);
						intent4.putExtra("workgroup_id", groupidstr);
						intent4.putExtra("entry","3");
						startActivity(intent4);
					}else {
						Intent intent5 = new Intent(mContext, SendTouPiaoActivity.class);
						intent5.putExtra("workgroup_id", groupidstr);
						intent5.putExtra("entry","2");
						startActivity(intent5);
					}
					break;
				case R.id.chatlay:
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startGroupChat(mContext, groupidstr, groupnamestr);
					}
					break;
				default:
					break;
			}
		}
	}

	// 查询是否已同意盯盘协议，结果在 callBackForServerData 中处理
	private void getDingProtocol() {
		// Request 497; response handling sits in callBackForServerData.
		String url = "https://pan.workspace.example//app/agreement/agreementDetail";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getUser_2().getId());

		getDataFromServer(new NetRequest(497,url,params) {
			@Override
			public BaseResult parse(JSONObject response) throws WrappedException {
				return new BaseResult(response);
			}
		});
	}

	private void freshRedPoint(){
		// Each red point shows until its preference flag is set by a tap; the settings point also
		// hides while the settings button is hidden.
		redSettingGroupImg.setVisibility(PrefsUtil.getBoolean2(GroupHomePageActivity.this,
				"action.showgrouphomesetting") ? View.GONE : View.VISIBLE);
		if(titleSetting.getVisibility() != View.VISIBLE){
			redSettingGroupImg.setVisibility(View.GONE);
		}
		redAppGroupImg.setVisibility(PrefsUtil.getBoolean2(GroupHomePageActivity.this,
				"action.showgrouphomeredapp") ? View.GONE : View.VISIBLE);
	}

	private int scrollx;
	private int departnum; // 首页显示的部门数量
	/**
	 * Built on first use and reused; its option views route clicks to onClick.
	 */
	private PopupWindow sharepopmenmnu;
	private ViewGroup mViewGroup;
	private LinearLayout shareContentLayout;

	private void showshareMenu(View anchor) {
		// Full-screen, non-focusable popup, so back presses reach the activity, which closes it
		// through onBackPressed and onKeyBack.
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(this);
			sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.popupshare, null);
			mViewGroup.setFocusable(true);
			View weixinc = (View) mViewGroup.findViewById(R.id.temp1);
			View weixinf = (View) mViewGroup.findViewById(R.id.temp2);
			View  qq = (View) mViewGroup.findViewById(R.id.temp3);
			View  dfriend = (View) mViewGroup.findViewById(R.id.temp4);
			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout)mViewGroup.findViewById(R.id.share_content_layout);
			upview=mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			weixinc.setOnClickListener(this);
			weixinf.setOnClickListener(this);
			qq.setOnClickListener(this);
			dfriend.setOnClickListener(this);
			sharepopmenmnu.setOnDismissListener(mDismissListener);
			sharepopmenmnu.setContentView(mViewGroup);
		}

		int height = anchor.getHeight();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int y = location[1];

		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		// The negative offset places the popup over the anchor instead of below it.
		sharepopmenmnu.showAsDropDown(anchor, 0, 0 - height);
		bgContainerLayout.setVisibility(View.VISIBLE);
		Animation bgAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		bgContainerLayout.setAnimation(bgAnimation);
		shareContentLayout.setVisibility(View.VISIBLE);
		upview.setClickable(true);
		Animation top_in_animation = AnimationUtils.loadAnimation(this, R.anim.top_in2);

		// After the slide-in, the content settles from 5 px to 0 over 400 ms.
		top_in_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator translationUp = ObjectAnimator.ofFloat(shareContentLayout, "translationY", new float[]{5.0F, 0.0F});
				translationUp.setDuration(400).start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		shareContentLayout.setAnimation(top_in_animation);
	}

	private void popmenuAnimationDissmiss(){
		Animation bgAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		// The background's end listener clears isShareDissmissing and dismisses the popup, so the
		// popup stays until the fade-out finishes.
		bgAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShareDissmissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				sharepopmenmnu.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.top_out2);
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(animation);

		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(bgAnimation);
	}

	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
		}
	};

	/**
	 * Sets the window alpha; below 1.0 the window also dims what lies behind it.
	 */
	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha; // 0.0-1.0
		getWindow().setAttributes(lp);
		if (alpha < 1.0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * Logs an analytics success event for QQ, WeChat and WeChat Moments; errors and cancels are
	 * ignored.
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			String platformname = platform.getName();
			if ("QQ".equals(platformname)) {
				HashMap<String, String> map_qq = new HashMap();
				map_qq.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_workgroup", map_qq);
			} else if ("Wechat".equals(platformname)) {
				HashMap<String, String> map_wx = new HashMap();
				map_wx.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_workgroup", map_wx);
			} else if ("WechatMoments".equals(platformname)) {
				HashMap<String, String> map_wc = new HashMap();
				map_wc.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_workgroup", map_wc);
			}
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {

		}

		@Override
		public void onCancel(Platform platform, int i) {

		}
	};

	// 选择一个分享对象
	private void selonemember() {
		// The chosen group or user comes back with request code 3, where the card is sent.
		startActivityForResult(new Intent(mContext, SelOneActivity.class), 3);
	}

	/**
	 * 分享团队
	 *
	 * @param silent
	 *            是否直接分享
	 * @param platform
	 *            要分享到的目标平台名称，为null时不指定
	 * @param showInstuctionText
	 *            为true时分享名片链接，否则分享二维码截图
	 */

	private void showShare(boolean silent, String platform, boolean captureView, boolean showInstuctionText,boolean showImage) {
		// Link card: the query "a=card&category=4&id=<group id>&m=Share&v=<version>" is signed by
		// getUrlParamSignature and appended to the site's taste.php address.
		if (showInstuctionText) {
			final OnekeyShare oks = new OnekeyShare();
			String weburl = getSysInitInfo().getSys_web_root()+"taste.php?";
			String a = "a=card"+"&category=4&id="+groupidstr+"&m=Share&v="+getVersionString();
			String signature = getUrlParamSignature(a);
			String url = weburl+a+"&signature="+signature;

			// Share text takes the group name and code; the title takes the current user's
			// nickname. The formats depend on the page type.
			String text = String.format(getInviteString(), groupnamestr, usercode);
			String title = String.format(getInviteContentString(), getUser_2().getNickname());
			oks.setTitle(title);
			oks.setTitleUrl(url);
			oks.setText(text);
			if(showImage) {
				oks.setImageUrl("http://app.workspace.example/images/logo.png");
			}
			oks.setUrl(url);
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");

			oks.setSilent(silent);
			oks.setTheme(OnekeyShareTheme.CLASSIC);

			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setDialogMode(true);

			// 隐藏QQ和微信收藏
			oks.addHiddenPlatform("QQ");
			oks.addHiddenPlatform("WechatFavorite");

			oks.setInstallUrl("http://www.mob.com");

			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			oks.setCallback(mplatformActionListener);

			oks.show(this);
		} else {
			final OnekeyShare oks = new OnekeyShare();
			String user_name = getUser_2().getNickname();
			String team_name = groupnamestr;
			String share_content;
			// Every page type shares a screenshot of erweimalay, which creatteamdialogShare sets.
			switch (type) {
				default: {
					share_content = "盯盯小伙伴 \"" + user_name + "\"邀请你加入团队 \"" + team_name + "\"，抓紧扫描加入吧~";
					String share_title = share_content;
					oks.setTitle(share_title);

					oks.setTitleUrl("http://www.homepage.example/");

					oks.setText(share_content);
					oks.setUrl("http://www.homepage.example/");
					oks.setSilent(silent);
					oks.setViewToShare(erweimalay);// 分享二维码区域的截图

					oks.setTheme(OnekeyShareTheme.CLASSIC);

					// 隐藏微信收藏
					oks.addHiddenPlatform("WechatFavorite");

					if (platform != null) {
						oks.setPlatform(platform);
					}

					oks.setCallback(mplatformActionListener);
					oks.setDialogMode(true);

					oks.show(this);

				}
			}
		}
	}

	@NonNull
	private String getInviteString() {
		String result;
		switch (type) {
			case TYPE_COMPANY:
			 result = getResources().getString(R.string.share_company_card_info);
				break;
			case TYPE_DEPARTMENT:
				result = getResources().getString(R.string.share_department_card_info);
				break;
			default:
				result = getResources().getString(R.string.share_group_card_info);
				break;
		}
		return result;
	}

	@NonNull
	private String getInviteContentString() {
		String result;
		switch (type) {
			case TYPE_COMPANY:
				result = getResources().getString(R.string.share_company_card);
				break;
			case TYPE_DEPARTMENT:
				result = getResources().getString(R.string.share_department_card);
				break;
			default:
				result = getResources().getString(R.string.share_group_card);
				break;
		}
		return result;
	}

	private void send_del_broadcast() {

		// Obtained here when onCreate skipped setup.
		if (broadcastManager==null) {
			broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		}
		Intent intent = new Intent("org.lanvavo.dingoa.removegroup");
		intent.putExtra("teamid", groupidstr);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onBottom() {

	}

	@Override
	public void onTop() {

	}

	@Override
	public void onBackPressed() {
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
			popmenuAnimationDissmiss();
		} else {
			super.onBackPressed();
		}

	}

	private View titleView;

	@Override
	public void onScroll() {

	}

	private void initTitleAlpha() {
		setTitleAlpha(0);
	}

	/**
	 * Sets the title text colour to grey (88, 88, 88) with the given alpha, from 0 to 255.
	 */
	private void setTitleAlpha(int quality) {

		Log.d("alpha", "titlebacground"+quality);
		hometitle.setTextColor(Color.argb(quality, 88, 88, 88));
	}

	// 名字滚到标题栏下方时逐渐显示标题
	@Override
	public void onScrollChanged(LazyScrollView view, int x, int y, int oldx, int oldy) {
		// With a 150 px title bar, the name bottom at 400 and a 60 px name: scrolling 300 leaves
		// the name at 100, 150 - 100 - 43 = 7, alpha 7 * 225 / 60 = 26; at 353 the alpha reaches
		// 225.
		int titlebottom = titleView.getHeight();
		float alltop = groupname.getBottom() - y;
		float moveheight = titlebottom - alltop -43f;
		int scrollheight = groupname.getHeight();
		// Beyond the name's height the alpha stays at its last value; when the name is below the
		// title bar it resets to 0.
		if (moveheight >= 0 && moveheight <= scrollheight) {
			Float alaph = moveheight * 225 / scrollheight;
			setTitleAlpha(alaph.intValue());
		} else if (moveheight < 0) {
			initTitleAlpha();
		}

	}

	public void showOldGuide() {
		guidView.setVisibility(View.VISIBLE);
		final View settingView = (View) findViewById(R.id.guide_setting);
		final View appView = (View) findViewById(R.id.guide_app);
		settingView.setVisibility(View.VISIBLE);
		appView.setVisibility(View.GONE);
		guidView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the setting guide is visible closes the overlay and records that it
				// was seen.
				if (settingView.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.GONE);
					// 保存到本地
					PrefsUtil.putBoolean2(mContext,
							"action.showgrouphomeguid", true);
				} else {
					appView.setVisibility(View.GONE);
					settingView.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	// 上传合成的团队头像
	private void sendOssFile(String filePath) {
		// Uploads under "group_avatar/<group id>/". On success the object key is kept and saved to
		// the server; on failure the toast goes through runOnUiThread, so it does not assume the
		// main thread.
		sendFileToOss("group_avatar/" + groupinfo.getGroup_id() + "/", filePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				log_w("send file ok");
				multAvaWebPath = request.getObjectKey();
				saveavatarinfo();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showLongToast(mContext,"无网络连接，请检查网络设置");
					}
				});
			}
		});
	}

	// 保存上传后的头像地址
	private void saveavatarinfo() {
		// Nothing is sent until an upload has produced a key.
		if (isNull(multAvaWebPath)) {
			return;
		}
		String httpurl = addCompanyWebService("teams/avatar");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", groupinfo.getGroup_id());
		params.put("avatar", multAvaWebPath);
		// Request 521; success stores the new avatar locally and broadcasts the change.
		getDataFromServer_OAuth(new NetRequest(521, httpurl, params) {
			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new GResult<Group>(response) {
					@Override
					public Group parse(JSONObject response) throws WrappedException {
						return new Group(response);
					}
				};
			}
		});

	}

	private void gotoappshow() {
		// The background fades in and becomes clickable to close the panel; the panel slides up,
		// then settles from -5 px to 0 over 500 ms.
		appBgView.setClickable(true);
		appBgView.setVisibility(View.VISIBLE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));

		appContainer.setVisibility(View.VISIBLE);
		Animation bottom_in_animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		bottom_in_animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ObjectAnimator translationUp = ObjectAnimator.ofFloat(appContainer, "translationY", new float[]{-5.0F, 0.0F});
				translationUp.setDuration(500).start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		appContainer.setAnimation(bottom_in_animation);
	}

	private void applayoutdissmissanimation(){
		// Background clicks are turned off first so a tap during the closing animation does
		// nothing.
		appBgView.setClickable(false);
		appContainer.setVisibility(View.GONE);
		appContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
		appBgView.setVisibility(View.GONE);
		appBgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));

	}

	// 应用面板显示时收起并返回true
	private boolean checkAppLayout(){
		// onKeyBack uses the result to avoid finishing while the panel was open.
		boolean result = false;
		if(appBgView.getVisibility() == View.VISIBLE){
			applayoutdissmissanimation();
			result = true;
		}
		return result;
	}

	// 统计本团队未读的OKR系统消息
	private void getsysmsgs_forokr() {
		RongIMClient.ResultCallback o = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> list) {
				// Reads the latest 200 messages of the "task_message" system conversation. A
				// message counts only if it is a TextMessage whose extra is JSON with a numeric
				// non-zero workid, category 11 (as int or string), task_news_type "7" and this
				// group's id.
				OKRMsgArray.clear();
				if (list != null && list.size()>0) {
					for (Message message : list) {
						String workid = "";
						MessageContent messageContent = message.getContent();

						JSONObject jsonObject = null;
						if (messageContent instanceof TextMessage) {
							String extra = ((TextMessage)messageContent).getExtra();
							try {
								jsonObject = new JSONObject(extra);
							} catch (Exception e) {
								continue;
							}
						} else {
							continue;
						}
						if (jsonObject == null) {
							continue;
						}
						workid = BaseUtil.jsonget_str(jsonObject, "workid");
						if (isNull(workid)) {
							continue;
						}
						int workidint;
						try {
							workidint =Integer.parseInt(workid);
						} catch (NumberFormatException e) {
							workidint = 0;
						}
						if (workidint ==0) {
							continue;
						}

						int category = BaseUtil.jsonget_int(jsonObject,"category");
						String categorystr = category!=0 ?String.valueOf(category):BaseUtil.jsonget_str(jsonObject,"category");
						if (isNull(categorystr)) {
							continue;
						} else if (!"11".equals(categorystr)) {
							continue;
						}

						String sysmsgtype =  BaseUtil.jsonget_str(jsonObject,"task_news_type");
						String sys_groupid = BaseUtil.jsonget_str(jsonObject,"workgroup_id");
						if ("7".equals(sysmsgtype) && groupidstr.equals(sys_groupid)) {
							int msgsize = OKRMsgArray.get(workidint);
							OKRMsgArray.put(workidint,msgsize+1);
						}
					}
				}

				// Success and error both update the indicator; counts are cleared only on success,
				// so an error keeps the previous result.
				getOkrMsgDone();
			}

			@Override
			public void onError(RongIMClient.ErrorCode code) {
				getOkrMsgDone();
			}
		};

		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message",200, o);
	}

	private void getOkrMsgDone() {
		// Any work id with a message shows the indicator.
		int num = OKRMsgArray.size();
		if (num>0) {
			okrscheduleimg.setVisibility(View.VISIBLE);
		} else {
			okrscheduleimg.setVisibility(View.INVISIBLE);
		}
	}

	// 查询团队是否已认证
	private void getCompanyIdentify() {
		String httpurl = new StringBuilder().append("http://company.college.workspace.example/m/").append("service/v1/attestationResult").toString();
		// Request 413, signed by setAcademyCommData for the same path. A response with status 1
		// adds the verified icon to the name.
		HashMap<String, String> params = setAcademyCommData("service/v1/attestationResult");

		params.put("business_id", groupidstr);

		getDataFromServer(new NetRequest(413, httpurl,
				params) {

			@Override
			public Object parse(JSONObject response)
					throws WrappedException {
				return new MResult<BaseResult>(response) {

					@Override
					public BaseResult parse(JSONObject response)
							throws WrappedException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	// 查询公司客户数量
	private void getCompanyCustomerNum() {
		// Request 393, with CRM signing data added by setCrmSignCommonData; the raw response goes
		// to doWhenGetCustomerNumDone.
		String httpurl = addCRMWebService("enterprise/customer/num");
		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", getUser_2().getId());
		params.put("company_id", groupinfo.getGroup_id());
		params.put("httptype", "crm");
		params = BaseUtil.setCrmSignCommonData(GroupHomePageActivity.this,params);
		getDataFromServer(new NetRequest(393, httpurl,	params) {

			@Override
			public Object parse(JSONObject response)
					throws WrappedException {
				return new MResult<BaseResult>(response) {

					@Override
					public BaseResult parse(JSONObject response)
							throws WrappedException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	private void doWhenGetCustomerNumDone(String resultstr) {
		// A response such as {"data":{"company":"12"}} gives 12 and shows "(12)". Bodies without
		// "company", or bad values, leave the count unchanged.
		if(resultstr.contains("company")){
			try{
				customernum = Integer.parseInt(new JSONObject(resultstr).getJSONObject("data").getString("company"));
				custTextView.setText(String.format("(%d)", customernum));
			}catch (NumberFormatException e){
				e.printStackTrace();
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void callBackForServerData(NetRequest request, String resultstr) {
		// Raw JSON bodies for requests whose results this class reads directly.
		super.callBackForServerData(request, resultstr);
		switch (request.getId()) {
			case 393:
				doWhenGetCustomerNumDone(resultstr);
				break;


			case 411:
				try {
					JSONObject obj = new JSONObject(resultstr);
					int errcode = obj.getInt("errcode");
					// errcode 0 with status 1 opens the academy home and caches 1; another status
					// opens the opening page. A non-zero errcode or bad JSON opens the home page,
					// and errcode 0 without a data object does nothing.
					if (errcode == 0) {
						if (obj.has("data") && obj.get("data") instanceof JSONObject) {
							int status = obj.getJSONObject("data").getInt("status");
							if (status ==1 ) {
								gotoQyxy(status);
								PrefsUtil.putInt2(GroupHomePageActivity.this, "qyxy_access_status_" + getUser_2().getId(), 1);
							} else {
								gotoQyxy(0);
							}
						}
					} else {
						gotoQyxy(1);
					}
				} catch (JSONException e) {
					gotoQyxy(1);
				}
				break;

			case 413:
				try {
					JSONObject obj = new JSONObject(resultstr);
					int errcode = obj.getInt("errcode");
					if(errcode == 0){
						if(obj.has("data") && obj.get("data") instanceof JSONObject){
							if(obj.getJSONObject("data").getInt("status") == 1){
								showIcon();
							}
						}
					}
				} catch (JSONException e) {
				}
				break;
			case 421:
				// Buttons are enabled again before parsing, so a parse failure does not leave them
				// disabled.
				signbtn.setClickable(true);
				kaoqinlay.setClickable(true);
				parseAttendanceNumberData(resultstr, request);
				break;
			case 423:
				kaoqinjllay.setClickable(true);
				parseAttendanceStatisticsStatus(resultstr);
				break;
			case 497:
				try {
					JSONObject obj = new JSONObject(resultstr);
					if (obj.getInt("errcode") == 0) {
						if (!obj.isNull("data")) {
							JSONObject data = obj.getJSONObject("data");
							// A missing "consent" counts as "0". The preference mirrors the
							// answer, and a consent of "1" opens the disk while anything else
							// opens the agreement page.
							String consent = !data.isNull("consent") ? data.getString("consent") : "0";
							Intent diskIntent;
							// 已同意协议进入盯盘，否则先进入协议页
							if ("1".equals(consent)) {
								PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "1");
								diskIntent = new Intent(this, DingCloudDiskDetailsActivity.class);
							} else {
								PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
								diskIntent = new Intent(this, DingCloudDiskProtocolActivity.class);
							}
							diskIntent.putExtra("capacity", 0);
							diskIntent.putExtra("used", 0);
							diskIntent.putExtra("expiration", "");
							diskIntent.putExtra("end_data", "");
							// Teams and companies use their own id and name; departments use the
							// company's company id and name. Only plain teams get disk type "2".
							if (type == TYPE_GROUP || type == TYPE_COMPANY) {
								diskIntent.putExtra("diskId", groupinfo.getGroup_id());
								diskIntent.putExtra("diskName", groupinfo.getNickname() + "盯盘");
							} else if (type == TYPE_DEPARTMENT) {
								diskIntent.putExtra("diskId", companyinfo.getCompany_id());
								diskIntent.putExtra("diskName", companyinfo.getNickname() + "盯盘");
							}
							diskIntent.putExtra("folderId", "0");
							if (BaseUtil.isManager(role)) {
								diskIntent.putExtra("adminFlag", "1");
							} else {
								diskIntent.putExtra("adminFlag", "0");
							}
							if (type == TYPE_GROUP) {
								diskIntent.putExtra("diskType", "2");
							} else {
								diskIntent.putExtra("diskType", "1");
							}
							diskIntent.putExtra("isMineDisk", false);
							startActivity(diskIntent);
						}
					} else {
						// A non-zero errcode resets the agreement preference and shows the server
						// message or a default text.
						PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
						ToastUtil.showLongToast(this, !obj.isNull("msg") ? obj.getString("msg") : "确认身份失败，请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	private void showIcon() {
		// Shows the verified-company icon at the right of the header name.
		BaseUtil.setTextViewRightDrawable(mContext,groupname,R.drawable.ico_company);
	}

	private void checkAvatarUp() {
		// 团队没有头像或头像更新时间变化时，重新生成头像
		if (groupinfo == null || type !=0 || userList == null || userList.size() ==0) {
			return;
		}
		// No avatar at all means composing one.
		if (isNull(groupinfo.getgroup_avatar())) {
			createGroupAvatarImg();
		} else if (groupinfo.getAvatar_updated_at()!=null){
			String avatar_url = PrefsUtil.getString2(mappContext, "group_avatar_path_"+ groupinfo.getGroup_id());
			String avatar_time = "";
			// A new URL only refreshes the cached URL and time. The same URL with a different
			// update time, e.g. cached "t1" and server "t2", composes again.
			if (!groupinfo.getgroup_avatar().equals(avatar_url)) {
				// 更新缓存
				PrefsUtil.putString2(mappContext, "group_avatar_path_"+ groupinfo.getGroup_id(), groupinfo.getgroup_avatar());
				PrefsUtil.putString2(mappContext, "group_avatar_time_"+ groupinfo.getGroup_id(), groupinfo.getAvatar_updated_at());
			} else {
				avatar_time = PrefsUtil.getString2(mappContext, "group_avatar_time_"+ groupinfo.getGroup_id());
				if (!groupinfo.getAvatar_updated_at().equals(avatar_time)) {
					createGroupAvatarImg();
				}
			}
		}

	}

	private void createGroupAvatarImg(){
		// 生成完成后上传
		avatarUserCount = 0;
		groupAvatarImage.setImagesData(userList);
	}

	/**
	 * Cell renderer for the composed avatar, set in setListener.
	 */
	private NineGridImageViewAdapter<SimpleUser> mAvatarAdapter;

	// 按用户号码末位选头像背景色
	private int getBgColor(SimpleUser user) {
		// The last character of the user code, else the mobile, else the client id, picks
		// bg_oval_color_<n>: a code ending in "7" gives colour 7. A non-digit gives -1, clamped to
		// 0, and a missing field keeps bg_oval_color_0.
		String code = user.getusercode();
		if (isNull(code)) {
			code = user.getmobile();
		}
		if (isNull(code)) {
			code = user.getClient_id();
		}
		int colorIndex = Math.max(0, Character.digit(code.charAt(code.length() - 1), 10));
		int colorResId = R.color.bg_oval_color_0;
		try {
			colorResId = Integer.parseInt(R.color.class.getDeclaredField("bg_oval_color_" + colorIndex).get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorResId;
	}

	private void getAttendanceIndexSchedule() {
		// Request 386 asks whether the team has an attendance schedule, using the signed
		// attendance parameters.
		String httpurl = addWebSignService("statistics/team/hasSchedule");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), "statistics/team/hasSchedule");
		params.put("team_id", groupidstr);
		getDataFromServer(new NetRequest(386, httpurl, params) {
			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<AttendanceInfo>(response) {
					@Override
					public AttendanceInfo parse(JSONObject response) throws WrappedException {
						return new AttendanceInfo(response);
					}
				};
			}
		});
	}

	private void showQiandaoTraceTips() {
		// Shown once for existing users; the flag is saved before showing, so the hint never
		// returns even if not tapped.
		if (!getUser_2().isNewUser() && !PrefsUtil.getBoolean2(this, "guide_old_trace_value_grouphome")) {
			PrefsUtil.putBoolean2(this, "guide_old_trace_value_grouphome", true);
			findViewById(R.id.tips_history_trace).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_history_trace).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideTranceTips();
				}
			});
		}
	}

	private void hideTranceTips() {
		// Hides the history trace hint if it is showing.
		if (findViewById(R.id.tips_history_trace).getVisibility() == View.VISIBLE) {
			findViewById(R.id.tips_history_trace).setVisibility(View.GONE);
		}
	}

	// 查询是否已开通圈子学院
	private void getQyxy_Access_Status() {
		// Signs with the MD5 of a pipe-joined string of the key, path, Unix time in seconds and
		// version; the same time and version go along as parameters.
		long timestamp = System.currentTimeMillis() / 1000L;
		String signstr = "YOUR_SIGN_KEY|service/v1/accessStatus|" + timestamp + "|v1";
		String sign = new MD5().getMD5Str(signstr);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sign", sign);
		params.put("timestamp", String.valueOf(timestamp));
		params.put("version", "v1");
		params.put("user_id", getUser_2().getId());
		params.put("option", "0");
		getDataFromServer(new NetRequest(411, "http://company.college.workspace.example/m/service/v1/accessStatus", params) {
			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {
					@Override
					public BaseResult parse(JSONObject response) throws WrappedException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	// 1 进入圈子学院首页，其他进入开通页
	private void gotoQyxy(int status) {
		// Both cases open the same web activity with a different page path.
		if (status == 1) {
			Intent intent = new Intent(this, QyxyWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html"));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, QyxyWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("newfirst/newfirst.html"));
			startActivity(intent);
		}
	}

	// 查询团队的考勤规则数量
	private void getAttendanceSignNumber() {
		// Request 421 with the signed attendance parameters; its button stays disabled until
		// callBackForServerData handles the reply.
		String httpurl = addWebSignService("settings/schedule/number");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), "settings/schedule/number");
		params.put("user_id", getUser_2().getId());
		params.put("team_id", groupidstr);
		getDataFromServer(new NetRequest(421, httpurl, params) {
			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {
					@Override
					public BaseResult parse(JSONObject response) throws WrappedException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	// 没有考勤规则时进入类型选择，否则进入考勤管理
	private void parseAttendanceNumberData(String resultstr, NetRequest request) {
		try {
			JSONObject obj = new JSONObject(resultstr);
			// The quick-apps panel is closed first. A zero count opens type selection, any other
			// count opens management, and a missing "number" does nothing.
			if (obj.getInt("errcode") == 0) {
				if (obj.has("data") && obj.get("data") instanceof JSONObject) {
					JSONObject data = obj.getJSONObject("data");
					if (data.has("number")) {
						int number = data.getInt("number");
						checkAppLayout();
						if (number == 0) {
							startActivity(new Intent(this, AttendanceTypeChooseActivity.class).putExtra("groupid", groupidstr));
						} else {
							Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
							intent.putExtra("has_bottom_line", false);
							intent.putExtra("sign_type", 12);
							intent.putExtra("entrance", "3");
							intent.putExtra("team_id", groupidstr);
							startActivity(intent);
						}
					}
				}
			} else {
				// A non-zero errcode shows "errmsg" or a default failure text.
				ToastUtil.showLongToast(this, obj.has("errmsg") ? obj.getString("errmsg") : "请求失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getAttendanceSignStatisticsStatus() {
		// Request 423; the reply picks personal or team statistics.
		String httpurl = addWebSignService("statistics/statistics/verifyStatus");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(), "statistics/statistics/verifyStatus");
		params.put("user_id", getUser_2().getId());
		params.put("tid", groupidstr);
		getDataFromServer(new NetRequest(423, httpurl, params) {
			@Override
			public Object parse(JSONObject response) throws WrappedException {
				return new MResult<BaseResult>(response) {
					@Override
					public BaseResult parse(JSONObject response) throws WrappedException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	// status 为4时只看自己的统计，否则看团队统计
	private void parseAttendanceStatisticsStatus(String resultstr) {
		try {
			JSONObject obj = new JSONObject(resultstr);
			if (obj.getInt("errcode") == 0) {
				if (obj.has("data") && obj.get("data") instanceof JSONObject) {
					JSONObject data = obj.getJSONObject("data");
					if (data.has("status")) {
						int status = data.getInt("status");
						// Status 4 opens mode 2 with the user's own id as an int; other statuses
						// open team mode 0 with user id 0. Both modes pass the status through.
						if (status == 4) {
							AttendanceSignStatisticsActivity.startAction(mContext, 2, Integer.parseInt(getUser_2().getId()),
									Integer.parseInt(groupinfo.getGroup_id()), 0, getUser_2().getNickname(), 0, status,
									getUser_2().getAvatar());
						} else {
							AttendanceSignStatisticsActivity.startAction(mContext, 0, 0,
									Integer.parseInt(groupinfo.getGroup_id()), 0, getUser_2().getNickname(), 0, status,
									getUser_2().getAvatar());
						}
					}
				}
			} else {
				// A non-zero errcode shows the "data" field as the message, or a default text.
				ToastUtil.showLongToast(this, obj.has("data") ? obj.getString("data") : "请求失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
