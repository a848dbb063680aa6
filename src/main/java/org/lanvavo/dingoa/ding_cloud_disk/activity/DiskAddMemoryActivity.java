/*
 * Builds the disk expansion screen: two grids of selectable options, a money text, an agree toggle
 * and a tappable agreement link. onCreate fills both grids from one shared list of three empty
 * strings, and item clicks only move each adapter's selected position. onClick handles the title
 * buttons and the agree toggle, and the right title button opens AddMemoryRecordActivity. No
 * network request is made here, so the data callbacks are empty.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.AddMemoryGvAdapter;
import org.lanvavo.dingoa.widget.NoScrollGridView;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class DiskAddMemoryActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton button_title_left;

	private Button button_title_right;

	private TextView text_title;

	private FrameLayout title;

	private NoScrollGridView addMemorySizeGv;

	private NoScrollGridView addMemoryTimeGv;

	private TextView addMemoryMoneyTv;

	private ImageView addMemoryAgreeIv;

	private TextView addMemoryProtocolTv;

	private Button addMemoryConfirmBt;
    /**
     * Both adapters get the same datas list, so both grids show three items, and any change to the
     * list would reach both.
     */
    AddMemoryGvAdapter addMemorySizeAdapter;
    AddMemoryGvAdapter addMemoryTimeAdapter;
    ArrayList<String> datas = new ArrayList<>();
    boolean isAgree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are used right after super.onCreate, so the layout must be set first for the base
		// class's findView to find them.
		setContentView(R.layout.activity_disk_add_memory);
		super.onCreate(savedInstanceState);
		text_title.setText("盯盘扩容");

		button_title_right.setText("扩容记录");
		datas.add("");
		datas.add("");
		datas.add("");
		addMemorySizeAdapter = new AddMemoryGvAdapter(DiskAddMemoryActivity.this,datas);
		addMemorySizeGv.setAdapter(addMemorySizeAdapter);
		addMemoryTimeAdapter = new AddMemoryGvAdapter(DiskAddMemoryActivity.this,datas);
		addMemoryTimeGv.setAdapter(addMemoryTimeAdapter);

		//设置协议
		SpannableStringBuilder sb = new SpannableStringBuilder("同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》");
		// Index 22 is the position of the opening 《, so the span runs from there to the end of the
		// text. Only the bracketed agreement name is clickable, and the click just shows a toast.
		sb.setSpan(new Clickable() {
			@Override
			public void onClick(View v) {
				ToastUtil.showLongToast(DiskAddMemoryActivity.this, "点击了协议");
			}
		}, 22, "同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		addMemoryProtocolTv.setText(sb);
		// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
		addMemoryProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Abstract so that each use supplies its own onClick. It removes the underline and colours the
	 * link with R.color.disk_protocol.
	 */
	abstract class Clickable extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.disk_protocol));
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title = (FrameLayout) findViewById(R.id.title);
		addMemorySizeGv = (NoScrollGridView) findViewById(R.id.addMemorySizeGv);
		addMemoryTimeGv = (NoScrollGridView) findViewById(R.id.addMemoryTimeGv);
		addMemoryMoneyTv = (TextView) findViewById(R.id.addMemoryMoneyTv);
		addMemoryAgreeIv = (ImageView) findViewById(R.id.addMemoryAgreeIv);
		addMemoryProtocolTv = (TextView) findViewById(R.id.addMemoryProtocolTv);
		addMemoryConfirmBt = (Button) findViewById(R.id.addMemoryConfirmBt);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);

		button_title_right.setOnClickListener(this);
		addMemoryAgreeIv.setOnClickListener(this);
		addMemoryConfirmBt.setOnClickListener(this);
		addMemorySizeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the adapter's selected position changes; nothing here updates
				// addMemoryMoneyTv.
				addMemorySizeAdapter.setSelectedPos(position);
			}
		});

		addMemoryTimeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addMemoryTimeAdapter.setSelectedPos(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				startActivity(new Intent(DiskAddMemoryActivity.this,AddMemoryRecordActivity.class));
				break;
			case R.id.addMemoryAgreeIv:
				// isAgree and the image's selected state are flipped together so the drawn state
				// matches the flag. Both start false and unselected.
				if(isAgree){
					addMemoryAgreeIv.setSelected(false);
					isAgree = false;
				}else{
					addMemoryAgreeIv.setSelected(true);
					isAgree = true;
				}
				break;
		}
	}



	@Override
	protected void callBeforeDataBack(NetRequest request) {

	}

	@Override
	protected void callAfterDataBack(NetRequest request) {

	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult base) {

	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult base) {

	}


}
