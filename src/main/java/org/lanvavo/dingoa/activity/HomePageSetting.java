/*
 * Shows per-contact settings for the user whose id arrives as to_uid: a note name, a notification
 * switch, the company jobs held in TempDataUtil, and a button that either removes the contact or
 * starts a friend request. onCreate fills the views and loads the local contact list on a
 * background task, and that task's result decides which action the button takes. Note-name edits
 * come back through onActivityResult and removals through the server callback. Both write local
 * stores, send a local broadcast and tag mIntent with setting_type, and finish() returns mIntent
 * to the caller as an OK result.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.NoteNameInfo;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.SwitchView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class HomePageSetting extends BaseActivity implements OnClickListener{
	
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	
	private TextView delView;
	private AlertDialog dlg;
	
	private PersionDBClient mClient;
	private AllUserDBClient mAllClient;
	/**
	 * Filled by LoadDBTask on a background thread and read in getDBList_done on the main thread.
	 */
	private ArrayList<SimpleUser> userList;
	private TextView nameBeizhu;
	private TextView name_txt;
	private String useridstr;
	private String note_nickname;
	private String nickname;
	
	private SwitchView usetx_box;
	
	/**
	 * True only once the loaded contact list contains useridstr; onClick on the delete view uses
	 * it to choose between the removal dialog and addmember, so it stays false while loading or
	 * when the list is empty.
	 */
	private boolean bmyddhy = false;
	
	
	private LinearLayout joblay;
	private ArrayList<CompanyJob> companyJobs;
	private ScrollView scrollView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the fields read below (nameBeizhu,
		// name_txt, note_nickname) are only assigned in findView and getExras, so those hooks must
		// have run by this point.
		setContentView(R.layout.activity_homepage_setting);
		super.onCreate(savedInstanceState);
		
		mClient = PersionDBClient.get(mappContext);
		// Scoped to the signed-in user's id, the same id passed again when the note name is
		// updated.
		mAllClient = AllUserDBClient.get(mappContext, getUser_2().getId());
		
		// Shows placeholder text when no note name was passed in.
		if (isNull(note_nickname)) {
			nameBeizhu.setText("请输入备注");
		} else {
			nameBeizhu.setText(note_nickname);
		}
		
		name_txt.setText(nickname);
		
		getDBList();
		
		set_hx_box();
		
		companyJobs = TempDataUtil.getInstance().getCompanyJobs();
		if (companyJobs != null && companyJobs.size() > 0) {
			// Rows are numbered from 1, so with three jobs the labels end in 1, 2 and 3.
			int dex = 1;
			for (CompanyJob companyJob : companyJobs) {
				View innerview = LayoutInflater.from(this).inflate(R.layout.company_job_inner, null);
				TextView item_id = (TextView)innerview.findViewById(R.id.jobid);
				TextView item_name = (TextView)innerview.findViewById(R.id.jobname);
				item_id.setText("岗位"+dex);
                item_name.setText(companyJob.getName());
                // The tag carries the job to jobclickListener, which reads it back to open the job
                // details.
                innerview.setTag(companyJob);
                innerview.setOnClickListener(jobclickListener);
                joblay.addView(innerview);
                dex ++;
			}
		} else {
			// Hides the job section when the shared job list is null or empty.
			joblay.setVisibility(View.GONE);
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest req, BaseResult baseResult) {
		switch (req.getId()) {
		// Id 119 is the remove_user request built in dellianxiren.
		case 119:
			ToastUtil.showToast(getApplication(), "删除成功!");
			// After the server confirms, the contact is dropped from the local store, and other
			// screens are told through the deletecontact broadcast carrying the removed id.
			mClient.delete(useridstr);
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			Intent hchIntent = new Intent();
			hchIntent.setAction("org.lanvavo.dingoa.deletecontact");
			hchIntent.putExtra("useridstr", useridstr);
			broadcastManager.sendBroadcast(hchIntent);
			
			// Marks the result so the caller, once finish() returns mIntent, can tell the contact
			// was removed.
			mIntent.putExtra("setting_type", "remove_friend");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest req, BaseResult baseResult) {
		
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
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (ImageButton) this.findViewById(R.id.button_title_right);
		
		title = (TextView) this.findViewById(R.id.text_title);
		
		
		nameBeizhu = (TextView) this.findViewById(R.id.name_beizhu);
		
		delView = (TextView) findViewById(R.id.delview);
		
		
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
		
		name_txt = (TextView) this.findViewById(R.id.name_txt);
		
		joblay = (LinearLayout) this.findViewById(R.id.joblay);
		
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
	}

	@Override
	protected void getExras() {
		useridstr = mIntent.getStringExtra("to_uid");
		note_nickname = mIntent.getStringExtra("notename");
		nickname = mIntent.getStringExtra("name");
		// Normalised to an empty string so it is never null when handed to the note editor.
		if (isNull(note_nickname)) {
			note_nickname = "";
		}
	}

	@Override
	protected void setListener() {
		title.setText(R.string.setting);
		
		back.setOnClickListener(this);
		
		right.setVisibility(View.GONE);
		
		delView.setOnClickListener(this);
		
		findViewById(R.id.beizhu_layout).setOnClickListener(this);

	}

	@Override
	protected void callBeforeDataBack(NetRequest req) {
		
	}

	@Override
	protected void callAfterDataBack(NetRequest req) {
		
	}
	
	private void set_hx_box() {
		String[] hxlist= ((DingdingApplication) getApplicationContext()).getHxDisabledIds();
		// The switch starts on unless useridstr is in the application's disabled-id list; for
		// example, if the list holds that id, the loop sets hxcheck to false and the switch shows
		// off.
		boolean hxcheck = true;
		if ( hxlist != null && hxlist.length > 0 ) {
			for (String string : hxlist) {
				if ( string.equals(useridstr) ) {
					hxcheck = false;
					break;
				}
			}
		}
		usetx_box.setSwitch(hxcheck);
		// Turning the switch on removes the id from the disabled list, and turning it off adds it.
		usetx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(View view) {
				addorremove_hxdisable(false);
			}
			
			@Override
			public void toggleToOff(View view) {
				addorremove_hxdisable(true);
			}
		});
	}
	
	private void addorremove_hxdisable(boolean addorremove) {
		DingdingApplication application = (DingdingApplication) getApplicationContext();
		if ( addorremove ) {
			application.addHxDisabledId(useridstr);
		} else {
			application.removeHxDisabledId(useridstr);
		}
		// The same flag is also applied to the notification setting of the private conversation
		// with this contact.
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.PRIVATE,useridstr, addorremove);
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}
	
	private void getDBList_done() {
		// An empty or missing list leaves the button text and bmyddhy unchanged.
		if (userList == null || userList.size() == 0) {
		} else {
			boolean bExist = false;
			// A contact counts as existing when some stored user's client id equals useridstr.
			for (SimpleUser simpleUser : userList) {
				String currUid = simpleUser.getClient_id();
				if (useridstr.equals(currUid)) {
					bExist = true;
					break;
				}
			}
			if (bExist) {
				String uid = getSysInitInfo().getsys_service_uid();
				delView.setText("删除好友");
				bmyddhy = true;
			} else {
				delView.setText("加为好友");
				bmyddhy = false;
			}
		}
	}
	
	/**
	 * Reads the local contact list off the main thread; onPostExecute runs on the main thread and
	 * is where the button state is decided.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			if ( !loading ) {
				loading = true;
				userList = mClient.select();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is the note editor opened from the beizhu_layout click.
			case 1:
				note_nickname = data.getStringExtra("note_nickname");
				if (isNull(note_nickname)) {
					nameBeizhu.setText("请输入备注");
				} else {
					nameBeizhu.setText(note_nickname);
				}
				// The note name is stored both through mAllClient and in the LitePal NoteNameInfo
				// table.
				mAllClient.updatenotenamebyuid(useridstr, note_nickname, getUser_2().getId());
				
				String myid = getUser_2().getId();
				// Looks up the row keyed by the signed-in user and this contact, then updates it
				// or inserts a new one, so repeated edits change the same row instead of adding
				// rows.
				NoteNameInfo updaterecord = LitePal.where(
						"myid = ? and note_id = ?", myid, useridstr)
						.findFirst(NoteNameInfo.class);
				if (updaterecord == null) {
					NoteNameInfo noteNameInfo = new NoteNameInfo();
					noteNameInfo.setMyid(myid);
					noteNameInfo.setNote_id(useridstr);
					noteNameInfo.setNotekname(note_nickname);
					noteNameInfo.save();
				} else {
					updaterecord.setNotekname(note_nickname);
					updaterecord.save();
				}
				// These extras carry the new name and setting_type edit_nickname back to the
				// caller when finish runs.
				mIntent.putExtra("note_nickname", note_nickname);
				mIntent.putExtra("setting_type", "edit_nickname");
				
				// Notifies other screens by local broadcast; the intent carries no extras.
				Intent intent = new Intent("org.lanvavo.dingoa.notename.set");
				LocalBroadcastManager instance = LocalBroadcastManager
						.getInstance(mappContext);
				instance.sendBroadcast(intent);
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.delview:
			if (bmyddhy) {
				deldialog();
			} else {
				
				addmember();
			
			}
			break;
		case R.id.beizhu_layout:
			Intent intent3 = new Intent(mContext, EditNoteNameActivity.class);
			intent3.putExtra("to_uid", useridstr);
			intent3.putExtra("notename", note_nickname);
			// Uses request code 1, which onActivityResult handles.
			startActivityForResult(intent3, 1);
			break;
		default:
			break;
		}
	}

	private void addmember() {
		Intent addintent = new Intent(mContext, VerifyPersionActivity.class);
		// Opens the verification screen for a single user, not a group.
		addintent.putExtra("bgroup", false);
		addintent.putExtra("uid", useridstr);
		startActivity(addintent);
	}
	
	@Override
	public void finish() {
		// Every exit, including the title back button, returns RESULT_OK with mIntent; callers
		// read setting_type from it to learn whether a removal or a note edit happened.
		setResult(RESULT_OK, mIntent);
		super.finish();
	}
	
	protected void deldialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		// The custom layout is set on the window after show(), because AlertDialog installs its
		// own content when it is first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_del);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView okView = (TextView) window.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				// The dialog is dismissed before the request goes out; a successful reply arrives
				// in callBackForServerSucess under id 119.
				dellianxiren();
			}
		});
	}
	
	private void dellianxiren() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("token", getToken());
		hm.put("remove_uid", useridstr);
		String url = addSysWebService("system_service.php?action=remove_user");
		// The response is parsed into an MResult of BaseResult, since only the success outcome is
		// used.
		NetRequest request = new NetRequest(119, url, hm) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				MResult<BaseResult> m = new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws WrappedException {
						return new BaseResult(json);
					}
				};
				return m;
			}
		};
		
		getDataFromServer(request);
	}
	
	private OnClickListener jobclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CompanyJob job = (CompanyJob) v.getTag();
			
			Intent intent = new Intent(mContext, CompanyJobTemplatInfoActivity.class);
			intent.putExtra("selTemplate", job);
			intent.putExtra("fromuserInfo", true);
			startActivity(intent);
		}
	};
}
