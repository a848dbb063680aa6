package org.lanvavo.dingoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvonor.GuideView;
import com.lorvonor.decor.AboveDecoration;
import com.lorvonor.Shape;
import com.lorvonor.HighlightRect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingoa.DingBackgroundNetter;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.RoundCenterDisplayer;
import org.lanvavo.dingoa.activity.ApproveDetailNewActivity;
import org.lanvavo.dingoa.activity.GongGaoInfoActivity;
import org.lanvavo.dingoa.activity.MultiworkListActivity;
import org.lanvavo.dingoa.activity.MyNoteWorkActivity;
import org.lanvavo.dingoa.activity.NoteActivity;
import org.lanvavo.dingoa.activity.OKRInfoActivity;
import org.lanvavo.dingoa.activity.ReportInfoNewActivity;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.activity.TouPiaoActivity;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingoa.entity.AcCourseFirst;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.entity.EverydayRadio;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.RadioItemlistBean;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.interface2.IGuideViewShowListener;
import org.lanvavo.dingoa.interface2.ILocationGroupDeleteListener;
import org.lanvavo.dingoa.service.PunchSignService;
import org.lanvavo.dingoa.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.dingoa.stuffLocation.entity.LocationGrouplistinfo;
import org.lanvavo.dingoa.util.AppUtil;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.widget.TodayWorksProvider;
import org.lanvavo.dingoa.widget.WorksRemoteViews;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

