/*
 * Shows the user's own coupons and either opens the content a coupon belongs to or hands the
 * chosen coupon back to the calling screen. Each onResume asks the user_vouchers_list service for
 * every coupon (request 479), optionally filtered by keyid and keytype, and the success callback
 * copies them into mList, the list the adapter displays. The "from" extra selects the mode. With
 * 0, tapping a coupon opens its school, topic or course page. With 1, tapping a coupon returns its
 * id and money through setResult, and the "不使用" title button returns empty values instead. A text
 * button opens CouponAvtivity with the same filter and mode.
 */
package org.lanvavo.dingoa.coupon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import org.lanvavo.dingoa.coupon.adapter.MyCouponAdapter;
import org.lanvavo.dingoa.coupon.entity.Coupon;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 我的优惠券界面
 */

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {
	private org.lanvavo.dingoa.coupon.adapter.MyCouponAdapter myCouponAdapter;
	/**
	 * The adapter is built on this same list instance, so refreshes clear and refill it rather
	 * than replacing it.
	 */
	private java.util.List<Coupon.ListBean> mList = new java.util.ArrayList<>();
	private String keyid;
	private String ketType;
	/**
	 * Defaults to 0 when the intent has no "from" extra; it is read both when the title bar is set
	 * up and on every coupon tap.
	 */
	private int from;
	private android.widget.ImageButton mButtonTitleLeft;
	private android.widget.ImageView mTitleBottomLine;
	private android.widget.FrameLayout mTitle;
	private android.widget.TextView mTextTitle;
	private android.widget.ImageView mIvRight;
	private android.widget.TextView mTvTitleRight;
	private android.support.v7.widget.RecyclerView mRvMycoupon;
	private android.widget.Button mButtonTitleRight;
	private TextView mIvGetcoupon;
	private android.view.View layout_empty;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycoupo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means that coupons claimed in CouponAvtivity appear as soon as
		// the user comes back here.
		getData(keyid, ketType);
	}

	/**
	 * @param keyid  id值
	 * @param ketype 大学，专题等值ID 课备类型
	 */
	private void getData(String keyid, String ketype) {
		String requrl = addSysWebService("system_service.php?action=user_vouchers_list");
		HashMap<String, String> map = new HashMap<>();
		// The filter is sent only when both values are non-empty; if only one is present, neither
		// is sent and all coupons are listed.
		if (!TextUtils.isEmpty(keyid) && !TextUtils.isEmpty(ketype)) {
			map.put("keytype", ketype);
			map.put("keyid", keyid);
		}
		map.put("token", getToken());
		// "2147483647" as the page size asks for every coupon in one page, so no paging is done.
		map.put("page_size", Integer.MAX_VALUE + "");
		// Id 479 is the only id the success callback handles; failures of this request are
		// ignored.
		NetRequest req = new NetRequest(479, requrl, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<Coupon>(json) {
					@Override
					public Coupon parse(JSONObject json) throws WrappedException {
						return Coupon.objectFromData(json.toString());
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
		if (req.getId() == 479) {
			MResult<Coupon> ret = (MResult<Coupon>) result;
			// Only the first object's list is shown; an empty object list leaves the list and
			// empty views untouched.
			if (ret.getObjects().size() > 0) {
				if (ret.getObjects().get(0).getList().size() > 0) {
					layout_empty.setVisibility(View.GONE);
					mRvMycoupon.setVisibility(View.VISIBLE);
					mList.clear();
					mList.addAll(ret.getObjects().get(0).getList());
					myCouponAdapter.notifyDataSetChanged();
				} else {
					layout_empty.setVisibility(View.VISIBLE);
					mRvMycoupon.setVisibility(View.GONE);
				}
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
		// This check sees from only as it stands when findView runs, so getExras must have filled
		// it by then for the "不使用" button to appear; with from 0 the button's default layout state
		// is left as is.
		if (from == 1) {
			mButtonTitleRight.setVisibility(View.VISIBLE);
			mButtonTitleRight.setText("不使用");
			mButtonTitleRight.setTextColor(Color.parseColor("#999999"));
			mButtonTitleRight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		// A View keeps one click listener, so the listener set in setListener replaces this one if
		// it runs later.
		mButtonTitleRight.setOnClickListener(this);
		mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mIvRight = (ImageView) findViewById(R.id.iv_right);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
		mTitle = (FrameLayout) findViewById(R.id.title);
		mRvMycoupon = (RecyclerView) findViewById(R.id.rv_mycoupon);
		mIvGetcoupon = (TextView) findViewById(R.id.tv_getcoupon);
		mTextTitle.setText("我的优惠券");
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvMycoupon.setLayoutManager(layoutManager);
		myCouponAdapter = new MyCouponAdapter(mList);
		mRvMycoupon.setAdapter(myCouponAdapter);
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
		mIvGetcoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing the same keytype, keyid and from makes CouponAvtivity filter the same
				// way and, with from 1, close after a claimed coupon is tapped, which lands back
				// here for a fresh load.
				Intent intent = new Intent(MyCouponActivity.this, CouponAvtivity.class);
				intent.putExtra("keytype", ketType);
				intent.putExtra("keyid", keyid);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		});
		myCouponAdapter.setGetCouponListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked row's tag carries its bean; only from values 0 and 1 lead to any
				// action.
				final Coupon.ListBean data = (Coupon.ListBean) v.getTag();
				if (from == 0) {
					if ("0".equals(data.getKeytype())) {//学校
						startActivity(new Intent(MyCouponActivity.this, FirstPageActivity.class)
								.putExtra("toCollege", true));
					} else if ("1".equals(data.getKeytype())) {//专题
						BaseUtil.setUmengEvent(MyCouponActivity.this, "700_daxue_kechengzhuantixiangqing");
						Intent intent = new Intent(mappContext, SchoolWebActivity.class);
						intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("ztjj/ztjj.html?sid="
								+ data.getKeyid()));
						startActivity(intent);
					} else if ("3".equals(data.getKeytype())) {//课备
						Intent intent = new Intent(mappContext, CourseTypeListActivity.class);
						// An empty keyid selects position 0, otherwise it is parsed, so "3" gives
						// 3; a non-numeric keyid throws NumberFormatException.
						intent.putExtra("selectedPos", TextUtils.isEmpty(data.getKeyid()) ? 0 :
								Integer.valueOf(data.getKeyid()));
						startActivity(intent);
					}
				} else if (from == 1) {
					// With from 1 the caller receives the coupon's id and money under
					// RESULTCODE_COUPONUSE, and this screen closes.
					Intent intent = new Intent();
					intent.putExtra("id", data.getId());
					intent.putExtra("money", data.getMoney());
					setResult(SchoolWebActivity.RESULTCODE_COUPONUSE, intent);
					finish();
				}
			}
		});
		// Empty id and money under the same result code tell the caller that no coupon is used;
		// this handler answers even when from is 0 and the button keeps its layout settings.
		mButtonTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", "");
				intent.putExtra("money", "");
				setResult(SchoolWebActivity.RESULTCODE_COUPONUSE, intent);
				finish();
			}
		});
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
		// Only the left title button is handled here; the right title button gets its behaviour
		// from setListener.
		switch (v.getId()) {
			case R.id.button_title_left: {
				finish();
				break;
			}
		}
	}
}
