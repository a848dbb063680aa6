/*
 * Shows an info-stream or self-media article detail page in the inherited web view and connects it
 * to native UI. Static starters build the article URL from an info id and author id and add extras
 * such as source_type, channelId and push markers; onCreate parses the id back out of that URL.
 * Calls from the page arrive through otherMothdForH5 and drive the author header, the reply input
 * bar and person pages. Share listeners report each result to the page's pending completion
 * handler and log successful shares on the server. onResume and onPause bracket per-channel
 * reading time kept in preferences, and a right fling on the web view closes the page.
 */
package org.lanvavo.dingoa.infostream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingoa.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingoa.mediaaccount.entity.MediaContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingoa.util.CountInfoUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.view.DingAvatarView;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;
import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.LogUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 资讯流
 * 
 * 
 */

public class InfoStreamWebActivity extends CommonWebActivity implements OnGestureListener, OnTouchListener
{
	/**
	 * Set from the "frompush" extra that the push starters put; finish() then routes back to the
	 * home page instead of only closing.
	 */
	private boolean frompush;// 是否是通过消息推送触发的

	/**
	 * Read from the "fromPushBackground" extra; finish() uses it to open the home page when none
	 * is in the activity stack.
	 */
	private boolean fromPushBackground;// 是否后台

	/**
	 * The click is reported to the server only when this is non-empty.
	 */
	private String broadcast_id;// 消息推送广播id

	private Button careBtn;// 关注按钮
	/**
	 * Parsed from the URL in onCreate and later sent with share logs and with the empty-detail
	 * broadcast.
	 */
	private String infoid;
	/**
	 * Reading time is counted only when this extra is present, which only the channelId starter
	 * supplies.
	 */
	private String channelId;// 从哪个频道进来详情
	private DingAvatarView sourceImg;// 头像
	private TextView sourceName;// 名字
	private TextView sourceFans;// 粉丝
	private ImageView searchImg;// 搜索按钮
	private ImageView moreImg;// 更多按钮

	/**
	 * The push starters and the channel starter do not set it, so it can be null; shareToDd
	 * forwards it in the share payload.
	 */
	private String source_type;// 0表资讯流，1表自媒体

	private View container_layout;
	private ViewStub viewStub_input;

	private View input_bottom;
	private View view_bottom;
	private EditText et_sendmessage;
	private TextView btn_send;
	/**
	 * Start of the current reading span in milliseconds; 0 means no span is open, and addTime
	 * checks for that.
	 */
	private long startTime = 0l; // 初始时间

	/**
	 * Every touch on the web view is fed to this detector by onTouch, but only onFling acts on it.
	 */
	private GestureDetector detector = new GestureDetector(this);

	/**
	 * Pixel threshold scaled by screen density in setMinDistance.
	 */
	private int minDistance;

	private int minVelocity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout id and url are assigned before super.onCreate, so they are already in place
		// when the base class runs its setup.
		this.layoutResID = R.layout.infostream_web_activity;
		// Every starter in this class puts a weburl extra; startsWith below needs it to be
		// non-null.
		url = getIntent().getStringExtra("weburl");
		String surl = H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html") + "?id=";// h5链接
		// URLs from getUrlFormId match this prefix. URLs from getUrlFormId_Media are built on
		// another factory method, so they match only if both bases are equal.
		if (url.startsWith(surl))// 如果链接是资讯流的类型
		{
			// infoid is the text after the "?id=" prefix up to the first "&". For example, a url
			// ending "?id=42&author_id=7" gives the infoid "42".
			int id = surl.length();
			infoid = url.substring(id).split("&")[0];
		}
		else
		{
			// 如果链接不是资讯流的类型
			infoid = "111111111111111111111111111111111";
			// Any other link is replaced by the article URL for this fixed id with an empty author
			// id, so the incoming link is not loaded.
			url = getUrlFormId(infoid, "");
		}
		super.onCreate(savedInstanceState);

		container_layout = findViewById(R.id.container_layout);

		// This inflates viewStub_input, which findView assigns, so it is called only after
		// super.onCreate.
		init_bottom_view();

