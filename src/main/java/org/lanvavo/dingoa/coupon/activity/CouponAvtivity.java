/*
 * Shows the coupons the user can claim and lets them claim or use one. getData asks the
 * vouchers_list service for every coupon (request 480), and the success callback copies them into
 * mList, the list the adapter displays. Tapping a coupon with has_get 0 sends a get_vouchers claim
 * (request 481), and both claim callbacks reload the list. Tapping one with has_get 1 either opens
 * the matching school, topic or course page (from 0) or closes this screen (from 1). Both kinds of
 * request return through the same callbacks, so the request id decides how each response is
 * handled.
 */
package org.lanvavo.dingoa.coupon.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.SchoolWebActivity;
import org.lanvavo.dingoa.coupon.adapter.AllCouponAdapter;
import org.lanvavo.dingoa.coupon.entity.Conpon_All;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 优惠券领取界面
 */

public class CouponAvtivity extends BaseActivity implements View.OnClickListener {
	private org.lanvavo.dingoa.coupon.adapter.AllCouponAdapter myCouponAdapter;
	/**
	 * The adapter is built on this same list instance, so refreshes change its contents in place
	 * instead of replacing it.
	 */
	private java.util.List<Conpon_All.ListBean> mList = new java.util.ArrayList<>();
	private String keyid;
	private String ketType;
	/**
	 * Defaults to 0 when the intent has no "from" extra; 1 adds the keyid filter to the request
	 * and makes tapping a claimed coupon close the screen.
	 */
	private int from;
	private android.widget.ImageButton mButtonTitleLeft;
	private android.widget.ImageView mTitleBottomLine;
	private android.widget.FrameLayout mTitle;
	private android.widget.TextView mTextTitle;
	private android.widget.ImageView mIvRight;
	private android.widget.TextView mTvTitleRight;
	private android.support.v7.widget.RecyclerView mRvCoupon;
	private android.widget.Button mButtonTitleRight;
	private android.view.View layout_empty;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon);
		super.onCreate(savedInstanceState);

		// getData reads from, which only getExras sets.
		getData();
	}

	private void getData() {
		String requrl = addSysWebService("system_service.php?action=vouchers_list");
		HashMap<String, String> map = new HashMap<>();
		map.put("token", getToken());
		if (from == 1) {
			map.put("keyid", keyid);
			map.put("kettype", ketType);
		}
		// Integer.MAX_VALUE becomes the string "2147483647", which asks for every coupon in one
		// page; no further pages are ever requested.
		map.put("page_size", Integer.MAX_VALUE + "");
		// Id 480 marks this as the list request in the shared callbacks; each item of the response
		// is built by Conpon_All.objectFromData from the raw JSON.
		NetRequest req = new NetRequest(480, requrl, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<Conpon_All>(json) {
					@Override
					public Conpon_All parse(JSONObject json) throws WrappedException {
						return Conpon_All.objectFromData(json.toString());
					}
				};
			}
		};
		getDataFromServer(req);
	}

	/**
	 * 请求成功后回调
	 *
	 * @param req
	 * @param result
	 */
	@Override
	public void callBackForServerSucess(NetRequest req, BaseResult result) {
		if (req.getId() == 480) {
			MResult<Conpon_All> ret = (MResult<Conpon_All>) result;
			// Only the first object's list is shown, and if the response has no objects at all,
			// the list and empty views stay as they were.
			if (ret.getObjects().size() > 0) {
				if (ret.getObjects().get(0).getList().size() > 0) {
					mRvCoupon.setVisibility(View.VISIBLE);
					layout_empty.setVisibility(View.GONE);
					// Clearing and refilling keeps the adapter's reference valid before it is told
					// to redraw.
					mList.clear();
					mList.addAll(ret.getObjects().get(0).getList());
					myCouponAdapter.notifyDataSetChanged();
				} else {
					mRvCoupon.setVisibility(View.GONE);
					layout_empty.setVisibility(View.VISIBLE);
				}
			}
		} else if (req.getId() == 481) {
			// Status 1 shows the server's message and any other status shows the fixed success
			// toast; either way the list is reloaded so the rows' has_get values are current.
			if (result.getStatus() == 1) {
				ToastUtil.showLongToast(mContext, result.getMsg());
				getData();
			} else {
				ToastUtil.showLongToast(mContext, "领取成功!");
				getData();
			}
		}
	}

	/**
	 * 请求失败后回调
	 *
	 * @param req
	 * @param result
	 */
	@Override
	public void callBackForServerFailed(NetRequest req, BaseResult result) {
		// Only failed claims are reported; a failed list request (480) leaves the screen
		// unchanged.
		if (req.getId() == 481) {
			ToastUtil.showLongToast(mContext, result.getMsg());
			getData();
		}
	}

	/**
	 * 声明一个返回键处理函数
	 * true 已处理,
	 * false 未处理
	 */
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findView() {
		layout_empty = findViewById(R.id.layout_empty);
		mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
		mButtonTitleLeft.setOnClickListener(this);
		mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
		mButtonTitleRight.setOnClickListener(this);
		mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitle.setText("优惠券");
		mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
		mTitle = (FrameLayout) findViewById(R.id.title);
		mRvCoupon = (RecyclerView) findViewById(R.id.rv_coupon);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvCoupon.setLayoutManager(layoutManager);
		// The adapter must exist before setListener runs, because setListener registers the coupon
		// click handler on it.
		myCouponAdapter = new AllCouponAdapter(mList);
		mRvCoupon.setAdapter(myCouponAdapter);
	}

	/**
	 * 获取一些额外的数据
	 */
	@Override
	protected void getExras() {
		keyid = getIntent().getStringExtra("keyid");
		ketType = getIntent().getStringExtra("keytype");
		from = getIntent().getIntExtra("from", 0);
	}

	/**
	 * 为控件设置监听
	 */
	@Override
	protected void setListener() {
		myCouponAdapter.setGetCouponListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag carries the row's bean; has_get 0 sends a claim, 1 acts
				// on the coupon, and any other value does nothing.
				final Conpon_All.ListBean data = (Conpon_All.ListBean) v.getTag();
				if (data.getHas_get() == 1) {
					if (from == 0) {
						// Only keytypes "0", "1" and "3" lead anywhere; any other keytype makes
						// the tap do nothing.
						if ("0".equals(data.getKeytype())) {//学校
							startActivity(new Intent(mContext, FirstPageActivity.class).putExtra
									("toCollege", true));
						} else if ("1".equals(data.getKeytype())) {//专题
							BaseUtil.setUmengEvent(mContext, "700_daxue_kechengzhuantixiangqing");
							Intent intent = new Intent(mappContext, SchoolWebActivity.class);
							intent.putExtra("weburl",
									H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid="
											+ data.getKeyid()));
							startActivity(intent);
						} else if ("3".equals(data.getKeytype())) {//课备
							Intent intent = new Intent(mappContext, CourseTypeListActivity.class);
							// An empty keyid selects position 0; otherwise it is parsed as an
							// integer, so "5" gives 5, and a non-numeric keyid throws
							// NumberFormatException.
							intent.putExtra("selectedPos", TextUtils.isEmpty(data.getKeyid()) ? 0
									: Integer.valueOf(data.getKeyid()));
							startActivity(intent);
						}
					} else if (from == 1) {
						// With from 1 the screen simply closes and returns to whichever screen
						// opened it.
						finish();
					}
				} else if (data.getHas_get() == 0) {
					getCoupon(data);
				}
			}
		});
	}

	private void getCoupon(Conpon_All.ListBean data) {
		String requrl = addSysWebService("system_service.php?action=get_vouchers");
		HashMap<String, String> map = new HashMap<>();
		map.put("token", getToken());
		// The coupon's own id is the only coupon field sent with the claim.
		map.put("vid", data.getId());
		// Id 481 routes the reply to the claim branches of both callbacks; the reply is read only
		// as a plain BaseResult with a status and message.
		NetRequest req = new NetRequest(481, requrl, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new BaseResult(json);
			}
		};
		getDataFromServer(req);
	}

	/**
	 * 设置请求前界面
	 *
	 * @param req
	 */
	@Override
	protected void callBeforeDataBack(NetRequest req) {

	}

	/**
	 * 设置请求后界面
	 *
	 * @param req
	 */
	@Override
	protected void callAfterDataBack(NetRequest req) {

	}

	/**
	 * 处理xml布局中控件点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only the left title button is handled; clicks on the right title button, though it is
		// registered here, fall through without effect.
		switch (v.getId()) {
			case R.id.button_title_left: {
				finish();
				break;
			}
		}
	}
}