@SuppressWarnings("unchecked")
public class DayWorkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private boolean hasShowGuideView;

	private DisplayImageOptions options, options2;


	/**
	 * 待处理工作
	 */
	private ArrayList<WorkList> doworkinfos;
	/**
	 * 我关注的和抄送我的工作
	 */
	private ArrayList<WorkList> ccworkinfos;

	private ArrayList<WorkList> sendworkinfos;

	private ArrayList<WorkList> waitreportlist;

	private ArrayList<NoteInfo> noteworkinfos;

	protected Fragment mFragment;

	private static final int VIEWTYPE_TOP_NEW = 0;
	private static final int VIEWTYPE_DO_WORK_TWO = 1;
	private static final int VIEWTYPE_DO_WORK_THREE = 2;
	private static final int VIEWTYPE_TOP_FUTURE_NEW = 4;
	private static final int VIEWTYPE_EMPTY = 5;
	private static final int VIEWTYPE_OKR = 6;
	private static final int VIEWTYPE_SCHOOL = 7;
	private static final int VIEWTYPE_SEND = 8;
	private static final int VIEWTYPE_NOTE = 9;
	private static final int VIEWTYPE_STUFFLOCATION = 10;
	private static final int VIEWTYPE_RADIOSTATION = 11;
	private ILocationGroupDeleteListener locationGroupDeleteListener;

	private boolean futurenew = false;
	private boolean btoday = false;
	private int donum, guannums;

	private boolean phone_set_vis;
	private AcCourseFirst acCourseFirst;
	private EverydayRadio everydayRadio;
	private boolean showSchoolRedPoint;

	private boolean showGuideView;
	private int send_msg_num = 0;
	private int newn = 1;
	private int radioStationNum = 1;
	private int schoolNum = 1;
	private int sendNum = 1;
	protected Context mContext;
	private LayoutInflater mInflater;
	private boolean hasnew;
	private String nowdatastr, todaystr, yestodaystr;
	private WorkList sendWork;
	private String myuid;

	private SimpleDateFormat dateFormat;
	private String nowtime;
	private int First_item_index = 0;
	private int cc_msg_num = 0;
	private SparseArray<ArrayList<WorkList>> multi_doworks_map, multi_ccworks_map;

	private LongSparseArray<ArrayList<WorkList>> multi_sending_doworks_map, multi_sending_ccworks_map;
	private int allnum = 0;
	private int notenum = 0;

	private int real_num = 0;
	private SparseIntArray workMsgArray, reportMsgArray, voteMsgArray, OKRScoreMsgArray, OKRReplyMsgArray;
	private LongSparseArray<Integer> approveMsgArray;

	private int allNoteNumber = 0;

	private IGuideViewShowListener iGuideViewShowListener;
	private int recodePadding = 0;
	private List<App> mMyAppItems;

	private ArrayList<LocationGrouplistinfo> locationGrouplistinfos = new ArrayList<>();
	private int stufflocationnum;

	private ArrayList<NoteName> note_names;


	/**
	 * The do and cc lists are copied into regrouped internal lists, while the send list reference
	 * is kept as given. The fragment must already be attached, because its Activity becomes
	 * mContext.
	 */
	public DayWorkListAdapter(Fragment fragment, ArrayList<WorkList> dolist,
							  ArrayList<WorkList> sendlist, ArrayList<WorkList> cclist, String myuid,
							  boolean hasnew_para) {
		super();
		this.mFragment = fragment;
		mContext = fragment.getActivity();

		mInflater = LayoutInflater.from(mContext);
		this.myuid = myuid;
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		doworkinfos = new ArrayList<WorkList>();
		ccworkinfos = new ArrayList<WorkList>();
		this.hasnew = hasnew_para;
		setDoListData(dolist);
		setCcListData(cclist);
		sendworkinfos = sendlist;

		nowtime = BaseUtil.getnowdaytimestr();
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10))
				.build();

		options2 = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
	}

	public void setmMyAppItems(List<App> mMyAppItems) {
		this.mMyAppItems = mMyAppItems;
	}

	private View.OnClickListener appItemListener;

	public void setAppItemListener(View.OnClickListener listener) {
		this.appItemListener = listener;
	}

	public void setLocationGroupDeleteListener(ILocationGroupDeleteListener locationGroupDeleteListener) {
		this.locationGroupDeleteListener = locationGroupDeleteListener;
	}

	/**
	 * A null listener keeps the previously set one. The flag only marks that guides were
	 * requested.
	 */
	public void showGuideView(IGuideViewShowListener listener) {
		if (listener != null) {
			this.iGuideViewShowListener = listener;
		}
		showGuideView = true;
	}

	/**
	 * 刷新我发起的信息
	 *
	 * @param sendlist
	 */
	public void setSendListData(ArrayList<WorkList> sendlist) {
		this.sendworkinfos = sendlist;
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
	}

	/**
	 * notenum feeds the row layout and is capped at 1, because the list shows only the newest note
	 * as a shortcut. allNoteNumber keeps the real count.
	 */
	public void setNoteworkinfos(ArrayList<NoteInfo> noteworkinfos) {
		this.noteworkinfos = noteworkinfos;
		notenum = 0;
		if (noteworkinfos != null) {
			notenum = noteworkinfos.size();
		}
		allNoteNumber = notenum;
		if (notenum > 1) {
			notenum = 1;
		}
	}

	public void setReportListData(ArrayList<WorkList> waitlist) {
		this.waitreportlist = waitlist;
	}

	public void setUnreadGuanNum(int guan_msg_num) {
		this.cc_msg_num = guan_msg_num;
	}

	public void setShowSchoolRedPoint(boolean showSchoolRedPoint) {
		this.showSchoolRedPoint = showSchoolRedPoint;
	}

	private View.OnClickListener itemClickListener_School;

	public void setItemClickListener_School(View.OnClickListener itemClickListener_School) {
		this.itemClickListener_School = itemClickListener_School;
	}

	private View.OnClickListener itemClickListener_RadioStation;

	public void setItemClickListener_RadioStation(View.OnClickListener itemClickListener_RadioStation) {
		this.itemClickListener_RadioStation = itemClickListener_RadioStation;
	}

	private View.OnClickListener itemClickListener_RadioPlay;

	public void setItemClickListener_RadioPlay(View.OnClickListener itemClickListener_RadioPlay) {
		this.itemClickListener_RadioPlay = itemClickListener_RadioPlay;
	}

	private ImageView radioStationIv;

	public void setRadioStationIvState(boolean isPlaying) {
		// The play icon is swapped only if a radio row has been created, since the holder stores
		// its button in radioStationIv.
		if (radioStationIv != null) {
			if (isPlaying) {
				radioStationIv.setImageResource(R.drawable.home_pause_icon);
			} else {
				radioStationIv.setImageResource(R.drawable.home_play_icon);
			}
		}
	}

	private View.OnClickListener itemClickListener_Send;

	public void setItemClickListener_Send(View.OnClickListener itemClickListener_Send) {
		this.itemClickListener_Send = itemClickListener_Send;
	}

	public void setHasnew(boolean hasnew) {
		this.hasnew = hasnew;
	}

	public void setFuturenew(boolean futurenew_para) {
		this.futurenew = futurenew_para;
	}

	/**
	 * The school row exists only when the course has a non-empty title. A null course or an empty
	 * title removes the row from the layout.
	 */
	public void setAcCourseFirst(AcCourseFirst acCourseFirst) {
		this.acCourseFirst = acCourseFirst;
		if (acCourseFirst == null) {
			schoolNum = 0;
		} else {
			if (TextUtils.isEmpty(acCourseFirst.getTitle())) {
				schoolNum = 0;
			} else {
				schoolNum = 1;
			}
		}
	}

	/**
	 * The radio row exists whenever a radio object is set, even one whose item list is empty.
	 */
	public void setEverydayRadio(EverydayRadio everydayRadio) {
		this.everydayRadio = everydayRadio;
		if (everydayRadio == null) {
			radioStationNum = 0;
		} else {
			radioStationNum = 1;
		}
	}

	public void setNowdatastr(String nowstr) {
		this.nowdatastr = nowstr;
	}

	public void setSendWork(WorkList sendWork) {
		this.sendWork = sendWork;
	}

	public void setSend_msg_num(int send_msg_num) {
		this.send_msg_num = send_msg_num;
	}

	/**
	 * Rebuilds the flat do list and the multi-assignee groups. Only the first item of each group
	 * gets a row, and the rest are reached through the group list stored in the map.
	 */
	public void setDoListData(List<WorkList> dolist) {
		if (dolist != null) {
			allnum = dolist.size();
		} else {
			allnum = 0;
		}
		// The maps are cleared rather than recreated, so bound rows keep reading the same map
		// objects after a refresh.
		doworkinfos.clear();
		if (multi_doworks_map != null) {
			multi_doworks_map.clear();
		}
		if (multi_sending_doworks_map != null) {
			multi_sending_doworks_map.clear();
		}
		if (allnum > 0) {
			for (WorkList workinfo : dolist) {
				// A negative id marks a locally created item that is still sending. Multi-assignee
				// copies are grouped by local_create_time because they have no server
				// multi_task_id yet.
				if (workinfo.id < 0) {//生成的发送中的任务
					// A value of 0 or 1 is treated as single-assignee here. setCcListData groups
					// every count except exactly 1.
					if (workinfo.multi_do_user_num <= 1) {
						doworkinfos.add(workinfo);
					} else {
						if (multi_sending_doworks_map == null) {
							multi_sending_doworks_map = new LongSparseArray<>(3);
						}
						ArrayList<WorkList> workList_tmp = multi_sending_doworks_map.get(workinfo.local_create_time);
						if (workList_tmp == null) {
							workList_tmp = new ArrayList<>();
							workList_tmp.add(workinfo);
							multi_sending_doworks_map.put(workinfo.local_create_time, workList_tmp);
							// Only the first copy with a given creation time is added as a visible
							// row, so a task sent to three people shows once.
							doworkinfos.add(workinfo);
						} else {
							workList_tmp.add(workinfo);
						}
					}
				} else if (workinfo.id == workinfo.multi_task_id || workinfo.multi_task_id == 0) {
					doworkinfos.add(workinfo);
				} else {
					// Child copies of a multi-assignee task appear as their own rows unless the
					// current user posted them. In that case they are gathered under their
					// multi_task_id.
					if (!workinfo.post_uid.equals(myuid)) {
						doworkinfos.add(workinfo);
					} else {
						if (multi_doworks_map == null) {
							multi_doworks_map = new SparseArray<>(3);
						}
						ArrayList<WorkList> workList_tmp = multi_doworks_map.get(workinfo.multi_task_id);
						if (workList_tmp == null) {
							workList_tmp = new ArrayList<>();
							workList_tmp.add(workinfo);
							multi_doworks_map.put(workinfo.multi_task_id, workList_tmp);
						} else {
							workList_tmp.add(workinfo);
						}
					}
				}
			}
		}
		// The second pass appends the parent task, already in doworkinfos, to its children's
		// group, so the group holds every assignee's copy including the parent. A group whose
		// parent is absent holds only the children, and none of them has a row.
		int size = multi_doworks_map != null ? multi_doworks_map.size() : 0;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				int tmp_id = multi_doworks_map.keyAt(i);
				for (WorkList workinfo : doworkinfos) {
					if (workinfo.id == tmp_id) {
						ArrayList<WorkList> workList_tmp = multi_doworks_map.get(tmp_id);
						workList_tmp.add(workinfo);
						break;
					}
				}
			}
		}
		// donum counts visible rows, not source items. allnum keeps the raw input size.
		donum = 0;
		if (doworkinfos != null) {
			donum = doworkinfos.size();
		}

		// nowtime is refreshed here because overdue and repeat-expired checks compare it as a
		// string against item times.
		nowtime = BaseUtil.getnowdaytimestr();
	}


	/**
	 * Builds the cc rows and groups multi-assignee tasks (category "2" with more than one
	 * assignee) by multi_task_id, showing one row per group.
	 */
	public void setCcListData(List<WorkList> cclist) {
		int size = cclist != null ? cclist.size() : 0;
		ccworkinfos.clear();
		if (multi_ccworks_map != null) {
			multi_ccworks_map.clear();
		}
		if (multi_sending_ccworks_map != null) {
			multi_sending_ccworks_map.clear();
		}
		if (size > 0) {
			ArrayList<WorkList> workList_tmp = null;
			boolean isContain;
			int task_id;
			for (WorkList workinfo : cclist) {
				// Sending items are grouped by creation time as in setDoListData, and the continue
				// skips the server-side grouping below.
				if (workinfo.id < 0) {
					// Only exactly 1 stays ungrouped here, so a count of 0 is grouped too.
					if (workinfo.multi_do_user_num == 1) {
						ccworkinfos.add(workinfo);
					} else {
						if (multi_sending_ccworks_map == null) {
							multi_sending_ccworks_map = new LongSparseArray<>(3);
						}
						ArrayList<WorkList> workList_tmp1 = multi_sending_ccworks_map.get(workinfo.local_create_time);
						if (workList_tmp1 == null) {
							workList_tmp1 = new ArrayList<>();
							workList_tmp1.add(workinfo);
							multi_sending_ccworks_map.put(workinfo.local_create_time, workList_tmp1);
							ccworkinfos.add(workinfo);
						} else {
							workList_tmp1.add(workinfo);
						}
					}

					continue;
				}
				if ("2".equals(workinfo.category) && workinfo.multi_do_user_num > 1) {
					if (multi_ccworks_map == null) {
						multi_ccworks_map = new SparseArray<>(3);
					}
					workList_tmp = multi_ccworks_map.get(workinfo.multi_task_id);
					if (workList_tmp == null) {
						workList_tmp = new ArrayList<>();
						workList_tmp.add(workinfo);
						multi_ccworks_map.put(workinfo.multi_task_id, workList_tmp);
						isContain = false;
						// A group's first item gets a row only if no row with the same
						// multi_task_id was already added through the non-grouped branch. This
						// avoids two rows for one task.
						for (WorkList workTmp : ccworkinfos) {
							if (workTmp.multi_task_id == workinfo.multi_task_id) {
								isContain = true;
								break;
							}
						}
						if (!isContain) {
							ccworkinfos.add(workinfo);
						}
					} else {
						workList_tmp.add(workinfo);
					}
				} else {
					// task_id is computed but not read afterwards.
					task_id = workinfo.multi_task_id == 0 ? workinfo.id : workinfo.multi_task_id;
					// Items that are not grouped join an existing group when their multi_task_id
					// matches a group key. Otherwise they become rows. Order matters: an item that
					// comes before its group's first member still gets its own row.
					if (multi_ccworks_map == null) {
						ccworkinfos.add(workinfo);
					} else {
						workList_tmp = multi_ccworks_map.get(workinfo.multi_task_id);
						if (workList_tmp == null) {
							ccworkinfos.add(workinfo);
						} else {
							workList_tmp.add(workinfo);
						}
					}
				}
			}
			// Groups that ended up with a single member are dropped, so that item renders as a
			// plain task. The loop walks backwards because removeAt shifts later indexes down.
			if (multi_ccworks_map != null && multi_ccworks_map.size() > 0) {
				int map_size = multi_ccworks_map.size();
				for (int i = map_size - 1; i >= 0; i--) {
					workList_tmp = multi_ccworks_map.valueAt(i);
					if (workList_tmp != null && workList_tmp.size() == 1) {
						multi_ccworks_map.removeAt(i);
					}
				}
			}
		}
		guannums = 0;
		if (ccworkinfos != null) {
			guannums = ccworkinfos.size();
		}
	}

	public void setnote_names(ArrayList<NoteName> note_names_para) {
		note_names = note_names_para;
		return;
	}

	public void setmsgnumarray(SparseIntArray msgnumarray) {
		workMsgArray = msgnumarray;
	}

	public void setapprovemsgnumarray(LongSparseArray<Integer> approveMsgnumArray) {
		approveMsgArray = approveMsgnumArray;
	}

	public void setvotemsgnumarray(SparseIntArray votemsgnumarray) {
		voteMsgArray = votemsgnumarray;
	}

	public void setOKRScoreMsgArray(SparseIntArray array) {
		OKRScoreMsgArray = array;
	}

	public void setOKRReplyMsgArray(SparseIntArray array) {
		OKRReplyMsgArray = array;
	}

	public void setreportmsgnumarray(SparseIntArray reportmsgnumarray) {
		reportMsgArray = reportmsgnumarray;
	}

	private View.OnLongClickListener longlistener;

	public void setlongclicklistener(View.OnLongClickListener longlistener) {
		this.longlistener = longlistener;
	}

	private View.OnLongClickListener longlistener_multi, longlistener_multi_cc;

	public void setlongclicklistener_multi(View.OnLongClickListener longlistener_multi, View.OnLongClickListener longlistener_multi_cc) {
		this.longlistener_multi = longlistener_multi;
		this.longlistener_multi_cc = longlistener_multi_cc;
	}

	private View.OnClickListener newworklisener;

	public void setnewworklisener(View.OnClickListener newworklisener) {
		this.newworklisener = newworklisener;
	}

	private View.OnClickListener guanworklisener;

	public void setguanworklisener(View.OnClickListener guanworklisener) {
		this.guanworklisener = guanworklisener;
	}

	private View.OnClickListener phone_msgsetlistener;

	public void setphone_msgsetlistener(View.OnClickListener phone_msgsetlistener) {
		this.phone_msgsetlistener = phone_msgsetlistener;
	}

	private View.OnClickListener set_close_lisener;

	public void setcloselisener(View.OnClickListener set_close_lisener) {
		this.set_close_lisener = set_close_lisener;
	}

	private View.OnClickListener newworklisener_voice;

	public void setvoiceworklisener(View.OnClickListener newworklisener_voice) {
		this.newworklisener_voice = newworklisener_voice;
	}

	private View.OnClickListener chulilisener;

	public void setchulilisener(View.OnClickListener chulilisener) {
		this.chulilisener = chulilisener;
	}

	public void setbtoday(boolean today) {
		this.btoday = today;
	}

	public void setphonevis(boolean vis) {
		this.phone_set_vis = vis;
	}

	public void setAllNoteNumber(int allNoteNumber) {
		this.allNoteNumber = allNoteNumber;
	}

	private View.OnClickListener indexCustomerListener;

	public void setIndexCustomerListener(View.OnClickListener indexCustomerListener) {
		this.indexCustomerListener = indexCustomerListener;
	}

	/**
	 * The list must not be null, because its size is read at once.
	 */
	public void setLocationGroupList(ArrayList<LocationGrouplistinfo> locationGrouplistinfos) {
		this.locationGrouplistinfos = locationGrouplistinfos;
		stufflocationnum = locationGrouplistinfos.size();
	}

	/**
	 * Pushes the same lists and unread maps to the home-screen widget provider, but only for the
	 * today page. The provider gets references, so later changes to these lists are seen by it.
	 */
	public void setTodayWorksProviderInfos() {
		if (btoday) {
			Context applicationContext = mContext.getApplicationContext();
			TodayWorksProvider provider = TodayWorksProvider.get(applicationContext);
			provider.setDoworklist(doworkinfos);
			provider.setCcworklist(ccworkinfos);
			provider.setWaitreportlist(waitreportlist);
			provider.setWorkMsgArray(workMsgArray);
			provider.setApproveMsgArray(approveMsgArray);
			provider.setReportMsgArray(reportMsgArray);
			provider.setOKRScoreMsgArray(OKRScoreMsgArray);
			provider.setOKRReplyMsgArray(OKRReplyMsgArray);
			provider.setMulti_works_map(multi_doworks_map, multi_ccworks_map);
			provider.setMulti_sendingworks_map(multi_sending_doworks_map, multi_sending_ccworks_map);
			PrefsUtil.putBoolean2(applicationContext, "memory_first", true);
			WorksRemoteViews views = new WorksRemoteViews(applicationContext);
			views.loadComplete();
			views.notifyAppWidgetViewDataChanged();
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon_type, toppost;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView wran_txt;
		ImageView workimg, work_ignore;
		TextView workcontent, secondcontent, time;
		ImageView alarmimg, repeatimg;
		TextView doname, guantxt;
		ImageView multiimg;
		TextView multi_acceptnum, moreguantxt, cc_unreadnum;
		ImageView failimg;
		TextView task_status2;
		View bottomview, topline, guantoplay, moreguanlayout;
		public View punch_sign;


		public View work_lay;

		public ViewHolder(View itemView) {
			super(itemView);

			icon_type = (ImageView) itemView.findViewById(R.id.icon_type);
			toppost = (ImageView) itemView.findViewById(R.id.toppost);
			msg_bg = itemView.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) itemView.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) itemView.findViewById(R.id.unread_msg_img);
			wran_txt = (TextView) itemView.findViewById(R.id.wran_txt);
			workimg = (ImageView) itemView.findViewById(R.id.workimg);
			work_ignore = (ImageView) itemView.findViewById(R.id.work_ignore);
			workcontent = (TextView) itemView.findViewById(R.id.workcontent);
			secondcontent = (TextView) itemView.findViewById(R.id.secondcontent);
			time = (TextView) itemView.findViewById(R.id.time);
			alarmimg = (ImageView) itemView.findViewById(R.id.alarmimg);
			repeatimg = (ImageView) itemView.findViewById(R.id.repeatimg);
			doname = (TextView) itemView.findViewById(R.id.doname);
			multiimg = (ImageView) itemView.findViewById(R.id.multiimg);
			multi_acceptnum = (TextView) itemView.findViewById(R.id.multi_acceptnum);
			failimg = (ImageView) itemView.findViewById(R.id.failimg);
			task_status2 = (TextView) itemView.findViewById(R.id.task_status2);
			bottomview = itemView.findViewById(R.id.bottomview);
			topline = itemView.findViewById(R.id.topline);
			guantoplay = itemView.findViewById(R.id.guantoplay);
			moreguantxt = (TextView) itemView.findViewById(R.id.moreguantxt);
			moreguanlayout = itemView.findViewById(R.id.moreguanlayout);
			cc_unreadnum = (TextView) itemView.findViewById(R.id.cc_unreadnum);
			work_lay = itemView.findViewById(R.id.work_lay);
			punch_sign = itemView.findViewById(R.id.punch_sign);
		}

	}

	class ViewHolder_Wait extends RecyclerView.ViewHolder {
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView typetxt, fromname, work_content, time, status;

		View topline;
		View work_lay;

		public ViewHolder_Wait(View itemView) {
			super(itemView);

			icon_type = (ImageView) itemView.findViewById(R.id.icon_type);
			msg_bg = itemView.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) itemView.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) itemView.findViewById(R.id.unread_msg_img);
			typetxt = (TextView) itemView.findViewById(R.id.typetxt);
			fromname = (TextView) itemView.findViewById(R.id.fromname);
			work_content = (TextView) itemView.findViewById(R.id.workcontent);
			time = (TextView) itemView.findViewById(R.id.time);
			status = (TextView) itemView.findViewById(R.id.status);
			topline = itemView.findViewById(R.id.topline);
			work_lay = itemView.findViewById(R.id.work_lay);
		}

	}

	class ViewHolder_Empty extends RecyclerView.ViewHolder {
		View futurelay;

		public ViewHolder_Empty(View itemView) {
			super(itemView);
			futurelay = itemView.findViewById(R.id.futurelay);
		}

	}


	class ViewHolder_Future extends RecyclerView.ViewHolder {
		View futurelay;

		public ViewHolder_Future(View itemView) {
			super(itemView);
			futurelay = itemView.findViewById(R.id.futurelay);
		}

	}

	public class ViewHolder_New extends RecyclerView.ViewHolder {
		public TextView todaydata;
		public View maskView, allappimg, historyimg, addview;
		View note_ground_layout;
		private View app_lay_1, app_lay_2, app_lay_3, app_lay_4, app_lay_5, app_lay_6, app_lay_7, app_lay_8;
		private ImageView appimg_1, appimg_2, appimg_3, appimg_4, appimg_5, appimg_6, appimg_7, appimg_8;
		private TextView appname_1, appname_2, appname_3, appname_4, appname_5, appname_6, appname_7, appname_8;

		public ViewHolder_New(View itemView) {
			super(itemView);
			note_ground_layout = itemView.findViewById(R.id.note_ground_layout);
			maskView = itemView.findViewById(R.id.maskView);
			todaydata = (TextView) itemView.findViewById(R.id.todaydata);
			allappimg = itemView.findViewById(R.id.allappimg);
			historyimg = itemView.findViewById(R.id.historyimg);
			addview = itemView.findViewById(R.id.addview);

			app_lay_1 = itemView.findViewById(R.id.app_lay_1);
			app_lay_2 = itemView.findViewById(R.id.app_lay_2);
			app_lay_3 = itemView.findViewById(R.id.app_lay_3);
			app_lay_4 = itemView.findViewById(R.id.app_lay_4);
			app_lay_5 = itemView.findViewById(R.id.app_lay_5);
			app_lay_6 = itemView.findViewById(R.id.app_lay_6);
			app_lay_7 = itemView.findViewById(R.id.app_lay_7);
			app_lay_8 = itemView.findViewById(R.id.app_lay_8);

			appimg_1 = (ImageView) itemView.findViewById(R.id.appimg_1);
			appimg_2 = (ImageView) itemView.findViewById(R.id.appimg_2);
			appimg_3 = (ImageView) itemView.findViewById(R.id.appimg_3);
			appimg_4 = (ImageView) itemView.findViewById(R.id.appimg_4);
			appimg_5 = (ImageView) itemView.findViewById(R.id.appimg_5);
			appimg_6 = (ImageView) itemView.findViewById(R.id.appimg_6);
			appimg_7 = (ImageView) itemView.findViewById(R.id.appimg_7);
			appimg_8 = (ImageView) itemView.findViewById(R.id.appimg_8);

			appname_1 = (TextView) itemView.findViewById(R.id.appname_1);
			appname_2 = (TextView) itemView.findViewById(R.id.appname_2);
			appname_3 = (TextView) itemView.findViewById(R.id.appname_3);
			appname_4 = (TextView) itemView.findViewById(R.id.appname_4);
			appname_5 = (TextView) itemView.findViewById(R.id.appname_5);
			appname_6 = (TextView) itemView.findViewById(R.id.appname_6);
			appname_7 = (TextView) itemView.findViewById(R.id.appname_7);
			appname_8 = (TextView) itemView.findViewById(R.id.appname_8);
		}

	}


	class ViewHolder_School extends RecyclerView.ViewHolder {
		View rootview, school_lay, topline;
		View unread_msg_img;
		TextView timetxt, schoolcontent;

		public ViewHolder_School(View itemView) {
			super(itemView);
			rootview = itemView.findViewById(R.id.rootview);
			topline = itemView.findViewById(R.id.topline);
			school_lay = itemView.findViewById(R.id.school_lay);
			timetxt = (TextView) itemView.findViewById(R.id.timetxt);
			schoolcontent = (TextView) itemView.findViewById(R.id.schoolcontent);
			unread_msg_img = itemView.findViewById(R.id.unread_msg_img);
		}
	}

	class ViewHolder_Send extends RecyclerView.ViewHolder {
		View msg_bg, work_lay;
		TextView unread_msg_number, work_content;
		ImageView unread_msg_img;

		public ViewHolder_Send(View itemView) {
			super(itemView);
			msg_bg = itemView.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) itemView.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) itemView.findViewById(R.id.unread_msg_img);
			work_content = (TextView) itemView.findViewById(R.id.workcontent);

				work_lay = itemView.findViewById(R.id.work_lay);

		}
	}

	class ViewHolder_Note extends RecyclerView.ViewHolder {
		TextView work_content;
		View work_lay;

		public ViewHolder_Note(View itemView) {
			super(itemView);

			work_content = (TextView) itemView.findViewById(R.id.workcontent);
			work_lay = itemView.findViewById(R.id.work_lay);

		}

	}

	class ViewHolder_OKR extends RecyclerView.ViewHolder {
		ImageView icon_type, toppost;
		TextView unread_msg_number, workcontent, time, okrmonth;
		ImageView unread_msg_img, failimg;
		View bottomview, topline;
		public View work_lay;

		public ViewHolder_OKR(View itemView) {
			super(itemView);

			icon_type = (ImageView) itemView.findViewById(R.id.icon_type);
			toppost = (ImageView) itemView.findViewById(R.id.toppost);
			unread_msg_number = (TextView) itemView.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) itemView.findViewById(R.id.unread_msg_img);
			workcontent = (TextView) itemView.findViewById(R.id.workcontent);
			okrmonth = (TextView) itemView.findViewById(R.id.okrmonth);
			time = (TextView) itemView.findViewById(R.id.time);
			failimg = (ImageView) itemView.findViewById(R.id.failimg);
			bottomview = itemView.findViewById(R.id.bottomview);
			topline = itemView.findViewById(R.id.topline);
			work_lay = itemView.findViewById(R.id.work_lay);

		}

	}

	class ViewHolder_stufflocation extends RecyclerView.ViewHolder {
		ImageView redpoint;
		TextView tv_title;
		TextView tv_name;
		TextView tv_member;
		LinearLayout rightview;
		View content;
		ImageView iv_icon;


		public ViewHolder_stufflocation(View itemView) {
			super(itemView);
			redpoint = (ImageView) itemView.findViewById(R.id.red_point);
			iv_icon = (ImageView) itemView.findViewById(R.id.redpoint);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_member = (TextView) itemView.findViewById(R.id.tv_member);
			rightview = (LinearLayout) itemView.findViewById(R.id.right);
			content = itemView.findViewById(R.id.content);

		}

	}

	class ViewHolder_RadioStation extends RecyclerView.ViewHolder {
		View radiostation_lay;
		ImageView radioPlay;
		View unread_msg_img;
		TextView radioContent;

		public ViewHolder_RadioStation(View itemView) {
			super(itemView);
			radiostation_lay = itemView.findViewById(R.id.radiostation_lay);
			radioContent = (TextView) itemView.findViewById(R.id.radioContent);
			unread_msg_img = itemView.findViewById(R.id.unread_msg_img);
			radioPlay = (ImageView) itemView.findViewById(R.id.radioPlay);

			radioStationIv = radioPlay;
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		if (viewType == VIEWTYPE_TOP_NEW) {//新的待处理
			holder = new ViewHolder_New(mInflater.inflate(R.layout.newwork_viewpage, parent, false));
		} else if (viewType == VIEWTYPE_DO_WORK_TWO) {
			holder = new ViewHolder(mInflater.inflate(R.layout.daywork_twoline_new, parent, false));
		} else if (viewType == VIEWTYPE_DO_WORK_THREE) {
			holder = new ViewHolder(mInflater.inflate(R.layout.daywork_threeline_new, parent, false));
		} else if (viewType == VIEWTYPE_EMPTY) {//空待处理
			holder = new ViewHolder_Empty(mInflater.inflate(R.layout.emptywork, parent, false));

		} else if (viewType == VIEWTYPE_TOP_FUTURE_NEW) {//新的将来要做
			holder = new ViewHolder_Future(mInflater.inflate(R.layout.futurework, parent, false));

		} else if (viewType == VIEWTYPE_OKR) {
			holder = new ViewHolder_OKR(mInflater.inflate(R.layout.daywork_okr, parent, false));
		} else if (viewType == VIEWTYPE_RADIOSTATION) {
			holder = new ViewHolder_RadioStation(mInflater.inflate(R.layout.daywork_radiostation, parent, false));
		} else if (viewType == VIEWTYPE_SCHOOL) {
			holder = new ViewHolder_School(mInflater.inflate(R.layout.daywork_school, parent, false));
		} else if (viewType == VIEWTYPE_SEND) {
			holder = new ViewHolder_Send(mInflater.inflate(R.layout.daywork_send, parent, false));
		} else if (viewType == VIEWTYPE_NOTE) {
			holder = new ViewHolder_Note(mInflater.inflate(R.layout.daywork_mynote, parent, false));
		}

		return holder;
	}


	/**
	 * Row order is fixed: the header at 0, then at most one note row, the "sent" row, the radio
	 * row, the school row, the do rows and the cc rows. Each section's start is the sum of the
	 * counts before it, so any count change must be followed by a notify call.
	 */
	@Override
	public int getItemViewType(int position) {

		int type;
		int in_do = 0;
		int in_cc = 0;
		if (position == (0)) {
			if (futurenew) {
				type = VIEWTYPE_TOP_FUTURE_NEW;//新的未要做的视图
			} else {
				type = VIEWTYPE_TOP_NEW;//新的待处理视图
			}

		} else if ((sendNum + donum + radioStationNum + schoolNum + guannums) == 0 && btoday && position == 1) {//空待处理
			type = VIEWTYPE_EMPTY;
		} else if (position < newn + notenum) {//我的笔记
			type = VIEWTYPE_NOTE;
		} else if (position == newn + notenum) {//发起的任务视图
			type = VIEWTYPE_SEND;
		} else if (radioStationNum != 0 && position == newn + notenum + sendNum) {//每日电台
			type = VIEWTYPE_RADIOSTATION;
		} else if (schoolNum != 0 && position == newn + sendNum + radioStationNum + notenum) {//学校视图
			type = VIEWTYPE_SCHOOL;
		} else if (donum > 0 && position <= donum - 1 + newn + sendNum + radioStationNum + notenum + schoolNum) {//要做的视图
			in_do = position - (newn + sendNum + radioStationNum + notenum + schoolNum);//要做的数据位置
			WorkList doworkinfo = doworkinfos.get(in_do);
			if ("7".equals(doworkinfo.category) || "8".equals(doworkinfo.category) || "12".equals(doworkinfo.category)) {
				type = VIEWTYPE_DO_WORK_TWO;
			} else {
				if ("6".equals(doworkinfo.category)) {//审批
					type = VIEWTYPE_DO_WORK_TWO;
				} else if ("11".equals(doworkinfo.category)) {//okr
					type = VIEWTYPE_OKR;
				} else if ("18".equals(doworkinfo.category)) {//客户
					type = VIEWTYPE_DO_WORK_TWO;
				} else {
					// Voice attachments (attachment_type 2) always get the three-line layout, even
					// without second_line text.
					if (doworkinfo.attachment_type == 2) {
						type = VIEWTYPE_DO_WORK_THREE;
					} else if ("250".equals(doworkinfo.category)) {//定位功能
						type = VIEWTYPE_DO_WORK_TWO;
					} else if (!isNull(doworkinfo.second_line)) {
						type = VIEWTYPE_DO_WORK_THREE;
					} else if ((doworkinfo.attachment_type == 1 || doworkinfo.attachment_type == 2)
							&& !isNull(doworkinfo.attachment_url)) {
						type = VIEWTYPE_DO_WORK_THREE;
					} else {
						type = VIEWTYPE_DO_WORK_TWO;
					}
				}

			}
		} else if (guannums > 0 && position <= guannums - 1 + newn + donum + sendNum + notenum + radioStationNum + schoolNum) {//关注的信息
			in_cc = position - (newn + sendNum + donum + notenum + radioStationNum + schoolNum);
			WorkList ccworkinfo = ccworkinfos.get(in_cc);
			if ("6".equals(ccworkinfo.category)) {//审批
				// For cc approvals, period_summary_val "3" selects the compact two-line layout.
				// Any other value shows the "needs X to approve" line plus a second line.
				if ("3".equals(ccworkinfo.period_summary_val)) {
					type = VIEWTYPE_DO_WORK_TWO;
				} else {
					type = VIEWTYPE_DO_WORK_THREE;
				}

			} else {
				// Items posted by the current user always use three lines, because the first line
				// becomes "assigned to …" and the content moves to the second line.
				if (ccworkinfo.post_uid.equals(myuid)) {
					type = VIEWTYPE_DO_WORK_THREE;
				} else {
					if (ccworkinfo.attachment_type == 2) {
						type = VIEWTYPE_DO_WORK_THREE;
					}else if (!isNull(ccworkinfo.second_line)) {
						type = VIEWTYPE_DO_WORK_THREE;
					} else if (ccworkinfo.attachment_type == 1
							&& !isNull(ccworkinfo.attachment_url)) {
						type = VIEWTYPE_DO_WORK_THREE;
					} else {
						type = VIEWTYPE_DO_WORK_TWO;
					}
				}
			}
		} else {
			type = VIEWTYPE_DO_WORK_TWO;
		}
		return type;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final int type = getItemViewType(position);
		if (type == VIEWTYPE_DO_WORK_TWO || type == VIEWTYPE_DO_WORK_THREE) {
			setData_Do_or_Cc((ViewHolder) holder, position, type);

		} else if (type == VIEWTYPE_TOP_NEW) {
			setData_New((ViewHolder_New) holder, position, type);
		} else if (type == VIEWTYPE_TOP_FUTURE_NEW) {
			setData_Future((ViewHolder_Future) holder, position, type);

		} else if (type == VIEWTYPE_OKR) {
			setData_OKR((ViewHolder_OKR) holder, position, type);

		} else if (type == VIEWTYPE_RADIOSTATION) {
			setData_RadioStation((ViewHolder_RadioStation) holder, position, type);
		} else if (type == VIEWTYPE_SCHOOL) {
			setData_School((ViewHolder_School) holder, position, type);
		} else if (type == VIEWTYPE_SEND) {
			setData_Send((ViewHolder_Send) holder, position, type);
		} else if (type == VIEWTYPE_NOTE) {
			setData_Note((ViewHolder_Note) holder, position, type);
		}
	}

	/**
	 * Rows up to the end of the do section go to setData_Do, and everything after is treated as
	 * cc. This range must match getItemViewType.
	 */
	private void setData_Do_or_Cc(ViewHolder holder, int position, int type) {
		if (donum > 0 && position <= donum - 1 + newn + sendNum + radioStationNum + schoolNum + notenum) {
			setData_Do(holder, position, type);
		} else {
			setData_Cc(holder, position, type);
		}
	}

	/**
	 * The note is fetched at position minus the header, so with one header row position 1 maps to
	 * note index 0.
	 */
	private void setData_Note(ViewHolder_Note holder, final int position, int type) {
		int real_in_do = position - newn;
		NoteInfo noteInfo = noteworkinfos.get(real_in_do);
		String title = "";
		if (!isNull(noteInfo.getAttachmentUrl())) {
			if (noteInfo.getAttachmentType() == 1) {
				title = "[图片]";
			} else if (noteInfo.getAttachmentType() == 2) {
				title = "[声音]";
			} else if (noteInfo.getAttachmentType() == 3) {
				title = "[附件]";
			}
		}
		String content = noteInfo.getContent();
		// Without a title, the preview is the body with embedded img, audio and attach tags
		// stripped, and spaces and newlines removed. For example, "a <img src=x/> b" becomes "ab".
		if (isNull(noteInfo.getTitle())) {
			content = content.replaceAll("<img src.*?/>", "");
			content = content
					.replaceAll("<audio src.*?</audio>", "");
			content = content
					.replaceAll("<attach src.*?</attach>", "");
			content = content.replace(" ", "");
			content = content.replace("\n", "");
		} else {
			content = noteInfo.getTitle();
		}
		title = title + content;
		holder.work_content.setText(title);
		holder.work_lay.setOnClickListener(more_noteclicklistener);
	}

	private View.OnClickListener more_noteclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyNoteWorkActivity.class);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Binds one do row by category. Each branch sets visibility on every view it uses, because
	 * recycled holders keep the state left by other categories.
	 */
	private void setData_Do(ViewHolder holder, final int position, int type) {
		holder.workcontent.setMaxLines(1);


		// Same offset as in getItemViewType. With header, note, send, radio and school all at 1,
		// position 5 maps to do index 0.
		int real_in_do = position - newn - sendNum - notenum - radioStationNum - schoolNum;
		final WorkList workinfo = doworkinfos.get(real_in_do);
		if (workinfo != null) {
			holder.guantoplay.setVisibility(View.GONE);
			if(holder.punch_sign!=null){
				holder.punch_sign.setVisibility(View.GONE);
			}
			holder.moreguanlayout.setVisibility(View.GONE);
			holder.topline.setVisibility(View.GONE);
			if (workinfo.gettoptime() > 0) {
				holder.toppost.setVisibility(View.VISIBLE);
			} else {
				holder.toppost.setVisibility(View.GONE);
			}
			holder.work_ignore.setVisibility(View.GONE);

			boolean isfail = "fail".equals(workinfo.sendsuccess);
			if (isfail) {
				holder.failimg.setVisibility(View.VISIBLE);
				int failimg_res = R.drawable.send_fail_icon;
				if (workinfo.category.equals("8")) {
					failimg_res = R.drawable.send_fail_note_icon;
				}
				holder.failimg.setImageResource(failimg_res);
				holder.failimg.setOnClickListener(item_resend_clicklistener);
				holder.failimg.setTag(workinfo);
			} else {
				holder.failimg.setVisibility(View.GONE);
				holder.failimg.setTag(null);
			}
			if ("250".equals(workinfo.category)) {
				holder.icon_type.setImageResource(R.drawable.location);
				String caption = workinfo.getName();
				// The location caption is cut to 15 characters plus "..." so the first line fits.
				if (caption.length() > 15) {
					caption = caption.substring(0, 15) + "...";
				}
				holder.workcontent.setText("定位（" + caption + ")");
				String members = workinfo.getMember_name();
				holder.time.setText(members);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);

				holder.unread_msg_img.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.guantoplay.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.doname.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.GONE);

			} else if ("7".equals(workinfo.category)) {
				holder.icon_type.setImageResource(R.drawable.icon_report);
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				String post_name = workinfo.post_nickname;
				if (note_names != null && note_names.size() > 0) {
					NoteName note_name;
					for (int ii = 0; ii < note_names.size(); ii++) {
						note_name = note_names.get(ii);
						if (note_name.getuid().equals(workinfo.post_uid)) {
							post_name = note_name.getnote_name();
							break;
						}
					}
				}
				holder.doname.setVisibility(View.GONE);
				String content = post_name + "：" + workinfo.period_summary_name;
				holder.workcontent.setText(content);
				holder.workcontent.setTextColor(0xFF222222);
				holder.workcontent.getPaint().setStrikeThruText(false);
				String timestr = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
				holder.time.setText(timestr);
				String before = workinfo.task_status;
				holder.unread_msg_img.setVisibility(View.GONE);
				holder.msg_bg.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				// Reports, approvals, votes and announcements in the do list always show a badge
				// of "1", because each stands for one pending action and not a message count.
				holder.unread_msg_number.setText("1");

				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.VISIBLE);
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("未阅");


				holder.guantoplay.setVisibility(View.GONE);
				// Only the last do row shows the bottom spacer, and only when no cc rows follow
				// it.
				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);

			} else if ("6".equals(workinfo.category)) {
				String post_name = workinfo.post_nickname;
				if (note_names != null && note_names.size() > 0) {
					NoteName note_name;
					for (int ii = 0; ii < note_names.size(); ii++) {
						note_name = note_names.get(ii);
						if (note_name.getuid().equals(workinfo.post_uid)) {
							post_name = note_name.getnote_name();
							break;
						}
					}
				}
				holder.doname.setVisibility(View.GONE);
				holder.icon_type.setImageResource(R.drawable.icon_approve);
				holder.wran_txt.setVisibility(View.GONE);
				holder.unread_msg_img.setVisibility(View.GONE);
				holder.msg_bg.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setText("1");
				holder.workimg.setVisibility(View.GONE);
				String content = post_name + "：" + workinfo.period_summary_name;
				holder.workcontent.setText(content);
				holder.workcontent.setTextColor(0xFF222222);
				holder.workcontent.getPaint().setStrikeThruText(false);

				String timestr = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
				holder.time.setText(timestr);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.VISIBLE);

				holder.task_status2.setText(getApproveStatusString(workinfo));
				if ("-1".equals(workinfo.task_status)) {
					holder.task_status2.setTextColor(0xFFFF6B6B);
				} else {
					holder.task_status2.setTextColor(0xFFC3C3C3);
				}

				holder.guantoplay.setVisibility(View.GONE);
				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);
			} else if ("12".equals(workinfo.category)) {
				if ("0".equals(workinfo.task_status)) {
					holder.icon_type.setImageResource(R.drawable.icon_vote_s);
				} else {
					holder.icon_type.setImageResource(R.drawable.icon_vote_n);
				}
				holder.msg_bg.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setText("1");
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				if (!workinfo.post_uid.equals(myuid)) {
					String post_name = workinfo.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						NoteName note_name;
						for (int ii = 0; ii < note_names.size(); ii++) {
							note_name = note_names.get(ii);
							if (note_name.getuid().equals(workinfo.post_uid)) {
								post_name = note_name.getnote_name();
								break;
							}
						}
					}
					holder.doname.setVisibility(View.VISIBLE);
					holder.doname.setText(post_name);
				} else {
					holder.doname.setVisibility(View.GONE);
				}
				String content = workinfo.content;
				holder.workcontent.setText(content);
				String timestr = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
				holder.time.setText(timestr);
				holder.unread_msg_img.setVisibility(View.GONE);
				String status = workinfo.task_status;
				if ("0".equals(status)) {
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("待投票");
					holder.task_status2.setVisibility(View.VISIBLE);
					holder.workcontent.setTextColor(0XFF222222);
					holder.icon_type.setImageResource(R.drawable.icon_vote_s);
				} else if ("1".equals(status)) {
					holder.task_status2.setTextColor(0XFFB5B5B5);
					holder.task_status2.setText("已投票");
					holder.task_status2.setVisibility(View.VISIBLE);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
				} else if ("8".equals(status)) {
					holder.task_status2.setTextColor(0XFFB5B5B5);
					holder.task_status2.setText("已截止");
					holder.task_status2.setVisibility(View.VISIBLE);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
				} else if ("9".equals(status)) {
					holder.task_status2.setTextColor(0XFFB5B5B5);
					holder.task_status2.setText("已完成");
					holder.task_status2.setVisibility(View.VISIBLE);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
				} else {
					holder.task_status2.setVisibility(View.GONE);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
				}
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.guantoplay.setVisibility(View.GONE);
				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);
			} else if ("17".equals(workinfo.category)) {//考勤
				holder.icon_type.setImageResource(R.drawable.icon_attendance);
				holder.workcontent.setText(workinfo.period_schedule_val);
				holder.workcontent.setTextColor(0XFF222222);
				holder.time.setText(workinfo.content);
				// Attendance rows have a punch button. Its tag holds the work item, and R.id.TAG
				// holds the last punch time for a 10-second throttle.
				holder.punch_sign.setVisibility(View.VISIBLE);
				holder.punch_sign.setTag(workinfo);
				// The throttle time is reset to 0 on every bind, so a recycled row starts
				// unthrottled.
				holder.punch_sign.setTag(R.id.TAG, 0L);
				holder.punch_sign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long lastSignTime = (long) v.getTag(R.id.TAG);
						long now = System.currentTimeMillis();
						// Taps within 10 000 ms of the previous punch on this view are refused
						// with a toast.
						if (now - lastSignTime <= 10 * 1000) {
							ToastUtil.showLongToast(DingdingApplication.getmAppContext(), "10秒内不可连续打卡哟~");
							return;
						}
						v.setTag(R.id.TAG, now);
						WorkList workList = (WorkList) v.getTag();
						DingdingApplication app = (DingdingApplication) mContext
								.getApplicationContext();
						PunchSignService.startActionFoo(mContext, app.getUser_2().getId(),
								String.valueOf(workList.id), workList.workgroup_id);
						BaseUtil.setUmengEvent(mContext, "480_kaoqin_homeindex_click");
					}
				});

				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				holder.msg_bg.setVisibility(View.GONE);
				holder.unread_msg_number.setVisibility(View.GONE);
				holder.unread_msg_img.setVisibility(View.GONE);
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.doname.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.GONE);
				holder.failimg.setVisibility(View.GONE);

				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);
			} else if ("18".equals(workinfo.category)) {//客户
				holder.icon_type.setImageResource(R.drawable.crm_index_schedule);
				if (workinfo.period_summary_name.equals("customer_manager")) {
					holder.workcontent.setText(workinfo.period_summary_val);
					holder.workcontent.setTextColor(mContext.getResources().getColor(R.color.gray22));
					holder.time.setTextColor(mContext.getResources().getColor(R.color.gray8A));
					holder.time.setText(workinfo.period_schedule_val);
				} else {
					holder.workcontent.setText(workinfo.period_summary_val);
					holder.workcontent.setTextColor(mContext.getResources().getColor(R.color.gray22));
					holder.time.setTextColor(mContext.getResources().getColor(R.color.gray8A));
					if (schoolNum == 0 && radioStationNum == 0) {
						holder.topline.setVisibility(View.VISIBLE);
					} else {
						holder.topline.setVisibility(View.GONE);
					}
					holder.time.setText("查看您的客户信息");
					// The red dot stays until the "customer_manager_v3_red" preference is set to
					// true.
					if (!PrefsUtil.getBoolean2(mContext, "customer_manager_v3_red")) {
						holder.unread_msg_img.setVisibility(View.VISIBLE);
					} else {
						holder.unread_msg_img.setVisibility(View.GONE);
					}
				}
				holder.task_status2.setVisibility(View.GONE);
				holder.task_status2.setText("已阅");
				holder.task_status2.setTextColor(mContext.getResources().getColor(R.color.grayC3));

				holder.msg_bg.setVisibility(View.GONE);
				holder.unread_msg_number.setVisibility(View.GONE);
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.doname.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.failimg.setVisibility(View.GONE);
				// The click and long-click handlers are attached only when a customer listener is
				// set. Otherwise a recycled row keeps whatever handlers it had before.
				if (indexCustomerListener != null) {
					holder.work_lay.setOnClickListener(indexCustomerListener);
					holder.work_lay.setTag(R.id.TAG, workinfo);
					holder.work_lay.setOnLongClickListener(longlistener);
				}
				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}

			} else if ("9".equals(workinfo.category)) {
				holder.icon_type.setImageResource(R.drawable.icon_gonggao_s);
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				if (!workinfo.post_uid.equals(myuid)) {
					String post_name = workinfo.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						NoteName note_name;
						for (int ii = 0; ii < note_names.size(); ii++) {
							note_name = note_names.get(ii);
							if (note_name.getuid().equals(workinfo.post_uid)) {
								post_name = note_name.getnote_name();
								break;
							}
						}
					}
					holder.doname.setVisibility(View.VISIBLE);
					holder.doname.setText(post_name);
				} else {
					holder.doname.setVisibility(View.GONE);
				}
				String content = workinfo.content;
				holder.workcontent.setText(content);
				String timestr = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
				holder.time.setText(timestr);
				holder.unread_msg_img.setVisibility(View.GONE);

				holder.msg_bg.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setText("1");

				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("未阅");
				holder.task_status2.setVisibility(View.VISIBLE);

				holder.workcontent.setTextColor(0XFF222222);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.guantoplay.setVisibility(View.GONE);

				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);
			} else {
				//处理未处理工作
				boolean not_deal_bf = "2".equals(workinfo.task_status);
				String timestr = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
				holder.time.setText(timestr);
				int tmp_id = workinfo.multi_task_id;
				int index = -1;
				// Synced items look up their group by multi_task_id, and sending items by
				// local_create_time, which are the same keys setDoListData used.
				if (workinfo.id > 0) {
					index = multi_doworks_map != null ? multi_doworks_map.indexOfKey(tmp_id) : -1;
				} else {
					index = multi_sending_doworks_map != null ? multi_sending_doworks_map.indexOfKey(workinfo.local_create_time) : -1;
				}
				boolean aboutviewpager = index >= 0;

				boolean isfinisheddebug = false;
				boolean isignoretestdebug = false;
				//多工
				if (aboutviewpager) {
					holder.multiimg.setVisibility(View.VISIBLE);
					holder.multi_acceptnum.setVisibility(View.GONE);

					ArrayList<WorkList> workList_tmp = null;
					if (workinfo.id > 0) {
						workList_tmp = multi_doworks_map.get(tmp_id);
					} else {
						workList_tmp = multi_sending_doworks_map.get(workinfo.local_create_time);
					}
					int acccept_num = 0;
					int ignore_num = 0;
					int finish_num = 0;
					// Group status: "1" is accepted, "9" is accepted and finished, and "3" is
					// ignored. The group counts as finished when every member is finished or
					// ignored, and as ignored only when all members are ignored.
					int full_num = workList_tmp.size();
					for (WorkList workTmp : workList_tmp) {
						String status = workTmp.task_status;
						if (status.equals("1")) {
							acccept_num++;
						} else if (status.equals("9")) {
							acccept_num++;
							finish_num++;
						} else if (status.equals("3")) {
							ignore_num++;
						}
					}
					isfinisheddebug = finish_num + ignore_num == full_num ? true : false;
					isignoretestdebug = ignore_num == full_num ? true : false;

					// For groups the tag holds the whole member list, which
					// itemclicklistener_multi passes to MultiworkListActivity.
					holder.work_lay.setTag(R.id.TAG, workList_tmp);
				} else {

					holder.multiimg.setVisibility(View.GONE);
					holder.multi_acceptnum.setVisibility(View.GONE);
					if ("9".equals(workinfo.task_status)) {
						isfinisheddebug = true;
					} else if ("3".equals(workinfo.task_status)) {
						isignoretestdebug = true;
					}

				}
				String sec_content = workinfo.content;
				int posn = sec_content.indexOf("\n");
				int len = sec_content.length();
				// Only the first line is shown, and only if the newline is neither the first nor
				// the last character. For example, "a\nb" becomes "a", but "a\n" is kept whole.
				if (posn > 0 && posn < len - 1) {
					sec_content = sec_content.substring(0, posn);
				}
				holder.workcontent.setText(sec_content);

				if (workinfo.post_uid.equals(myuid)) {
					holder.doname.setVisibility(View.GONE);
				} else {
					String post_name = workinfo.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						NoteName note_name;
						for (int ii = 0; ii < note_names.size(); ii++) {
							note_name = note_names.get(ii);
							if (note_name.getuid().equals(workinfo.post_uid)) {
								post_name = note_name.getnote_name();
								break;
							}
						}
					}
					holder.doname.setText(post_name);
					holder.doname.setVisibility(View.VISIBLE);
				}
				holder.task_status2.setVisibility(View.GONE);
				String sys_uid = PrefsUtil.getString2(mContext, "sys_service_uid");
				// Rows posted by the system service account become the first target of the guide
				// overlay.
				if (workinfo.post_uid.equals(sys_uid)) {
					highlightView1 = holder.itemView;
				}
				if (isfinisheddebug) {
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					if (holder.secondcontent != null) {
						holder.secondcontent.setTextColor(0XFFC3C3C3);//变为灰色
					}
					holder.icon_type.setImageResource(R.drawable.icon_task2);
				} else if (isignoretestdebug) {
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					holder.workcontent.getPaint().setStrikeThruText(false);
					if (holder.secondcontent != null) {
						holder.secondcontent.setTextColor(0XFFC3C3C3);//变为灰色
						holder.secondcontent.getPaint().setStrikeThruText(false);
					}
					holder.icon_type.setImageResource(R.drawable.icon_task2);
				} else {
					holder.workcontent.getPaint().setStrikeThruText(false);
					holder.workcontent.setTextColor(0XFF222222);
					if (holder.secondcontent != null) {
						holder.secondcontent.getPaint().setStrikeThruText(false);
						holder.secondcontent.setTextColor(0XFF222222);
					}
					holder.icon_type.setImageResource(R.drawable.icon_task);
				}
				boolean hasimg = false;
				boolean havevoice = false;
				if (workinfo.attachment_type == 1) {
					String url = workinfo.attachment_url;
					if (!isNull(url)) {
						hasimg = true;
						loadimg(url, holder.workimg, options);
					}
				} else if (workinfo.attachment_type == 2) {
					havevoice = true;
					holder.workimg.setImageResource(R.drawable.voice_list_img);
				}
				if (!hasimg && !havevoice) {
					holder.workimg.setVisibility(View.GONE);
				} else {
					holder.workimg.setVisibility(View.VISIBLE);
				}
				if (holder.secondcontent != null) {
					if (!isNull(workinfo.second_line)) {
						holder.secondcontent.setText(workinfo.second_line);
					} else if (hasimg) {
						holder.secondcontent.setText("[图片]");
					} else if (havevoice) {
						holder.secondcontent.setText("[声音]");
					} else if (workinfo.attachment_type == 3) {
						holder.secondcontent.setText("[附件]");
					} else {
						holder.secondcontent.setText("");
					}

				}

				holder.unread_msg_img.setVisibility(View.GONE);

				// Status "2" means the task still waits for acceptance, so it shows a single-item
				// badge.
				if (!not_deal_bf) {
					holder.unread_msg_number.setVisibility(View.GONE);
					holder.msg_bg.setVisibility(View.GONE);
				} else {
					holder.unread_msg_number.setText(String.valueOf(1));
					holder.unread_msg_number.setVisibility(View.VISIBLE);
					holder.msg_bg.setVisibility(View.VISIBLE);
				}
				String repeat_name = workinfo.repeat_name;
				if (isNull(repeat_name) || "不重复".equals(repeat_name)) {
					holder.repeatimg.setVisibility(View.GONE);
				} else {
					String times = workinfo.repeat_end_time;
					if (isNull(nowtime)) {
						nowtime = BaseUtil.getnowdaytimestr();
					}
					// An end time that is empty or starts with "0" means the repetition never
					// ends, so the normal repeat icon is shown.
					if (isNull(times) || times.startsWith("0")) {
						holder.repeatimg.setVisibility(View.VISIBLE);
						holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
					} else {
						// This is a lexicographic comparison, which orders correctly only while
						// both strings use the same fixed-width date format as
						// BaseUtil.getnowdaytimestr.
						if (nowtime.compareTo(times) > 0) {
							holder.repeatimg.setVisibility(View.VISIBLE);
							holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
						} else {
							holder.repeatimg.setVisibility(View.VISIBLE);
							holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
						}
					}
				}

				String remind_time = workinfo.remind_time;
				// Grouped rows never show the alarm, since each member may have its own reminder.
				if (aboutviewpager || isNull(remind_time) || remind_time.startsWith("0")) {
					holder.alarmimg.setVisibility(View.GONE);
				} else {
					boolean ifoverdue = false;
					if (isNull(nowtime)) {
						nowtime = BaseUtil.getnowdaytimestr();
					}
					if (nowtime.compareTo(remind_time) > 0) {
						String key = "alarm_status_" + workinfo.id;
						// The overdue alarm icon needs both a passed reminder time and an
						// alarm_status_<id> preference of 1.
						if (PrefsUtil.getInt2(mContext, key) == 1) {
							ifoverdue = true;
						}

					}
					if (ifoverdue) {
						holder.alarmimg.setVisibility(View.VISIBLE);
						holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
					} else {
						holder.alarmimg.setVisibility(View.VISIBLE);
						holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
					}
				}
				holder.guantoplay.setVisibility(View.GONE);
				if (position == donum - 1 + newn + sendNum + radioStationNum + schoolNum) {
					if (guannums == 0) {
						holder.bottomview.setVisibility(View.VISIBLE);
					} else {
						holder.bottomview.setVisibility(View.GONE);
					}
				} else {
					holder.bottomview.setVisibility(View.GONE);
				}
				if (aboutviewpager) {
					holder.work_lay.setOnClickListener(itemclicklistener_multi);
					// Long press on a group row is enabled only once the group is finished.
					if (isfinisheddebug) {
						holder.work_lay.setOnLongClickListener(longlistener_multi);
					} else {
						holder.work_lay.setOnLongClickListener(null);
					}
				} else {
					holder.work_lay.setOnClickListener(itemclicklistener);
					holder.work_lay.setOnLongClickListener(longlistener);
					holder.work_lay.setTag(R.id.TAG, workinfo);
				}
				if (!aboutviewpager) {
					String task_status = workinfo.task_status;
					if ("8".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("等待验收");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("9".equals(task_status)) {
						holder.task_status2.setTextColor(0XFFC3C3C3);
						holder.task_status2.setText("已结束");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("7".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("等待审核");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("3".equals(task_status)) {
						holder.task_status2.setTextColor(0XFFC3C3C3);
						holder.task_status2.setText("已忽略");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("2".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("待接受");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else {
						String end_tim = workinfo.end_time;
						holder.wran_txt.setVisibility(View.GONE);
						if (!isNull(end_tim) && !end_tim.startsWith("0") && nowtime.compareTo(end_tim) >= 0) {
							holder.task_status2.setTextColor(0xFFFF6B6B);
							holder.task_status2.setText("逾期");
							holder.task_status2.setVisibility(View.VISIBLE);
						} else {
							holder.task_status2.setVisibility(View.GONE);
						}
					}
				}
			}

		}
	}

	/**
	 * Binds one cc row. last_cc is true for the first cc item (index 0), which shows the section
	 * header above it.
	 */
	private void setData_Cc(ViewHolder holder, final int position, int type) {
		// cc index = position minus every section before it. For example, with donum=2 and the
		// other counts at 1, position 7 maps to cc index 0.
		int real_in_cc = position - newn - sendNum - donum - radioStationNum - schoolNum- notenum;
		WorkList workinfo = ccworkinfos.get(real_in_cc);
		boolean last_cc = real_in_cc == 0;
		if (workinfo != null) {
			holder.topline.setVisibility(View.GONE);
			if(holder.punch_sign!=null){
				holder.punch_sign.setVisibility(View.GONE);
			}
			if ("fail".equals(workinfo.sendsuccess)) {
				holder.failimg.setVisibility(View.VISIBLE);
				holder.failimg.setOnClickListener(item_resend_clicklistener);
				holder.failimg.setTag(workinfo);
			} else {
				holder.failimg.setVisibility(View.GONE);
				holder.failimg.setTag(null);
			}

			boolean hasimg = false;
			boolean havevoice = false;
			boolean isignore = false;
			int msg_num = 0;
			boolean isfinishedtest = false;
			boolean isignoretest = false;
			boolean multi_here = false;
			boolean mypost = false;
			int acceptnum = 0, fullnum = 0;
			if (workinfo.attachment_type == 1) {
				String url = workinfo.attachment_url;
				if (!isNull(url)) {
					hasimg = true;
				}
			} else if (workinfo.attachment_type == 2) {
				havevoice = true;
			}
			// By default long press is disabled for cc rows. Only approvals the user can still act
			// on turn it on below.
			holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
			boolean canApprove = false;
			String time = BaseUtil.TransTime(workinfo.create_time, todaystr, yestodaystr);
			holder.time.setText(time);
			if ("6".equals(workinfo.category)) {
				if (approveMsgArray != null) {
					long all_id = (((long) workinfo.id) << 32) + workinfo.multi_task_id;
					Integer approve_msg_number = approveMsgArray.get(all_id);
					msg_num = approve_msg_number != null ? approve_msg_number : 0;
				} else {
					msg_num = 0;
				}
				holder.multiimg.setVisibility(View.GONE);
				String do_name = workinfo.do_nickname;
				if (note_names != null && note_names.size() > 0) {
					NoteName note_name;
					for (int ii = 0; ii < note_names.size(); ii++) {
						note_name = note_names.get(ii);
						if (note_name.getuid().equals(workinfo.do_uid)) {
							do_name = note_name.getnote_name();
							break;
						}
					}
				}

				// An approval can be acted on while its status is "0" or while it has unread
				// messages.
				if ("0".equals(workinfo.task_status) || msg_num > 0) {
					canApprove = true;
				} else {
					canApprove = false;
				}
				if (canApprove) {
					holder.icon_type.setImageResource(R.drawable.icon_approve);
					holder.workcontent.setTextColor(0xFF222222);

					if (type != VIEWTYPE_DO_WORK_TWO) {
						holder.secondcontent.setTextColor(0xFF8A8A8A);
					}
				} else {
					holder.icon_type.setImageResource(R.drawable.icon_approve2);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					if (type != VIEWTYPE_DO_WORK_TWO) {
						holder.secondcontent.setTextColor(0xFFC3C3C3);
					}
				}
				holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, canApprove);

				holder.msg_bg.setVisibility(View.GONE);
				holder.unread_msg_number.setVisibility(View.GONE);
				holder.wran_txt.setVisibility(View.GONE);
				holder.workimg.setVisibility(View.GONE);
				if (type == VIEWTYPE_DO_WORK_THREE) {
					String firstline = "需要" + do_name + "审批";
					holder.workcontent.setText(firstline);
					holder.doname.setVisibility(View.GONE);
				} else {
					String post_name = workinfo.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						NoteName note_name;
						for (int ii = 0; ii < note_names.size(); ii++) {
							note_name = note_names.get(ii);
							if (note_name.getuid().equals(workinfo.post_uid)) {
								post_name = note_name.getnote_name();
								break;
							}
						}
					}
					String firstline = workinfo.period_summary_name;
					holder.workcontent.setText(firstline);
					holder.doname.setText(post_name);
					holder.doname.setVisibility(View.VISIBLE);

				}
				holder.workcontent.getPaint().setStrikeThruText(false);

				if (type != VIEWTYPE_DO_WORK_TWO) {
					holder.secondcontent.setText(workinfo.period_summary_name);
					holder.secondcontent.getPaint().setStrikeThruText(false);

				}
				holder.time.setText(time);
				holder.unread_msg_img.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.VISIBLE);
				String text = getApproveStatusString(workinfo);
				holder.task_status2.setText(text);
				holder.task_status2.setTextColor(0xFFC3C3C3);
				hasimg = false;
			} else if ("7".equals(workinfo.category)) {
				int report_rs = 0;

				if (reportMsgArray != null) {
					report_rs = reportMsgArray.get(workinfo.id);
					msg_num = report_rs;
				} else {
					msg_num = 0;
				}
				holder.multiimg.setVisibility(View.GONE);
				int multi_do_user_num = workinfo.multi_do_user_num;
				int multi_finish_num = workinfo.multi_finish_num;
				String report_status = workinfo.task_status;
				int unread_num = multi_do_user_num - multi_finish_num;
				// period_summary_val "3" hides the status label and shows the poster's name before
				// the time.
				if ("3".equals(workinfo.period_summary_val)) {
					holder.task_status2.setVisibility(View.GONE);
				} else {
					holder.task_status2.setVisibility(View.VISIBLE);
				}
				if (report_status.equals("-1")) {
					holder.icon_type.setImageResource(R.drawable.icon_report);
					holder.workcontent.setTextColor(0xFF222222);
					if (type != VIEWTYPE_DO_WORK_TWO) {
						holder.secondcontent.setTextColor(0xFF8A8A8A);
					}
					holder.time.setTextColor(0xFFCCCCCC);
					holder.task_status2.setTextColor(0xFFFC686A);
					holder.task_status2.setText("未阅");
				} else if (report_status.equals("0")) {
					holder.icon_type.setImageResource(R.drawable.icon_report);
					holder.workcontent.setTextColor(0xFF222222);
					if (type != VIEWTYPE_DO_WORK_TWO) {
						holder.secondcontent.setTextColor(0xFF8A8A8A);
					}
					holder.time.setTextColor(0xFFC3C3C3);
					holder.task_status2.setTextColor(0xFFC3C3C3);
					holder.task_status2.setText("等待阅读");
				} else if (report_status.equals("1")) {
					// A read report stays highlighted only when it has unread messages and
					// period_summary_val is "0".
					if (msg_num > 0 && "0".equals(workinfo.period_summary_val)) {
						holder.icon_type.setImageResource(R.drawable.icon_report);
						holder.workcontent.setTextColor(0xFF222222);
						if (type != VIEWTYPE_DO_WORK_TWO) {
							holder.secondcontent.setTextColor(0xFF8A8A8A);
						}
						holder.time.setTextColor(0xFFC3C3C3);
						holder.task_status2.setTextColor(0xFFC3C3C3);
						holder.task_status2.setText("已阅");

					} else {
						holder.icon_type.setImageResource(R.drawable.icon_report2);
						holder.workcontent.setTextColor(0XFF999999);//变为灰色
						if (type != VIEWTYPE_DO_WORK_TWO) {
							holder.secondcontent.setTextColor(0xFFC3C3C3);
						}
						holder.time.setTextColor(0xFFC3C3C3);
						holder.task_status2.setTextColor(0xFFC3C3C3);
						holder.task_status2.setText("已阅");
					}
				} else if (report_status.equals("3")) {
					holder.icon_type.setImageResource(R.drawable.icon_report2);
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					if (type != VIEWTYPE_DO_WORK_TWO) {
						holder.secondcontent.setTextColor(0xFFC3C3C3);
					}
					holder.time.setTextColor(0xFFC3C3C3);
					holder.task_status2.setTextColor(0xFFC3C3C3);
					holder.task_status2.setText("已撤销");
				}

				if (type != VIEWTYPE_DO_WORK_TWO) {
					holder.secondcontent.getPaint().setStrikeThruText(false);
				}
				String report_to_name = workinfo.do_nickname;
				if (note_names != null && note_names.size() > 0) {
					NoteName note_name;
					for (int ii = 0; ii < note_names.size(); ii++) {
						note_name = note_names.get(ii);
						if (note_name.getuid().equals(workinfo.do_uid)) {
							report_to_name = note_name.getnote_name();
							break;
						}
					}
				}
				String lasttime = workinfo.multi_do_user_num > 1 ? "汇报给" + report_to_name + "等" : "汇报给" + report_to_name;


				if ("3".equals(workinfo.period_summary_val)) {
					holder.time.setText(workinfo.post_nickname + " " + time);
					holder.workcontent.setText(workinfo.period_summary_name);

				} else {
					holder.time.setText(time);
					holder.workcontent.setText(lasttime);
				}

				if (type != VIEWTYPE_DO_WORK_TWO) {
					holder.secondcontent.setText(workinfo.period_summary_name);
				}
				holder.workcontent.getPaint().setStrikeThruText(false);
				holder.doname.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.wran_txt.setVisibility(View.GONE);
				hasimg = false;

			} else if ("8".equals(workinfo.category)) {
				// A note shows its content, with no assignee, alarm or status.
				holder.icon_type.setImageResource(R.drawable.app_line_note);
				holder.workcontent.setText(workinfo.content);
				holder.workcontent.setTextColor(0xFF222222);
				holder.workcontent.getPaint().setStrikeThruText(false);
				if (holder.secondcontent != null) {
					holder.secondcontent.setText(workinfo.second_line);
				}
				holder.doname.setVisibility(View.GONE);
				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				holder.task_status2.setVisibility(View.GONE);
			} else {
				if (workMsgArray != null) {
					msg_num = workMsgArray.get(workinfo.id);
				} else {
					msg_num = 0;
				}

				int tmp_id = workinfo.multi_task_id;
				int index = -1;
				if (workinfo.id > 0) {
					index = multi_ccworks_map != null ? multi_ccworks_map.indexOfKey(tmp_id) : -1;
				} else {
					index = multi_sending_ccworks_map != null ? multi_sending_ccworks_map.indexOfKey(workinfo.local_create_time) : -1;
				}
				multi_here = index >= 0;
				if (multi_here) {
					ArrayList<WorkList> workList_tmp = null;
					if (workinfo.id > 0) {
						workList_tmp = multi_ccworks_map.get(tmp_id);
					} else {
						workList_tmp = multi_sending_ccworks_map.get(workinfo.local_create_time);
					}
					msg_num = 0;
					int acccept_num = 0;
					int ignore_num = 0;
					int finish_num = 0;
					fullnum = workList_tmp.size();
					for (WorkList workTmp : workList_tmp) {
						String status = workTmp.task_status;
						if (status.equals("1")) {
							acccept_num++;
						} else if (status.equals("9")) {
							acccept_num++;
							finish_num++;
						} else if (status.equals("3")) {
							ignore_num++;
						}
						// The group's unread count is the sum of its members' work-message counts.
						// A missing workMsgArray counts as no unread messages.
						msg_num = (workMsgArray != null ? workMsgArray.get(workTmp.id) : 0) + msg_num;
					}
					// Unlike the do list, a cc group counts as finished only when every member is
					// finished, without counting ignored ones.
					isignoretest = ignore_num == fullnum ? true : false;
					isfinishedtest = finish_num == fullnum ? true : false;

					acceptnum = acccept_num;

					holder.work_lay.setTag(R.id.TAG, workList_tmp);
					holder.multiimg.setVisibility(View.VISIBLE);
					holder.multi_acceptnum.setVisibility(View.GONE);
				} else {
					isignoretest = false;
					isfinishedtest = false;
					holder.multiimg.setVisibility(View.GONE);
					holder.multi_acceptnum.setVisibility(View.GONE);
					if ("9".equals(workinfo.task_status)) {
						isfinishedtest = true;
					} else if ("3".equals(workinfo.task_status)) {
						isignoretest = true;
					}
				}

				if (workinfo.post_uid.equals(myuid)) {
					mypost = true;
				} else {
					mypost = false;
				}
				if (mypost) {
					if (multi_here) {
						ArrayList<WorkList> cc_multi_list = null;
						String do_name = "";
						if (workinfo.id > 0) {
							cc_multi_list = multi_ccworks_map.get(tmp_id);
						} else {
							cc_multi_list = multi_sending_ccworks_map.get(workinfo.local_create_time);
						}
						// The first member's name plus "等" stands for the whole group of
						// assignees.
						do_name = cc_multi_list.get(0).do_nickname + "等";
						holder.workcontent.setText("安排给" + do_name);
						holder.work_lay.setTag(R.id.TAG, cc_multi_list);
					} else {
						String do_name = workinfo.do_nickname;

						if (note_names != null && note_names.size() > 0) {
							NoteName note_name;
							for (int ii = 0; ii < note_names.size(); ii++) {
								note_name = note_names.get(ii);
								if (note_name.getuid().equals(workinfo.do_uid)) {
									do_name = note_name.getnote_name();
									break;
								}
							}
						}
						holder.workcontent.setText("安排给" + do_name);

					}
					if (holder.secondcontent != null) {
						String sec_content = workinfo.content;
						int posn = sec_content.indexOf("\n");
						int len = sec_content.length();
						if (posn > 0 && posn < len - 1) {
							sec_content = sec_content.substring(0, posn);
						}
						holder.secondcontent.setText(sec_content);
					}
					holder.doname.setVisibility(View.GONE);
				} else {
					String content = workinfo.content;
					int posn = content.indexOf("\n");
					int len = content.length();
					if (posn > 0 && posn < len - 1) {
						content = content.substring(0, posn);
					}
					holder.workcontent.setText(content);

					if (holder.secondcontent != null) {
						if (!isNull(workinfo.second_line)) {
							holder.secondcontent.setText(workinfo.second_line);
						} else if (hasimg) {
							holder.secondcontent.setText("[图片]");
						} else if (havevoice) {
							holder.secondcontent.setText("[声音]");
						} else {
							holder.secondcontent.setText("");
						}
					}
					String do_name = workinfo.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						NoteName note_name;
						for (int ii = 0; ii < note_names.size(); ii++) {
							note_name = note_names.get(ii);
							if (note_name.getuid().equals(workinfo.post_uid)) {
								do_name = note_name.getnote_name();
								break;
							}
						}
					}
					holder.doname.setText(do_name);
					holder.doname.setVisibility(View.VISIBLE);
					// Items the user ignored hide their image and voice preview and show the
					// ignore mark.
					if ("1".equals(workinfo.is_ignore)) {
						hasimg = false;
						havevoice = false;
						isignore = true;
					} else {
						isignore = false;
					}
				}
				if (!"0".equals(workinfo.period_summary_val)) {
				}


				if (isfinishedtest) {
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					if (holder.secondcontent != null) {
						holder.secondcontent.setTextColor(0XFFC3C3C3);//变为灰色
					}
					holder.icon_type.setImageResource(R.drawable.icon_task2);
				} else if (isignoretest) {
					holder.workcontent.setTextColor(0XFF999999);//变为灰色
					if (holder.secondcontent != null) {
						holder.secondcontent.setTextColor(0XFFC3C3C3);//变为灰色
					}
					holder.icon_type.setImageResource(R.drawable.icon_task2);
				} else {
					holder.workcontent.setTextColor(0xFF222222);
					if (holder.secondcontent != null) {
						holder.secondcontent.setTextColor(0xFF222222);
					}
					holder.icon_type.setImageResource(R.drawable.icon_task);
				}

				holder.alarmimg.setVisibility(View.GONE);
				holder.repeatimg.setVisibility(View.GONE);
				if (multi_here) {
					holder.task_status2.setVisibility(View.GONE);
				} else {
					String task_status = workinfo.task_status;
					if ("9".equals(task_status)) {
						holder.task_status2.setTextColor(0XFFC3C3C3);
						holder.task_status2.setText("已结束");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("8".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("等待验收");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("7".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("等待审核");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("3".equals(task_status)) {
						holder.task_status2.setTextColor(0XFFC3C3C3);
						holder.task_status2.setText("已忽略");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("2".equals(task_status)) {
						holder.task_status2.setTextColor(0xFFFF6B6B);
						holder.task_status2.setText("待接受");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else {
						String end_time = workinfo.end_time;
						if (!isNull(end_time) && !end_time.startsWith("0")
								&& nowtime.compareTo(end_time) >= 0) {
							holder.task_status2.setTextColor(0xFFFF6B6B);
							holder.task_status2.setText("逾期");
							holder.task_status2.setVisibility(View.VISIBLE);
						} else {
							holder.task_status2.setVisibility(View.GONE);
						}
					}
				}
			}

			if (hasimg) {
				loadimg(workinfo.attachment_url, holder.workimg, options);
				holder.workimg.setVisibility(View.VISIBLE);

			} else if (havevoice) {
				holder.workimg.setImageResource(R.drawable.voice_list_img);

				holder.workimg.setVisibility(View.VISIBLE);

			} else {
				holder.workimg.setVisibility(View.GONE);
			}

			if (isignore) {
				holder.work_ignore.setVisibility(View.VISIBLE);
			} else {
				holder.work_ignore.setVisibility(View.GONE);
			}
			// Reports and approvals show only a dot for unread messages. Other items show the
			// count.
			if ("7".equals(workinfo.category) || "6".equals(workinfo.category)) {
				if (msg_num == 0) {
					holder.unread_msg_img.setVisibility(View.GONE);
				} else {
					holder.unread_msg_img.setVisibility(View.VISIBLE);
				}
				holder.msg_bg.setVisibility(View.GONE);
				holder.unread_msg_number.setVisibility(View.GONE);
			} else {
				if (msg_num == 0) {
					holder.msg_bg.setVisibility(View.GONE);
					holder.unread_msg_number.setVisibility(View.GONE);
				} else {
					holder.msg_bg.setVisibility(View.VISIBLE);
					holder.unread_msg_number.setVisibility(View.VISIBLE);
					holder.unread_msg_number.setText(String.valueOf(msg_num));
				}
				holder.unread_msg_img.setVisibility(View.GONE);
			}

			if (last_cc) {
				holder.guantoplay.setVisibility(View.VISIBLE);
				if (holder.guantxt != null) {
					holder.guantxt.setText("关注/抄送");
				}

				holder.moreguantxt.setText("" + guannums);
				// The index tag stores the start of the cc section as send + do + header. It does
				// not include the note, radio or school rows.
				holder.moreguantxt.setTag(R.id.index, sendNum + donum + newn);
				holder.moreguantxt.setTag(R.id.item_view, holder);
				holder.cc_unreadnum.setVisibility(View.GONE);

			} else {
				holder.guantoplay.setVisibility(View.GONE);
			}


			// The "more" link is shown on the last row only when there are more than three cc
			// items, because only three are listed.
			if (position == getItemCount() - 1) {
				if ((guannums) > 3) {
					holder.moreguanlayout.setVisibility(View.VISIBLE);
					if (guanworklisener != null) {
						holder.moreguanlayout.setOnClickListener(guanworklisener);
					}
				} else {
					holder.moreguanlayout.setVisibility(View.GONE);
				}
				holder.bottomview.setVisibility(View.VISIBLE);
			} else {
				holder.bottomview.setVisibility(View.GONE);
				holder.moreguanlayout.setVisibility(View.GONE);
			}

			// Group rows open the member list. Long press is allowed for the user's own group only
			// when it is finished, and other users' groups use the cc long-press handler.
			if (multi_here) {
				holder.work_lay.setOnClickListener(itemclicklistener_multi);
				if (mypost) {
					if (isfinishedtest) {
						holder.work_lay.setOnLongClickListener(longlistener_multi);

					} else {
						holder.work_lay.setOnLongClickListener(null);
					}
				} else {
					holder.work_lay.setOnLongClickListener(longlistener_multi_cc);
				}
			} else {
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(R.id.TAG, workinfo);
			}
		}

	}


	/**
	 * Group rows store their member list in R.id.TAG, and that list is handed to the multi-work
	 * screen.
	 */
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<WorkList> works_multi = (ArrayList<WorkList>) v
					.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", works_multi);
			mContext.startActivity(intent);
		}
	};


	/**
	 * Binds the header row: date, add button, guide targets and the app grid.
	 */
	private void setData_New(ViewHolder_New holder, final int position,final int type) {
		if (hasnew) {
			holder.note_ground_layout.setVisibility(View.VISIBLE);
		} else {
			holder.note_ground_layout.setVisibility(View.GONE);
		}
		// nowdatastr is read by fixed offsets. Characters 5–6 are the month, 8–9 the day, and 12
		// the weekday character, with leading zeros dropped. For example, "2020-03-07 X六" gives
		// "3月7日 星期六". It must be set before the first bind.
		String the_m = nowdatastr.substring(5, 7);
		if (the_m.startsWith("0")) {
			the_m = the_m.substring(1, 2);
		}
		String the_d = nowdatastr.substring(8, 10);
		if (the_d.startsWith("0")) {
			the_d = the_d.substring(1, 2);
		}
		holder.todaydata.setText(the_m + "月" + the_d + "日 " + "星期" + nowdatastr.subSequence(12, 13));
		holder.addview.setOnClickListener(newworklisener);
		// The second app tile and the history icon are saved as later steps of the guide sequence.
		highlightView2 = holder.app_lay_2;
		highlightView3 = holder.historyimg;
		// The history tip is shown once. showHistoryGuide sets the preference, and post() waits
		// until the header has been laid out so the popup can anchor to it.
		if (!PrefsUtil.getBoolean2(mContext, "today.history")) {
			holder.addview.post(new Runnable() {
				@Override
				public void run() {
					showHistoryGuide(highlightView2);
				}
			});

		}

		// The grid needs at least seven apps in mMyAppItems. The eighth tile is always "more
		// apps".
		String app_name_1 = mMyAppItems.get(0).getApp_name();
		holder.appname_1.setText(app_name_1);
		setAppIcon(holder.appimg_1, mMyAppItems.get(0));

		String app_name_2 = mMyAppItems.get(1).getApp_name();
		holder.appname_2.setText(app_name_2);
		setAppIcon(holder.appimg_2, mMyAppItems.get(1));

		String app_name_3 = mMyAppItems.get(2).getApp_name();
		holder.appname_3.setText(app_name_3);
		setAppIcon(holder.appimg_3, mMyAppItems.get(2));

		String app_name_4 = mMyAppItems.get(3).getApp_name();
		holder.appname_4.setText(app_name_4);
		setAppIcon(holder.appimg_4, mMyAppItems.get(3));

		String app_name_5 = mMyAppItems.get(4).getApp_name();
		holder.appname_5.setText(app_name_5);
		setAppIcon(holder.appimg_5, mMyAppItems.get(4));

		String app_name_6 = mMyAppItems.get(5).getApp_name();
		holder.appname_6.setText(app_name_6);
		setAppIcon(holder.appimg_6, mMyAppItems.get(5));

		String app_name_7 = mMyAppItems.get(6).getApp_name();
		holder.appname_7.setText(app_name_7);
		setAppIcon(holder.appimg_7, mMyAppItems.get(6));

		holder.appname_8.setText("更多应用");
		holder.appimg_8.setImageResource(R.drawable.app_more);

		holder.app_lay_1.setOnClickListener(appItemListener);
		holder.app_lay_2.setOnClickListener(appItemListener);
		holder.app_lay_3.setOnClickListener(appItemListener);
		holder.app_lay_4.setOnClickListener(appItemListener);
		holder.app_lay_5.setOnClickListener(appItemListener);
		holder.app_lay_6.setOnClickListener(appItemListener);
		holder.app_lay_7.setOnClickListener(appItemListener);
		holder.app_lay_8.setOnClickListener(appItemListener);
	}

	/**
	 * Built-in apps use a bundled icon when AppUtil returns a positive resource id. Other apps
	 * load their icon from the app's URL.
	 */
	private void setAppIcon(ImageView imageView, App app) {
		int imgRe = AppUtil.getAppImgId(app.getApp_name());
		if (imgRe > 0) {
			imageView.setImageResource(imgRe);
		} else {
			loadimg(app.getUrl(), imageView, options2);
		}
	}

	/**
	 * The guide overlays chain: view 1 dismisses into view 2, view 2 into view 3, and view 3
	 * notifies the listener. All three need mContext to be an Activity.
	 */
	private void showHighLightView1() {
		if (highlightView1 != null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_guide);
			imageView.setImageResource(R.drawable.guide_1);
			final AboveDecoration layoutStyle = new AboveDecoration(view);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					new com.lorvonor.GuideViewHelper((Activity) mContext)
							.addHighlight(highlightView1, layoutStyle)
							.setShape(Shape.Rectangle)
							.setDismissOnTouch()
							.setOnGuideListener(new GuideView.OnGuideListener() {
								@Override
								public void dismiss() {
									showHighLightView2();
								}

								@Override
								public void areaClick(boolean pressed) {

								}
							})
							.show();
				}
			});
		}
	}

	private View highlightView1, highlightView2, highlightView3;

	private void showHighLightView2() {
		if (highlightView2 != null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);

			ImageView imageView = (ImageView) view.findViewById(R.id.img_guide);
			imageView.setImageResource(R.drawable.guide_4);
			AboveDecoration layoutStyle = new AboveDecoration(view, 10);
			new com.lorvonor.GuideViewHelper((Activity) mContext)
					.addHighlight(highlightView2, layoutStyle)
					.setShape(Shape.Rectangle)
					.setOffsetX(-BaseUtil.dip2px(mContext, 10.0F))
					.setOffsetY(-BaseUtil.dip2px(mContext, 12.0F))
					.setDismissOnTouch()
					.setOnGuideListener(new GuideView.OnGuideListener() {
						@Override
						public void dismiss() {
							showHighLightView3();
						}

						@Override
						public void areaClick(boolean pressed) {

						}
					})
					.show();
		}
	}

	private void showHighLightView3() {
		if (highlightView3 != null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_guide);
			imageView.setImageResource(R.drawable.guide_5);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			// The topMargin value is in raw pixels, not dp.
			layoutParams.topMargin = 30;
			imageView.setLayoutParams(layoutParams);
			AboveDecoration layoutStyle = new AboveDecoration(view);
			int[] imgLocation = new int[2];
			highlightView3.getLocationInWindow(imgLocation);

			// The highlight rectangle starts at the history icon's window position and is about
			// twice its width minus 7dp, so it also covers the neighbouring icon. Both corner
			// radii are 20.
			HighlightRect targetRect = new HighlightRect();
			targetRect.left = imgLocation[0];
			targetRect.top = imgLocation[1];
			targetRect.height = highlightView3.getHeight();
			targetRect.width = highlightView3.getWidth() * 2 - BaseUtil.dip2px(mContext, 7.0F);
			targetRect.radiusX = 20;
			targetRect.radiusY = 20;
			new com.lorvonor.GuideViewHelper((Activity) mContext)
					.addHighlight(targetRect, layoutStyle)
					.setShape(Shape.RoundRect)
					.setDismissOnTouch()
					.setOnGuideListener(new GuideView.OnGuideListener() {
						@Override
						public void dismiss() {
							if (iGuideViewShowListener != null) {
								iGuideViewShowListener.finishShow();
							}
						}

						@Override
						public void areaClick(boolean pressed) {
						}
					})
					.show();
		}
	}

	/**
	 * The future-page hint shows only when the header is the only row.
	 */
	private void setData_Future(ViewHolder_Future holder, final int position, int type) {
		if (getItemCount() == 1) {
			holder.futurelay.setVisibility(View.VISIBLE);
		} else {
			holder.futurelay.setVisibility(View.GONE);
		}
	}

	/**
	 * The school row draws its top divider itself only when no radio row sits above it.
	 */
	private void setData_School(ViewHolder_School holder, final int position, int type) {
		holder.school_lay.setOnClickListener(itemClickListener_School);
		if (radioStationNum == 0) {
			holder.topline.setVisibility(View.VISIBLE);
		} else {
			holder.topline.setVisibility(View.GONE);
		}
		if (acCourseFirst != null) {
			String title = acCourseFirst.getTitle();
			if (isNull(title)) {
				holder.schoolcontent.setText("购买过的课程会出现在这里哦");
				holder.timetxt.setText("");
				holder.rootview.setVisibility(View.GONE);
			} else {
				holder.schoolcontent.setText("课程更新: " + title);
				String timestr = BaseUtil.TransTime(acCourseFirst.getUpdate_time());
				holder.timetxt.setText(timestr);
				holder.rootview.setVisibility(View.VISIBLE);
			}
		} else {
			holder.schoolcontent.setText("购买过的课程会出现在这里哦");
			holder.timetxt.setText("");
			holder.rootview.setVisibility(View.GONE);
		}
		if (showSchoolRedPoint) {
			holder.unread_msg_img.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_img.setVisibility(View.GONE);
		}
	}

	private void setData_RadioStation(ViewHolder_RadioStation holder, final int position, int type) {
		holder.radiostation_lay.setOnClickListener(itemClickListener_RadioStation);
		holder.radioPlay.setOnClickListener(itemClickListener_RadioPlay);
		// "Hot:" is followed by the first radio item's title. An empty list or a missing radio
		// shows the default station name.
		if (everydayRadio != null) {
			if (everydayRadio.getItemlist().size() > 0) {
				holder.radioContent.setText("Hot：" + ((RadioItemlistBean) everydayRadio.getItemlist().get(0)).getTitle());
			} else {
				holder.radioContent.setText("盯盯电台");
			}
		} else {
			holder.radioContent.setText("盯盯电台");
		}
	}

	/**
	 * Shows the latest item the user sent, prefixed by its category. Categories not listed here
	 * leave the previous text in place on a recycled holder.
	 */
	private void setData_Send(ViewHolder_Send holder, final int position, int type) {

		holder.work_lay.setOnClickListener(itemClickListener_Send);
		if (sendWork != null) {
			String do_name = sendWork.do_nickname;
			if (note_names != null && note_names.size() > 0) {
				NoteName note_name;
				for (int ii = 0; ii < note_names.size(); ii++) {
					note_name = note_names.get(ii);
					if (note_name.getuid().equals(sendWork.do_uid)) {
						do_name = note_name.getnote_name();
						break;
					}
				}
			}
			if ("6".equals(sendWork.category)) {
				String content = "审批：" + sendWork.period_summary_name;
				holder.work_content.setText(content);
			} else if ("7".equals(sendWork.category)) {
				String content = "汇报：" + sendWork.period_summary_name + "-汇报给" + do_name;
				holder.work_content.setText(content);
			} else if ("2".equals(sendWork.category)) {
				// For single-assignee tasks assigned to oneself, the content is shown, since
				// "assigned to me" says nothing.
				if (sendWork.multi_do_user_num <= 1) {
					if (sendWork.do_uid.equals(myuid)) {
						holder.work_content.setText("任务：" + sendWork.content);

					} else {
						holder.work_content.setText("任务：安排给" + do_name);
					}
				} else {
					holder.work_content.setText("任务：安排给" + do_name + "等");

				}
			} else if ("12".equals(sendWork.category)) {
				holder.work_content.setText("投票：" + sendWork.content);
			} else if ("11".equals(sendWork.category)) {
				holder.work_content.setText("OKR：" + sendWork.content);
			} else if ("9".equals(sendWork.category)) {
				holder.work_content.setText("公告：" + sendWork.content);
			}
			if (send_msg_num > 0) {
				holder.msg_bg.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				holder.unread_msg_number.setText(String.valueOf(send_msg_num));
			} else {
				holder.msg_bg.setVisibility(View.GONE);
				holder.unread_msg_number.setVisibility(View.GONE);
			}
		} else {
			holder.work_content.setText("暂未发起任何工作");
		}

	}

	/**
	 * OKR rows live in the do section and use the same offset as setData_Do.
	 */
	private void setData_OKR(ViewHolder_OKR holder, final int position, int type) {
		int real_in_do = position - newn - sendNum - radioStationNum - schoolNum - notenum;
		WorkList doworkinfo = doworkinfos.get(real_in_do);
		if (doworkinfo != null) {
			String desc = doworkinfo.content;
			holder.workcontent.setText(desc);
			if ("9".equals(doworkinfo.task_status)) {
				holder.icon_type.setImageResource(R.drawable.okr_finish_img);
				holder.workcontent.setTextColor(0XFF999999);//变为灰色

			} else {
				holder.icon_type.setImageResource(R.drawable.okr_img);
				holder.workcontent.setTextColor(0xFF222222);

			}
			String start_time = doworkinfo.start_time;
			String end_time = doworkinfo.end_time;
			// Months are read from characters 5–6 of "yyyy-MM-..." times, so the dates must have
			// that fixed format.
			int start_month = (start_time.charAt(5) - '0') * 10 + (start_time.charAt(6) - '0');
			int end_month = (end_time.charAt(5) - '0') * 10 + (end_time.charAt(6) - '0');
			// The span includes both end months and wraps across a year. For example, Nov to Feb
			// is 2 - 11 + 13 = 4 months.
			int month_span = end_month >= start_month ? end_month - start_month + 1 : end_month - start_month + 13;

			// Spans of six months or more show only the start and end. Shorter spans list every
			// month.
			if (month_span >= 6) {
				String string = "(" + start_time.substring(0, 4) + "年) " + start_month + " － " + "(" + end_time.substring(0, 4) + "年) " + end_month;
				holder.okrmonth.setText(string);
			} else {
				String string = "";
				for (int mm = 0; mm < month_span; mm++) {
					if (mm == 0) {
						string = "(" + start_time.substring(0, 4) + "年) " + start_month;
					} else if (start_month == 13) {
						string = string + "　(" + end_time.substring(0, 4) + "年) " + 1;
					} else {
						string = string + "　" + (start_month > 12 ? start_month - 12 : start_month);
					}
					start_month++;
				}

				holder.okrmonth.setText(string);
			}
			int msg_num = 0;
			if (OKRScoreMsgArray != null) {
				msg_num = OKRScoreMsgArray.get(doworkinfo.id);
			}
			if (msg_num > 0) {
				holder.unread_msg_number.setText(String.valueOf(msg_num));
				holder.unread_msg_number.setVisibility(View.VISIBLE);
				holder.unread_msg_img.setVisibility(View.GONE);
			} else {
				// A score message shows a count. Failing that, a reply shows only a dot.
				int replyNum = OKRReplyMsgArray != null ? OKRReplyMsgArray.get(doworkinfo.id) : 0;
				if (replyNum > 0) {
					holder.unread_msg_number.setVisibility(View.GONE);
					holder.unread_msg_img.setVisibility(View.VISIBLE);
				} else {
					holder.unread_msg_number.setVisibility(View.GONE);
					holder.unread_msg_img.setVisibility(View.GONE);
				}
			}

			String showtime = BaseUtil.TransTime(doworkinfo.create_time, todaystr, yestodaystr);

			holder.time.setText(showtime);
			if (doworkinfo.gettoptime() > 0) {
				holder.toppost.setVisibility(View.VISIBLE);
			} else {
				holder.toppost.setVisibility(View.GONE);
			}
			if (real_in_do == 0) {
				holder.topline.setVisibility(View.VISIBLE);
			} else {
				holder.topline.setVisibility(View.GONE);
			}

			if ("fail".equals(doworkinfo.sendsuccess)) {
				holder.failimg.setVisibility(View.VISIBLE);
				holder.failimg.setOnClickListener(item_resend_clicklistener);
				holder.failimg.setTag(doworkinfo);
			} else {
				holder.failimg.setVisibility(View.GONE);
				holder.failimg.setTag(null);
			}
			holder.work_lay.setOnClickListener(itemclicklistener);

			holder.work_lay.setTag(R.id.TAG, doworkinfo);
			holder.work_lay.setOnLongClickListener(longlistener);
		}

	}


	/**
	 * Row count is header + note (0 or 1) + send + radio + school + do + min(cc, 3). Location groups
	 * have no row type here, so they add no rows.
	 */
	@Override
	public int getItemCount() {
		// This local sum hides the field allnum and omits notenum, so notes alone do not stop the
		// empty state.
		int allnum = sendNum + donum + (guannums > 3 ? 3 : guannums) + radioStationNum + schoolNum;
		int num = 0;
		// When the today page has nothing to show, the count is the header plus one empty
		// placeholder row. getItemViewType returns VIEWTYPE_EMPTY for position 1 under the same
		// condition.
		if (allnum == 0 && btoday) {
			num = newn + 1;
		} else {
			num = donum + (guannums > 3 ? 3 : guannums) + newn + radioStationNum + schoolNum + sendNum + notenum;
		}

		return num;
	}

	private void loadimg(final String imgvalue_data, final ImageView add_img, DisplayImageOptions displayImageOptions) {
		String imgvalue = imgvalue_data;
		// 本地路径补上 file:// 前缀
		if (!isNull(imgvalue) && !isUploadedOssFile(imgvalue) && !imgvalue.startsWith("file")
				&& !imgvalue.startsWith("http:")) {
			imgvalue = "file://" + imgvalue;
		}
		ImageLoader.getInstance().displayImage(imgvalue, add_img, displayImageOptions, null);
	}

	/**
	 * Any value of at least five characters that starts with neither "/", "file:" nor "http:" is
	 * treated as an uploaded object key. Such keys are passed to the loader as they are.
	 */
	protected boolean isUploadedOssFile(String url) {
		if (url.length() >= 5) {
			if (!url.startsWith("/") && !url.startsWith("file:") && !url.startsWith("http:"))
				return true;
		}
		return false;
	}

	/**
	 * Maps approval task_status codes to labels. Unknown codes give an empty label, and "3" and
	 * "5" both read as withdrawn.
	 */
	private String getApproveStatusString(WorkList workList) {
		String text = "";
		if ("-1".equals(workList.task_status)) {
			text = "未审批";
		} else if ("0".equals(workList.task_status)) {
			text = "等待审批";
		} else if ("1".equals(workList.task_status)) {
			text = "已批准";
		} else if ("2".equals(workList.task_status)) {
			text = "已驳回";
		} else if ("3".equals(workList.task_status)) {
			text = "已撤销";
		} else if ("4".equals(workList.task_status)) {
			text = "已转呈";
		} else if ("5".equals(workList.task_status)) {
			text = "已撤销";
		}
		return text;
	}

	protected boolean isNull(String para) {
		if (para == null || "".equals(para)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Marks the history tip as shown before displaying it, so it appears only once. The popup sits
	 * horizontally centred on the anchor, moved 34dp left and 6dp up, and closes when tapped.
	 */
	private void showHistoryGuide(View view) {
		PrefsUtil.putBoolean2(mContext, "today.history", true);
		final PopupWindow popupWindow = new PopupWindow(mContext);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the focusable popup can also be dismissed by touching
		// outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.guide_img, null);
		imageView.setImageResource(R.drawable.guide_history);
		popupWindow.setContentView(imageView);
		int offsetY = BaseUtil.dip2px(mContext, 6.0F);
		int offsetX = BaseUtil.dip2px(mContext, 34.0F);
		popupWindow.showAsDropDown(view, view.getWidth() / 2 - offsetX, 0 - offsetY);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Opens the detail screen for the item in the R.id.TAG tag, chosen by category. The tag must
	 * be a NoteInfo or a WorkList, since a null WorkList is dereferenced straight away.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PrefsUtil.putBoolean2(mContext, "action.item_click", true);
			Object data = v.getTag(R.id.TAG);
			String note_id_str;
			if (data instanceof NoteInfo) {
				NoteInfo workinfo = (NoteInfo) data;
				Intent intent = new Intent(mContext, NoteActivity.class);
				intent.putExtra("entry", "1");
				note_id_str = String.valueOf(workinfo.id);
				intent.putExtra("nId", note_id_str);
				intent.putExtra("type", "3");
				intent.putExtra("work_creattime", workinfo.local_create_time);
				mContext.startActivity(intent);
			} else {
				WorkList workinfo = null;
				if (data instanceof WorkList) {
					workinfo = (WorkList) data;
				}
				if ("250".equals(workinfo.category)) {//判断以下是否为定位
					LocationMemberListActivity.startLocationMemberActivity((Activity) mContext, workinfo.getIds(), workinfo.getName());
				} else {
					if ("6".equals(workinfo.category)) {
						Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
						intent.putExtra("approve_id", workinfo.id);
						if (workinfo.multi_task_id > 0) {
							// For copies of multi-assignee items, the parent multi_task_id is
							// passed as "copy_from_uid".
							intent.putExtra("copy_from_uid", String.valueOf(workinfo.multi_task_id));
						}
						intent.putExtra("work_creattime", workinfo.local_create_time);
						intent.putExtra("approve_status", workinfo.task_status);
						intent.putExtra("from_todo", true);
						mContext.startActivity(intent);
					} else if ("7".equals(workinfo.category)) {//汇报
						Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
						intent.putExtra("report_id", workinfo.id);
						if (workinfo.multi_task_id > 0) {
							intent.putExtra("copy_from_uid", String.valueOf(workinfo.multi_task_id));
						}
						if (!isNull(workinfo.period_summary_val)) {
							intent.putExtra("from_cs", true);
						}
						intent.putExtra("from_today", true);
						intent.putExtra("work_creattime", workinfo.local_create_time);
						mContext.startActivity(intent);
					} else if ("8".equals(workinfo.category)) {
						Intent intent = new Intent(mContext, NoteActivity.class);
						intent.putExtra("entry", "1");
						note_id_str = String.valueOf(workinfo.id);
						intent.putExtra("nId", note_id_str);
						intent.putExtra("type", "3");
						intent.putExtra("work_creattime", workinfo.local_create_time);
						mContext.startActivity(intent);
					} else if ("11".equals(workinfo.category)) {
						Intent intent = new Intent(mContext, OKRInfoActivity.class);
						intent.putExtra("okr_id", String.valueOf(workinfo.id));
						intent.putExtra("work_creattime", workinfo.local_create_time);
						mContext.startActivity(intent);
					} else if ("12".equals(workinfo.category)) {
						Intent intent = new Intent(mContext, TouPiaoActivity.class);
						intent.putExtra("vote_id", String.valueOf(workinfo.id));
						intent.putExtra("work_creattime", workinfo.local_create_time);
						intent.putExtra("from_today", true);
						mContext.startActivity(intent);
					} else if ("16".equals(workinfo.category)) {//考勤
						Intent intent = new Intent(mContext, AttendanceManagementActivity.class);
						intent.putExtra("id", String.valueOf(workinfo.id));
						intent.putExtra("sign_type", 10);
						mContext.startActivity(intent);
					} else if ("17".equals(workinfo.category)) {//移动考勤
						BaseUtil.setUmengEvent(mContext, "480_kaoqin_jinru");
						Intent intent = new Intent(mContext, AttendanceSignActionActivity.class);
						intent.putExtra("team_id", String.valueOf(workinfo.id));
						intent.putExtra("group_id", workinfo.do_uid);
						intent.putExtra("schedule_id", workinfo.workgroup_id);
						intent.putExtra("team_name", workinfo.do_nickname);
						intent.putExtra("from", 0);
						mContext.startActivity(intent);
					} else if ("9".equals(workinfo.category)) { //公告
						Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
						intent.putExtra("id", workinfo.id);
						intent.putExtra("groupid", workinfo.workgroup_id);
						intent.putExtra("work_creattime", workinfo.local_create_time);
						intent.putExtra("from_today", true);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, TaskInfoActivity.class);
						intent.putExtra("work_id", workinfo.id);
						intent.putExtra("work_creattime", workinfo.local_create_time);
						intent.putExtra("from_today", true);
						mContext.startActivity(intent);
					}
				}
			}

		}
	};

	/**
	 * Retry for a failed send. The stored request is found by local_create_time, its stopped flag
	 * is cleared and the background sender is restarted. The item is marked "sending" so the fail
	 * icon stays hidden on the next bind.
	 */
	private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			WorkList workList = null;
			long create_time = 0;
			if (tag instanceof WorkList) {
				workList = (WorkList) tag;
				create_time = workList.local_create_time;
			} else if (tag instanceof NoteInfo) {
				create_time = ((NoteInfo) tag).local_create_time;
			}
			// If the tag is neither a WorkList nor a NoteInfo, the lookup uses time 0 and usually
			// finds nothing. The button is hidden either way.
			NewWorkParam newWorkParam = LitePal.where("local_create_time = ?", String.valueOf(create_time)).findFirst(NewWorkParam.class);
			if (newWorkParam != null) {
				newWorkParam.setStopped(0);
				newWorkParam.save();
				DingBackgroundNetter.getInstance().addNetRequest();
				if (workList != null) {
					workList.sendsuccess = "sending";
				}
			}
			v.setVisibility(View.GONE);
		}
	};

}