		channelId = getIntent().getStringExtra("channelId");
		// Replaces the listener used by the inherited share flow with one that also logs completed
		// shares on the server.
		initMplatformActionListener();

		frompush = getIntent().getBooleanExtra("frompush", false);

		fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);

		broadcast_id = getIntent().getStringExtra("broadcast_id");

		// Only the push starters pass broadcast_id, so only openings from a notification are
		// counted.
		if (!isNull(broadcast_id))
		{
			saveBdMsgClickNum();
		}

		/* 0: 资讯, 1: 自媒体 */
		source_type = getIntent().getStringExtra("source_type");
		
		// The detector sees every touch; onTouch returns false, so the web view still scrolls and
		// handles taps itself.
		webView.setOnTouchListener(this);
		// Computed once here; onFling recomputes the thresholds if minDistance is still zero.
		setMinDistance();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!isNull(channelId))
		{
			// Timing starts only for openings that carry a channel.
			startTime = System.currentTimeMillis();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Adds the span since onResume to today's total for this channel.
		addTime();
	}

	/**
	 * Opens an info-stream article with source_type "0", and media=1 or media=0 from isMedia. From
	 * an Activity it uses request code 1, so the caller can receive the
	 * PersonalMediaActivity.RESULTCODE_REFRESH result set by h5RefreshMediaData.
	 */
	public static void startActivity(Context context, String info_id, String user_id, boolean isMedia)
	{
		Intent it = new Intent(context, InfoStreamWebActivity.class);
		if (isMedia)
		{
			it.putExtra("weburl", getUrlFormId(info_id, user_id) + "&media=1");
		}
		else
		{
			it.putExtra("weburl", getUrlFormId(info_id, user_id) + "&media=0");
		}
		it.putExtra("source_type", "0");
		if (context instanceof Activity)
		{
			((Activity) context).startActivityForResult(it, 1);
		}
		else
		{
			context.startActivity(it);
		}

	}

	/**
	 * Same as the starter above, but builds the URL on the media base and marks source_type "1".
	 */
	public static void startMediaActivity(Context context, String info_id, String user_id, boolean isMedia)
	{
		Intent it = new Intent(context, InfoStreamWebActivity.class);
		if (isMedia)
		{
			it.putExtra("weburl", getUrlFormId_Media(info_id, user_id) + "&media=1");
		}
		else
		{
			it.putExtra("weburl", getUrlFormId_Media(info_id, user_id) + "&media=0");
		}
		it.putExtra("source_type", "1");
		if (context instanceof Activity)
		{
			((Activity) context).startActivityForResult(it, 1);
		}
		else
		{
			context.startActivity(it);
		}

	}

	/**
	 * Adds type=comment to the article URL, with media fixed at 1 and source_type "0".
	 */
	public static void startActivityForComment(Context context, String info_id, String user_id)
	{
		Intent it = new Intent(context, InfoStreamWebActivity.class);
		it.putExtra("weburl", getUrlFormId(info_id, user_id) + "&type=comment&media=1");
		it.putExtra("source_type", "0");
		if (context instanceof Activity)
		{
			((Activity) context).startActivityForResult(it, 1);
		}
		else
		{
			context.startActivity(it);
		}
	}

	/**
	 * Media-base variant of the comment starter, with source_type "1".
	 */
	public static void startActivityForMediaComment(Context context, String info_id, String user_id)
	{
		Intent it = new Intent(context, InfoStreamWebActivity.class);
		it.putExtra("weburl", getUrlFormId_Media(info_id, user_id) + "&type=comment&media=1");
		it.putExtra("source_type", "1");
		if (context instanceof Activity)
		{
			((Activity) context).startActivityForResult(it, 1);
		}
		else
		{
			context.startActivity(it);
		}
	}

	/**
	 * 
	 * <p>
	 * 通过通知进入详情
	 */
	public static void startActivityFromPush(Context context, String info_id, String user_id, String broadcast_id)
	{
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId(info_id, user_id));
		intent.putExtra("frompush", true);
		intent.putExtra("broadcast_id", broadcast_id);
		// Needed because this starter accepts any Context rather than only an Activity. No
		// source_type is set, so it stays null.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 
	 * <p>
	 * 通过通知进入详情(自媒体)
	 */
	public static void startMediaActivityFromPush(Context context, String info_id, String user_id, String broadcast_id)
	{
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId_Media(info_id, user_id));
		intent.putExtra("frompush", true);
		intent.putExtra("broadcast_id", broadcast_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The only starter that passes channelId, which turns on reading-time counting. It adds no
	 * media parameter and no source_type.
	 */
	public static void startActivity(Context context, String info_id, String user_id, String channelId)
	{
		Intent it = new Intent(context, InfoStreamWebActivity.class);
		it.putExtra("weburl", getUrlFormId(info_id, user_id));
		it.putExtra("channelId", channelId);
		context.startActivity(it);
	}

	/**
	 * Builds base + "?id=" + info_id + "&author_id=" + user_id; for example id "42" and user "7"
	 * give "...articleDetail.html?id=42&author_id=7". An empty id leaves "id=" blank, and a null
	 * user_id is appended as the text "null".
	 */
	public static String getUrlFormId(String info_id, String user_id)
	{
		String surl = H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html") + "?id=";
		if (!TextUtils.isEmpty(info_id))
		{
			surl += info_id;
		}
		surl += "&author_id=" + user_id;
		return surl;
	}
	
	/**
	 * Same construction as getUrlFormId, but on the media base URL.
	 */
	public static String getUrlFormId_Media(String info_id, String user_id)
	{
		String surl = H5UrlFactory.getH5MediaHttpUrl("articleDetail/articleDetail.html") + "?id=";
		if (!TextUtils.isEmpty(info_id))
		{
			surl += info_id;
		}
		surl += "&author_id=" + user_id;
		return surl;
	}

	/**
	 * 
	 * <p>
	 * 统计点击数
	 */
	private void saveBdMsgClickNum()
	{
		// Request code 404 tags this click report; the server reply is wrapped as an MResult
		// holding a BaseResult.
		String url = addSysWebService("system_service.php?action=click_message_broadcast");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getUser_2().getToken());
		map.put("broadcast_id", broadcast_id);
		getDataFromServer(new NetRequest(404, url, map)
		{
			@Override
			public Object parse(JSONObject json) throws WrappedException
			{
				return new MResult<BaseResult>(json)
				{
					@Override
					public BaseResult parse(JSONObject json) throws WrappedException
					{
						return new BaseResult(json);
					}
				};
			}
		});
	}

	@Override
	public void finish()
	{
		// Push opening: if a home page is already in the stack, a local broadcast asks it to show
		// the recommended info and this page then closes normally. Otherwise a new home page is
		// started with toInfo set.
		if (frompush)
		{
			if (ActivityStack.getTopActivityOf(FirstPageActivity.class) != null)
			{
				Intent intent = new Intent("org.lanvavo.dingoa.school.h5goRecommendInfo");// 自定义一个Action
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				intent.putExtra("toInfo", true);
				startActivity(intent);
				super.finish();
				// The early return keeps super.finish from running a second time below.
				return;
			}
		}
		else if (fromPushBackground)
		{
			// A background push opening only restarts the home page when none exists; otherwise it
			// closes normally.
			if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null)
			{// 没有主页，跳转到主页
				startActivity(new Intent(mContext, FirstPageActivity.class));
				super.finish();
				return;
			}
		}
		super.finish();

	}

	@Override
	protected void findView()
	{
		super.findView();
		sourceImg = (DingAvatarView) findViewById(R.id.sourceimg);
		sourceName = (TextView) findViewById(R.id.sourcename);
		sourceFans = (TextView) findViewById(R.id.sourcefans);
		// The right2 slot holds search and the right1 slot holds more.
		searchImg = (ImageView) findViewById(R.id.button_title_right2);
		moreImg = (ImageView) findViewById(R.id.button_title_right1);
		careBtn = (Button) findViewById(R.id.carebtn);
		// The stub stays unexpanded here; init_bottom_view inflates it.
		viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);

	}

	@Override
	protected void setListener()
	{
		super.setListener();
		searchImg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mappContext, SearchInfoActivity.class);
				intent.putExtra("search_url", H5UrlFactory.getH5SchoolFullHttpUrl("sousuo/sousuo.html?keyword="));
				// Search opens on a school search URL with input capped at 50 characters.
				intent.putExtra("max_searchlength", 50);// 搜索输入框最多输入字符数
				startActivity(intent);
				overridePendingTransition(R.anim.none, R.anim.none);
			}
		});
		careBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The native follow button only forwards the press to the page's
				// h5AttentionButtonPressed handler; the returned value is only logged.
				webView.callHandler("h5AttentionButtonPressed", null, new OnReturnValue()
				{

					@Override
					public void onValue(String retValue)
					{
						LogUtil.logDebug("jsbridge", "call succeed,return value is " + retValue);
					}
				});
			}
		});
		moreImg.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The more button forwards the press to the page's h5ShareButtonPressed handler in
				// the same way.
				webView.callHandler("h5ShareButtonPressed", null, new OnReturnValue()
				{

					@Override
					public void onValue(String retValue)
					{
						LogUtil.logDebug("jsbridge", "call succeed,return value is " + retValue);
					}
				});
			}
		});
	}

	@Override
	public void otherMothdForH5(String method, JSONObject jo)
	{
		// Dispatches the page-originated method names handled here; any other name goes to the
		// base class.
		if ("h5ShowAttentionButton".equals(method))
		{
			h5ShowAttentionButton(jo);
		}
		else if ("h5GetInputMessage".endsWith(method))
		{
			// Stored in a field for udpUIRunnable. The thread only posts that runnable to handler,
			// so the view changes run on the main thread.
			this.jo = jo;
			new Thread()
			{

				@Override
				public void run()
				{
					handler.post(udpUIRunnable);
				};
			}.start();
		}
		else if ("h5InforFlowDetailEmpty".equals(method))
		{
			h5InforFlowDetailEmpty();
		}
		else if ("h5MediaOpenPersonVC".equals(method))
		{
			/*
			 * 自媒体打开个人页面
			 */
			h5MediaOpenPersonVC(jo);
		}
		else if("h5RefreshMediaData".equals(method))
		{
			// Marks the result, so a caller that used request code 1 can refresh its media list.
			setResult(PersonalMediaActivity.RESULTCODE_REFRESH);
		}
		else
		{
			super.otherMothdForH5(method, jo);
		}
	}

	/**
	 * 跳转到个人页面
	 */
	private void h5MediaOpenPersonVC(JSONObject jo)
	{
		// A payload without detailid opens nothing. If detailid equals the current user's id,
		// TYPE_OWN is passed; any other value gets TYPE_OTHWERS.
		if (jo.has("detailid"))
		{

			try
			{
				String userid = jo.getString("detailid");
				Intent intent = new Intent(this, PersonalMediaActivity.class);
				if (userid.equals(getUser_2().getId()))
				{
					startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
				}
				else
				{
					startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void h5ShowAttentionButton(JSONObject jo)
	{
		// Reads the author card that the page sends. The header slot shows either the author
		// details or the search button, never both.
		final String avatar = getJsonString(jo, "avatar");
		String name = getJsonString(jo, "name");
		final String uid = getJsonString(jo, "uid");
		int fansnumber = getJsonInt(jo, "fansnumber");
		int show = getJsonInt(jo, "show");
		int attention = getJsonInt(jo, "attention");
		moreImg.setVisibility(View.VISIBLE); // 设置更多按钮
		searchImg.setVisibility(View.VISIBLE);
		// show 0 hides the author views with INVISIBLE, so their space is kept, and removes the
		// follow button with GONE.
		if (show == 0)
		{
			// 隐藏
			sourceImg.setVisibility(View.INVISIBLE);
			sourceName.setVisibility(View.INVISIBLE);
			sourceFans.setVisibility(View.INVISIBLE);
			careBtn.setVisibility(View.GONE);
			searchImg.setVisibility(View.VISIBLE);
		}
		else
		{
			// 设置来源和关注按钮
			sourceImg.setAvatarInfoNoDef(avatar, name, uid, 36, 36);
			sourceName.setText(name);
			// Counts of 10000 and above are shown in units of ten thousand with integer division,
			// so 25800 shows as 2 and 19999 as 1.
			if (fansnumber < 10000)
			{
				sourceFans.setText(fansnumber + "粉丝");
			}
			else
			{
				int bigFans = fansnumber / 10000;
				sourceFans.setText(bigFans + "万粉丝");
			}
			// 0、普通 1、关注 2相互关注
			if (attention == 1)
			{
				careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
				careBtn.setText("已关注");
				careBtn.setTextColor(0xffaaaaaa);

			}
			else if (attention == 2)
			{
				careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
				careBtn.setText("相互关注");
				careBtn.setTextColor(0xffaaaaaa);
			}
			else
			{
				careBtn.setBackgroundResource(R.drawable.infostream_care_bg);
				careBtn.setText("关注");
				careBtn.setTextColor(0xffffffff);
			}
			sourceImg.setVisibility(View.VISIBLE);
			sourceName.setVisibility(View.VISIBLE);
			sourceFans.setVisibility(View.VISIBLE);
			careBtn.setVisibility(View.VISIBLE);
			searchImg.setVisibility(View.INVISIBLE);
			// The listener is replaced on each call and uses the uid from that call.
			sourceImg.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 打开个人信息
					Intent intent = new Intent(InfoStreamWebActivity.this, PersonalMediaActivity.class);
					if (uid.equals(getUser_2().getId()))
					{
						startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
					}
					else
					{
						startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
					}
				}
			});
		}

	}

	/**
	 * Created while the activity is constructed, which happens on the main thread, so posted
	 * runnables run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Shows the input bar after a 200 ms delay, focused and with replyName as the hint. If the bar
	 * is already visible, nothing changes, not even the hint.
	 */
	Runnable udpUIRunnable = new Runnable()
	{
		public void run()
		{
			// 更新界面
			try
			{
				final String replyName = get(jo, "replyName");
				if (input_bottom.getVisibility() == View.GONE)
				{
					input_bottom.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							input_bottom.setVisibility(View.VISIBLE);
							et_sendmessage.setFocusable(true);
							et_sendmessage.setFocusableInTouchMode(true);
							et_sendmessage.requestFocus();
							et_sendmessage.setHint(replyName);
						}
					}, 200);

				}

			}
			catch (JSONException e)
			{
				// A JSONException while reading replyName leaves the bar hidden.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Latest payload from h5GetInputMessage, read later by udpUIRunnable.
	 */
	private JSONObject jo;

	private void init_bottom_view()
	{
		// A ViewStub can be inflated only once, so this runs once from onCreate.
		input_bottom = viewStub_input.inflate();
		view_bottom = input_bottom.findViewById(R.id.view_bottom);
		et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
		btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);
		et_sendmessage.addTextChangedListener(watcher);
		// Tapping view_bottom cancels the reply: the keyboard and bar are hidden and send "0" is
		// reported. Because the text is cleared first, inputMsg is empty here.
		view_bottom.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				View localView = getWindow().peekDecorView();
				if (localView != null)
				{
					mInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
				}
				input_bottom.setVisibility(View.GONE);
				et_sendmessage.setText("");// 清空留传,以便下次再次弹出
				JSONObject json = new JSONObject();
				try
				{
					json.put("send", "0");// 不发送
					json.put("inputMsg", et_sendmessage.getText().toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Completes the page's pending h5GetInputMessage call, so the page learns the
				// outcome of the reply.
				jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());
			}
		});

		btn_send.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The trimmed text is used only for the empty check; the untrimmed text is what
				// gets sent.
				String msg = et_sendmessage.getText().toString().trim();
				if (isNull(msg))
				{
					ToastUtil.showLongToast(mContext, "回复不能为空");
				}
				else
				{
					JSONObject json = new JSONObject();
					try
					{
						json.put("inputMsg", et_sendmessage.getText().toString());
						json.put("send", "1");// 发送
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// The page is answered before the field is cleared, so the typed text is
					// included.
					jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());
					View localView = getWindow().peekDecorView();
					if (localView != null)
					{
						mInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
					}
					input_bottom.setVisibility(View.GONE);
					et_sendmessage.setText("");// 清空留传,以便下次再次弹出
				}
			}
		});
	}

	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Empty text disables send. At 200 or more characters a toast warns, but send stays
			// enabled and input is not cut.
			int count2 = s.length();
			if (count2 == 0)
			{
				btn_send.setEnabled(false);
			}
			else
			{
				if (count2 >= 200)
				{
					ToastUtil.showLongToast(mContext, "评论不能超过200字");
				}
				btn_send.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	@Override
	protected void shareToMedia(MediaContent media)
	{
		// Media shares go to TransmitActivity with the content passed in the intent.
		Intent it = new Intent(this, TransmitActivity.class);
		it.putExtra("media", media);
		startActivity(it);
	}

	@Override
	protected void shareToDd()
	{
		ShareMessageContent content = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
		try
		{
			// Payload with infocategory 1, infoid only when shareId is set, author_id and
			// source_type. A JSONException is ignored, which leaves setDdsendinfo unset.
			JSONObject obj = new JSONObject();
			// 1表资讯
			obj.put("infocategory", 1);
			if (shareId != null)
			{
				obj.put("infoid", shareId);
			}
			obj.put("author_id", author_id);// 发布人id
			obj.put("source_type", source_type);// 资讯来源
			content.setDdsendinfo(obj.toString());
		}
		catch (JSONException e)
		{
		}
		// The outcome comes back through ddShareCallBack.
		DdShareManager.startShare2(mContext, content, getUser_2().getId(), 39, "分享", "分享", false, ddShareCallBack);
	}

	private DdShareCallBack ddShareCallBack = new DdShareCallBack()
	{
		@Override
		public void onSendMessage()
		{
			// Acts only when the page has a pending h5ShowShareView call. It reports share_type 1
			// as a success and then logs the share under request code 420 with type "2", this
			// infoid and share_type "1".
			CompletionHandler h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
			if (h5ShowShareView != null)
			{
				JSONObject json = new JSONObject();
				try
				{
					json.put("share_type", 1);// 钉钉
					json.put("share_result", 1);// 成功
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				h5ShowShareView.complete(json.toString());
				
				/* 分享成功,调用分享接口  */
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("item_id", infoid);
				map.put("share_type", "1");
				getDataFromServer(new NetRequest(420, "http://api.example/flow/system/click", map)
				{
					@Override
					public Object parse(JSONObject json) throws WrappedException
					{
						return new MResult<BaseResult>(json)
						{
							@Override
							public BaseResult parse(JSONObject json) throws WrappedException
							{
								return new BaseResult(json);
							}
						};
					}
				});
			}
		};
	};

	/**
	 * Empty on purpose, so the page title never replaces the header that holds the author card.
	 */
	@Override
	protected void setTitleFromH5(String title)
	{
	}

	private void h5InforFlowDetailEmpty()
	{
		// Tells local listeners that this infoid has an empty detail page.
		Intent intent = new Intent("org.lanvavo.dingoa.infoflow.empty");
		intent.putExtra("infoid", infoid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void initMplatformActionListener()
	{
		mplatformActionListener = new PlatformActionListener()
		{

			@Override
			public void onError(Platform platform, int i, Throwable throwable)
			{
				shareResult(platform, false);
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
			{

				// Maps platform names to server codes: QQ 4, Wechat 3, WechatMoments 2. Any other
				// platform sends an empty share_type.
				String share_type = "";
				String name = platform.getName();
				if ("QQ".equals(name))
				{// QQ
					share_type = "4";
				}
				else if ("Wechat".equals(name))
				{// 微信
					share_type = "3";
				}
				else if ("WechatMoments".equals(name))
				{// 微信朋友圈
					share_type = "2";
				}
				
				/* 分享成功,调用分享接口  */
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "2");
				map.put("item_id", infoid);
				map.put("share_type", share_type);
				// Only onComplete logs the share on the server; onError and onCancel only answer
				// the page.
				getDataFromServer(new NetRequest(420, "http://api.example/flow/system/click", map)
				{
					@Override
					public Object parse(JSONObject json) throws WrappedException
					{
						return new MResult<BaseResult>(json)
						{
							@Override
							public BaseResult parse(JSONObject json) throws WrappedException
							{
								return new BaseResult(json);
							}
						};
					}
				});
				shareResult(platform, true);

			}

			@Override
			public void onCancel(Platform platform, int i)
			{
				shareResult(platform, false);
			}

			// Uses the same name mapping as ints, with 0 for other platforms. share_result is 1 on
			// completion and 0 on error or cancel.
			private void shareResult(Platform platform, boolean bfinish)
			{
				CompletionHandler h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
				if (h5ShowShareView != null)
				{
					String name = platform.getName();
					int share_type = 0;
					if ("QQ".equals(name))
					{// QQ
						share_type = 4;
					}
					else if ("Wechat".equals(name))
					{// 微信
						share_type = 3;
					}
					else if ("WechatMoments".equals(name))
					{// 微信朋友圈
						share_type = 2;
					}

					JSONObject json = new JSONObject();
					try
					{
						json.put("share_type", share_type);
						json.put("share_result", bfinish ? 1 : 0);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					h5ShowShareView.complete(json.toString());
				}
			}
		};
	}

	private void addTime()
	{
		// Preference data is a JSON object keyed by day, each holding milliseconds per channelId,
		// such as {"day":{"ch":8000}}.
		if (isNull(channelId) || startTime == 0l)
		{
			return;
		}
		long endTime = System.currentTimeMillis();
		long thisTime = endTime - startTime;
		// Spans under 100 ms are dropped, and the span restarts from now.
		if (thisTime < 100)
		{
			startTime = endTime;
			return;
		}
		String today = CountInfoUtil.getTodayStr();
		String jsonStr = PrefsUtil.getString2(mappContext, "infoTimeJsonStr");
		try
		{
			// With nothing stored yet, a new object holding only today is saved.
			if (isNull(jsonStr))
			{
				JSONObject json_total = new JSONObject();
				JSONObject jsonto = new JSONObject();
				jsonto.put(channelId, thisTime);
				json_total.put(today, jsonto);
				String jsonto_str = json_total.toString();
				PrefsUtil.putString2(mappContext, "infoTimeJsonStr", jsonto_str);
				startTime = endTime;
				return;
			}
			JSONObject json_total = new JSONObject(jsonStr);
			// When today's key is missing, the whole stored object is replaced by one holding only
			// today, so earlier days are discarded.
			if (json_total == null || !json_total.has(today))
			{
				JSONObject json_total2 = new JSONObject();
				JSONObject jsonto = new JSONObject();
				jsonto.put(channelId, thisTime);
				json_total2.put(today, jsonto);
				String jsonto_str = json_total2.toString();
				PrefsUtil.putString2(mappContext, "infoTimeJsonStr", jsonto_str);
				startTime = endTime;
				return;
			}
			else
			{
				// The nested object is modified in place inside json_total, so saving json_total
				// stores the update; for example 3000 stored plus a 5000 span saves 8000.
				JSONObject json_total2 = json_total.getJSONObject(today);
				if (json_total2.has(channelId))
				{
					long totaltime = json_total2.getLong(channelId);
					totaltime += thisTime;
					json_total2.put(channelId, totaltime);
				}
				else
				{
					json_total2.put(channelId, thisTime);
				}
				String jsonto_str = json_total.toString();
				PrefsUtil.putString2(mappContext, "infoTimeJsonStr", jsonto_str);
				return;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached only after a JSONException; it restarts the span from now.
		startTime = endTime;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Guards against thresholds that have not been computed yet.
		if (minDistance == 0)
		{
			setMinDistance();
		}
		// Only a left-to-right swipe closes the page; with density 2.0 it must move more than 260
		// px at more than 130 px/s.
		if ((e2.getX() - e1.getX()) > minDistance && Math.abs(velocityX) > minVelocity)
		{
			finish();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		detector.onTouchEvent(event);
		// Returning false leaves the event to the web view, so gestures never block scrolling.
		return false;
	}
	
	private void setMinDistance()
	{
		//获取屏幕密度
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: density 1.5 gives 195 px and 98 px/s.
		minDistance = (int)(density*130+0.5f);
		minVelocity = (int)(density*65+0.5f);
	}

}
