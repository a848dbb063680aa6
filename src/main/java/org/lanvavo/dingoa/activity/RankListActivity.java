/*
 * Shows the user ranking list. Request 151 fetches the ranking entries, which fill an XtomListView
 * topped by a header about the current user's rank. Intent extras decide the header. With "nome"
 * set, the current user's entry is dropped from the list and a fixed text is shown. Otherwise the
 * "ranking" placeholder in comment_str is replaced by paiming and highlighted. The progress bar is
 * hidden once the request completes.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.RanklListAdapter;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.RankList;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class RankListActivity extends BaseActivity {

	private TextView title;
	private ImageButton back;
	private Button right;
	private XtomListView listview;
	private TextView mijitxt;
	private TextView comment_tpl;
	private ProgressBar progressbar;

	private RanklListAdapter adapter;
	private View mheadview;
	/**
	 * The adapter's backing list; it is refilled in place so the adapter keeps seeing the same
	 * object.
	 */
	private ArrayList<RankList> ranklist = new ArrayList<RankList>();
	private String paiming;
	private String comment_str;
	private ArrayList<NoteName> note_names;
	/**
	 * Read from the "nome" extra; false when the extra is absent.
	 */
	private boolean nome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_powerlist);
		super.onCreate(savedInstanceState);
		getrankList();
		note_names = this.getApplicationContext().getnote_names();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	private void getrankList() {
		String url = addSysWebService("system_service.php?action=get_user_ranking_list");
		// 参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		getDataFromServer(new NetRequest(151, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws WrappedException {
				return new MResult<RankList>(jobject) {
					@Override
					public RankList parse(JSONObject json) throws WrappedException {
						RankList entity = new RankList(json);
						return entity;
					}
				};
			}
		});
	}

	/**
	 * Replaces ranklist with the response. With nome set, only the first entry whose uid matches
	 * the current user is removed. An empty list hides the view. The first non-empty result
	 * creates the adapter and header, and later results only notify it.
	 */
	@Override
	public void callBackForServerSucess(NetRequest what,
                                        BaseResult baseResult) {
		switch (what.getId()) {
		case 151:
			MResult<RankList> mResult = (MResult<RankList>) baseResult;
			ArrayList<RankList> rankLists = mResult.getObjects();
			ranklist.clear();
			ranklist.addAll(rankLists);
			if(nome){
				if(rankLists!=null&&rankLists.size()>0){
					String id = getCurrentUser().getId();
					int index = -1;
					boolean is_self = false;
					for(int i = 0;i<rankLists.size();i++){
						RankList r = rankLists.get(i);
						if(r.uid.equals(id)){
							is_self = true;
							index = i;
							break;
						}
					}
					if(is_self&&index!=-1){
						ranklist.remove(index);
					}
				}
			}
			if(ranklist.size()==0){
				listview.setVisibility(View.GONE);
			}else{
				listview.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new RanklListAdapter(mContext, ranklist, listview);
					adapter.setnote_names(note_names);
					// The header is added before setAdapter, as ListView requires on older Android
					// versions.
					AddHeadView_1();
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest what,
			BaseResult baseResult) {
		switch (what.getId()) {
		case 151:
			ToastUtil.showLongToast(mappContext, baseResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mijitxt = (TextView) findViewById(R.id.mijitxt);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		comment_str = mIntent.getStringExtra("comment_str");
		paiming = mIntent.getStringExtra("paiming");
		nome = mIntent.getBooleanExtra("nome",false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.zhixingpl);
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		mijitxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MijiActivity.class);
				startActivity(intent);
			}
		});
		// Load-more is switched off, so the list is filled only by the single request.
		listview.setLoadmoreable(false);
		listview.finishLoadmore();
	}

	/**
	 * Builds the header only once. The index is taken before the replace, so it marks where
	 * paiming starts. For example, "No.ranking" with paiming "12" becomes "No.12", and characters
	 * 3 to 5 get 20 dp text in the highlight colour. If comment_str has no "ranking", the header
	 * keeps its inflated text.
	 */
	private void AddHeadView_1() {
		if (mheadview == null) {
			mheadview = LayoutInflater.from(this).inflate(R.layout.powerchartlist_top, null);
			comment_tpl = (TextView) mheadview.findViewById(R.id.comment_tpl);
			if(nome){
				comment_tpl.setText("榜上无名");
			}else{
				int index = comment_str.indexOf("ranking");
				if(index>=0){
					comment_str = comment_str.replace("ranking", paiming);
					int l = paiming.length();
					SpannableString spans = new SpannableString(comment_str);
					spans.setSpan(new AbsoluteSizeSpan(20, true), index,
							(index+l), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spans.setSpan(new ForegroundColorSpan(0xffff7b7c), index, index+l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					comment_tpl.setText(spans);
				}
			}
			listview.addHeaderView(mheadview);
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest what) {
		switch (what.getId()) {
			default:
				break;
		}
	}

	/**
	 * For request 151, the progress bar is hidden when the request completes.
	 */
	@Override
	protected void callAfterDataBack(NetRequest what) {
		switch (what.getId()) {
		case 151:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
