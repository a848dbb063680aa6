/*
 * Shows the user's chat conversations from the RongIM client as a message tab, and keeps local
 * group and announcement data in step with app broadcasts. onCreate loads groups and announcements
 * from local databases on a single-thread executor. When that load finishes, getGroupDBList_done
 * fetches the conversation list and setAdapter rebinds the list view. refresh repeats this chain
 * once the first load has set loaded_group; it runs on resume, when the fragment becomes visible
 * and after a conversation is deleted from the long-press dialog. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, updates note names and the cached
 * announcements.
 */
package org.lanvavo.dingoa.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SearchActivity;
import org.lanvavo.dingoa.adapter.ChatAllHistoryAdapter;
import org.lanvavo.dingoa.db.GongGaoDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.GongGao;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;

import xtom.frame.net.NetRequest;
import xtom.frame.view.XtomListView;

public class MessageFragment2 extends BaseFragment {
	private XtomListView listView;
	private ImageButton searchbtn;
	private View linlay1;
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	private GongGaoDBClient gonggaodb;
	/**
	 * Cached announcements, replaced by each background load and patched in place by the gg.change
	 * and gg.read broadcasts.
	 */
	private ArrayList<GongGao> ggs;
	private List<Conversation> conversationList = new ArrayList<Conversation>();
	private ArrayList<Group> groupList;

	/**
	 * Mirrors the last onHiddenChanged value so onResume skips refreshing while hidden; it starts
	 * false, so the first resume refreshes.
	 */
	private boolean hidden;
	private InputMethodManager inputMethodManager;

	/**
	 * Set when the first group load completes; refresh does nothing until then, so the first
	 * onResume does not queue a second load behind the one onCreate started.
	 */
	private boolean loaded_group = false;

	private ChatAllHistoryAdapter adapter;

