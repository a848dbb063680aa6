/*
 * Shows the menu of approval types. Each type row opens SendApproveNewActivity with a numeric
 * approve_type and a title, forwarding the entry, group, chat and user extras this page was
 * started with. When started with a group whose type is not 1, request 498 fetches the group's
 * purchase status, which decides whether the create or the see automated-approval link is shown.
 * Both links open CommonWebActivity on a web page for the group. A local close broadcast finishes
 * the page.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.ApprovalBuyStatus;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class ApproveTypeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back, right;
	private TextView title;
	/**
	 * One clickable row per approval type. onClick maps each row to a type code and title.
	 */
	private View qingjia_lay, jiaban_lay, gongchu_lay, chuchai_lay, baoxiao_lay, caigou_lay, qingkuan_lay, normal_lay;
    private TextView mCreateAutomatedApprovalTv;
    private TextView mSeeAutomatedApprovalTv;
	private String entry;
	private SimpleUser user;
	private int chat_type;
	private String chat_targetId;
	/**
	 * Launch source, defaulting to 3 when the extra is missing. Any other value makes
	 * gotoSendapprove forward the group extras.
	 */
	private int from;
	private boolean fromgroup = false;
	private Group groupinfo;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private GroupListDBClient mGroupClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_approvetype);
		super.onCreate(savedInstanceState);

		// A "closelastpage" broadcast finishes this page. The receiver is unregistered in
		// onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingoa.closelastpage");// 对本地广播过滤
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// 注册本地广播监听器
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		mGroupClient = GroupListDBClient.get(mappContext);
	}
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingoa.closelastpage".equals(action)) {
			finish();
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both are checked for null before unregistering the receiver.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}
	
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		qingjia_lay = findViewById(R.id.qingjia_lay);
		jiaban_lay = findViewById(R.id.jiaban_lay);
		gongchu_lay = findViewById(R.id.gongchu_lay);
		chuchai_lay = findViewById(R.id.chuchai_lay);
		baoxiao_lay = findViewById(R.id.baoxiao_lay);
		caigou_lay = findViewById(R.id.caigou_lay);
		qingkuan_lay = findViewById(R.id.qingkuan_lay);
		normal_lay = findViewById(R.id.normal_lay);

        mCreateAutomatedApprovalTv = (TextView) findViewById(R.id.create_automated_approval_tv);
        mSeeAutomatedApprovalTv = (TextView) findViewById(R.id.see_automated_approval_tv);
        // The status request is sent only for a group whose type is not 1. Otherwise the two
        // automation links keep whatever visibility the layout gives them.
        if (groupinfo != null && groupinfo.getGroup_type() != 1) {
            getApprovalBuyStatus();
        }
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		user = (SimpleUser) mIntent.getParcelableExtra("user");
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		from = mIntent.getIntExtra("from", 3);
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.ico_approve_type_ask);
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("审批类型");
		qingjia_lay.setOnClickListener(this);
		jiaban_lay.setOnClickListener(this);
		gongchu_lay.setOnClickListener(this);
		chuchai_lay.setOnClickListener(this);
		baoxiao_lay.setOnClickListener(this);
		caigou_lay.setOnClickListener(this);
		qingkuan_lay.setOnClickListener(this);
		normal_lay.setOnClickListener(this);

        mCreateAutomatedApprovalTv.setOnClickListener(this);
        mSeeAutomatedApprovalTv.setOnClickListener(this);
	}

    /**
     * Request 498 sends the token, the group id and the current user's id. It needs a non-null
     * groupinfo, which findView checks first.
     */
    private void getApprovalBuyStatus() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getToken());
        params.put("workgroup_id", groupinfo.getGroup_id());
        params.put("uid", getUser_2().getId());

        NetRequest request = new NetRequest(498
                , "https://dd.oaservice.example/webservice.php?m=Webservice&c=Approve&a=getBuyStatus", params) {

            @Override
            public Object parse(JSONObject jsonObject) throws WrappedException {
                MResult<ApprovalBuyStatus> result = new MResult<ApprovalBuyStatus>(jsonObject) {
                    @Override
                    public ApprovalBuyStatus parse(JSONObject jsonObject)
                            throws WrappedException {
                        ApprovalBuyStatus approve = new ApprovalBuyStatus(jsonObject);
                        return approve;
                    }
                };
                return result;
            }
        };
        getDataFromServer(request);
    }

	@Override
	public void callBackForServerSucess(NetRequest req, BaseResult result) {
		switch (req.getId()) {
            case 498:
                ArrayList<ApprovalBuyStatus> backlist = (ArrayList<ApprovalBuyStatus>) ((MResult<ApprovalBuyStatus>) result).getObjects();
                // Only the first returned status is read. A status of 1 shows the see-history link
                // and hides the create link, and any other value does the reverse.
                ApprovalBuyStatus status = backlist.get(0);
                mCreateAutomatedApprovalTv.setVisibility(status.status == 1 ? View.GONE : View.VISIBLE);
                mSeeAutomatedApprovalTv.setVisibility(status.status == 1 ? View.VISIBLE : View.GONE);
                break;
        }
	}

	@Override
	public void callBackForServerFailed(NetRequest req, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(NetRequest req) {

	}

	@Override
	protected void callAfterDataBack(NetRequest req) {

	}

	@Override
	public void onClick(View v) {
		// Type rows pass fixed codes: leave 1, reimbursement 2, business outing 3, purchase 4,
		// business trip 5, overtime 6, payment request 7, and general approval 0.
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				// The title-bar help button opens ShowTipActivity with type 1.
				Intent intent = new Intent(this, ShowTipActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.qingjia_lay:
				gotoSendapprove(1, "请假");
				break;
			case R.id.jiaban_lay:
				gotoSendapprove(6, "加班");
				break;
			case R.id.gongchu_lay:
				gotoSendapprove(3, "公出");
				break;
			case R.id.chuchai_lay:
				gotoSendapprove(5, "出差");
				break;
			case R.id.baoxiao_lay:
				gotoSendapprove(2, "报销");
				break;
			case R.id.caigou_lay:
				gotoSendapprove(4, "采购");
				break;
			case R.id.qingkuan_lay:
				gotoSendapprove(7, "请款");
				break;
			case R.id.normal_lay:
				gotoSendapprove(0, "通用审批");
				break;
            // These two links become visible only in the 498 callback, which is requested only
            // with a non-null groupinfo, so the group id is available here.
            case R.id.create_automated_approval_tv:
                Intent autoApprovalIntent = new Intent(mContext, CommonWebActivity.class);
                autoApprovalIntent.putExtra("weburl", "https://web.oaservice.example/approval/v8/auto/automaticdeal.html?fromtype=1&group_id=" + groupinfo.getGroup_id());
                autoApprovalIntent.putExtra("group_id", groupinfo.getGroup_id());
                startActivity(autoApprovalIntent);
                break;
            case R.id.see_automated_approval_tv:
                Intent autoApprovalHistroyIntent = new Intent(mContext, CommonWebActivity.class);
                // The history page URL is built from the group id and the current user id; unlike
                // the create link, no group_id extra is added.
                autoApprovalHistroyIntent.putExtra("weburl", String.format("https://web.oaservice.example/approval/v8/auto/autoHistory.html?teamid=%s&uid=%s", groupinfo.getGroup_id(), getUser_2().getId()));
                startActivity(autoApprovalHistroyIntent);
                break;
			default:
				break;
		}
	}

	/**
	 * With a group, it first checks that the local group table still holds this group for the
	 * current user. If not, it shows a toast naming the group and stops without opening the form.
	 */
	private void gotoSendapprove(int type, String titlestr) {
		if (groupinfo != null) {
			Group localgroup = mGroupClient.select(groupinfo.getGroup_id(), getUser_2().getId());
			if (localgroup == null) {
				ToastUtil.showLongToast(mContext, "你已不在" + groupinfo.getNickname());
				return;
			}
		}
		
		Intent sendintent = new Intent(this, SendApproveNewActivity.class);
		sendintent.putExtra("approve_type", type);
		sendintent.putExtra("title", titlestr);
		// contentstr is copied from this page's own launch intent unchanged, even when it is
		// absent.
		sendintent.putExtra("contentstr", getIntent().getStringExtra("contentstr"));
		if (entry != null) {
			sendintent.putExtra("entry", entry);
		}
		// When fromgroup is set or from is not 3, the group extras are forwarded, so groupinfo
		// must be non-null on that path.
		if (fromgroup || from != 3) {
			sendintent.putExtra("fromgroup", fromgroup);
			sendintent.putExtra("groupinfo", groupinfo);
			sendintent.putExtra("workgroup_id", groupinfo.getGroup_id());
			sendintent.putExtra("workgroup_name", groupinfo.getNickname());

		}
		// Chat details are forwarded only when chat_type is positive; 0 is the default when the
		// extra is missing.
		if (chat_type > 0) {
			sendintent.putExtra("chat_type", chat_type);
			sendintent.putExtra("chat_targetId", chat_targetId);
		}
		if (user != null) {
			sendintent.putExtra("user", user);
		}
		// groupinfo is put again on every path, so the form receives a null group when none was
		// given.
		sendintent.putExtra("groupinfo", groupinfo);
		startActivity(sendintent);
	}

}