	private AlertDialog dlg;
	private IntentFilter mFilter;// 信息接收过滤
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private ArrayList<NoteName> note_names;
	/**
	 * Index into conversationList picked by the last long press, read when the delete item is
	 * tapped.
	 */
	private int del_position = 0;
	private TextView emptytxt;
	private ExecutorService pool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_message2);

		super.onCreate(savedInstanceState);
		log_w("MessageFragment2  oncreat  0805");
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mClient = PersionDBClient.get(mappContext);
		mGroupClient = GroupListDBClient.get(mappContext);
		gonggaodb=GongGaoDBClient.get(mappContext, getUser().getId());

		// One worker thread runs load tasks in order, so a refresh queued during a load waits
		// instead of writing groupList and ggs at the same time.
		pool = Executors.newFixedThreadPool(1);
		new LoadGroupDBTask().executeOnExecutor(pool);

		mFilter = new IntentFilter("org.lanvavo.dingoa.newschanged");
		mFilter.addAction("org.lanvavo.dingoa.change.notename");
		mFilter.addAction("org.lanvavo.dingoa.gg.read");
		mFilter.addAction("org.lanvavo.dingoa.gg.change");
		mFilter.addAction("org.lanvavo.dingoa.teammsg.read");
		mFilter.addAction("org.lanvavo.dingoa.workmsg.read");
		// LocalBroadcastManager delivers on the main thread, so handleEvent can touch the cached
		// lists without extra locking against the UI.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	private void handleEvent(Intent intent) {
		boolean has=false;
		String act = intent.getAction();
		if ("org.lanvavo.dingoa.newschanged".equals(act)) {
		} else if ("org.lanvavo.dingoa.change.notename".equals(act)) {
			// Note names are reread from the application object rather than from the intent.
			note_names = getApplicationContext().getnote_names();
		} else if ("org.lanvavo.dingoa.gg.change".equals(act)) {
			GongGao gg = intent.getParcelableExtra("gginfo");
			// A null or empty cache just takes the new announcement; otherwise, with cached ids 3
			// and 7 and an incoming id 7, the loop stops at i=1 and slot 1 is replaced.
			if(ggs==null){
				ggs=new ArrayList<GongGao>();
				ggs.add(gg);
			}else if(ggs.size()==0){
				ggs.add(gg);
			}else{
				// replace an existing announcement with the same id, otherwise append it
				int i=0;
				for(GongGao g:ggs){
					if(g.getid()==gg.getid()){
						has=true;
						break;
					}
					i++;
				}
				if(has){
					ggs.set(i, gg);
				}else{
					ggs.add(gg);
				}
			}
		} else if ("org.lanvavo.dingoa.gg.read".equals(act)) {
				// If no cached announcement has this id, the loop finds nothing and the cache is
				// left unchanged.
				int ggid=intent.getIntExtra("ggid",0);
				if(ggs!=null && ggs.size()>0){
					for(GongGao g:ggs){
						if(g.getid()==ggid){
							g.setis_read("1");
							break;
						}
					}
				}
		} else if ("org.lanvavo.dingoa.teammsg.read".equals(act)){
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so no broadcast reaches this
		// fragment after it is destroyed.
		dlg = null;
		if (broadcastManager != null)
			broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void setlistFirst() {
	}

	void hideSoftKeyboard() {
		// The window token comes from the focused view, so hiding is attempted only when something
		// has focus and the input mode is not already the hidden state.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void refresh(){
		// Only acts once the first group load has finished; it reloads groups and conversations.
		if(loaded_group){
			// Recreates the executor if it is null before queuing a new load.
			if (pool == null)
				pool = Executors.newFixedThreadPool(1);
			new LoadGroupDBTask().executeOnExecutor(pool);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
	}

	@Override
	protected void findView() {
		searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_left);
		linlay1 = rootView.findViewById(R.id.linlay1);
		listView = (XtomListView) rootView.findViewById(R.id.list);
		emptytxt = (TextView) rootView.findViewById(R.id.emptytxt);
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
	}

	@Override
	protected void setListener() {
		// The conversation list shows everything at once, with no load-more footer.
		listView.setLoadmoreable(false);
		listView.setnofootview(true);

		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotosearch();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition on the parent accounts for header rows, so the item is cast
				// straight to the Conversation; the adapter supplies the title shown in the chat
				// screen.
				Conversation conversation = (Conversation) parent.getItemAtPosition(position);
				RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
						conversation.getTargetId(), adapter.getTitle(conversation));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header count turns the row position into an index into
				// conversationList; with one header, row 3 becomes index 2.
				listdialog(position - listView.getHeaderViewsCount());
				return true;
			}
		});
		
	}

	private void gotosearch() {
		startActivity(new Intent(mappContext, SearchActivity.class));
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {

	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
	}

	/**
	 * Reads the current user's groups and announcements off the main thread; onPostExecute runs on
	 * the main thread and continues the chain in getGroupDBList_done.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				groupList = mGroupClient.select(getUser().getId());
				ggs=gonggaodb.select(getUser().getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void n) {
			loading = false;
			getGroupDBList_done();
		}
	}

	private void  getGroupDBList_done() {
		log_w("getGroupDBList_done  --");
		// Reloads note names, marks the first load done and asks RongIMClient for conversations;
		// on success the list is replaced and the adapter rebuilt, on error the previous list
		// stays on screen.
		note_names=getApplicationContext().getnote_names();
		loaded_group=true;
		if (pool == null)
			pool = Executors.newFixedThreadPool(1);
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			
			@Override
			public void onSuccess(List<Conversation> arg0) {
				conversationList=arg0;
				setAdapter();
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		});
		
	}
	
	/**
	 * Shows the conversations; a null or empty conversation list shows the empty-state text.
	 */
	private void setAdapter(){
		// The empty-state text is toggled before binding, and a new adapter is built on every call
		// rather than updating the old one.
		if (conversationList == null || conversationList.size() == 0) {
			emptytxt.setVisibility(View.VISIBLE);
		} else {
			emptytxt.setVisibility(View.GONE);
		}
		adapter = new ChatAllHistoryAdapter(getActivity(), conversationList);
		listView.setAdapter(adapter);
	}

	protected void listdialog(int position) {
		// The window content is set only after show(), because AlertDialog installs its own layout
		// when first shown and would otherwise overwrite the custom one.
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_list1);
		final TextView item1 = (TextView) window.findViewById(R.id.item1);

		item1.setText("删除聊天消息");
		del_position = position;

		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The conversation is removed without a result callback, and refresh then reloads
				// the list; loaded_group is already true here, since the list came from a
				// completed load.
				Conversation conversation = conversationList.get(del_position);
				RongIMClient.getInstance().removeConversation(conversation.getConversationType(),
						conversation.getTargetId(), null);
				refresh();
			}
		});
	}

}
