/*
 * Single shared holder for the home-screen widget's data. The today-works screen pushes work
 * lists, unread-count maps and multi-task groups into it through the setters, and the widget
 * service reads them back when it rebuilds rows. Each setter stores the reference it is given.
 * Before any do or cc list has been pushed, getWorks falls back to unfiled works read from the
 * local work table for the stored user. Lookups return 0 or null when their map was never set.
 */
package org.lanvavo.dingoa.widget;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.WorkList;

import xtom.frame.util.PrefsUtil;

/**
 * 桌面小部件的数据：今日工作页（DayWorkListAdapter.setTodayWorksProviderInfos）交来的要做的、
 * 关注的工作、待看的汇报、各类未读数和多人任务分组，WorksWidgetService 按它生成列表行。
 * 今日工作页还没有交过数据时（应用只在后台取过今日工作），行取自本地工作表中未归档的工作。
 */
public class TodayWorksProvider {
    /**
     * Created lazily on first get() and kept for the life of the process.
     */
    private static TodayWorksProvider instance;

    private Context mContext;
    private ArrayList<WorkList> doworklist, ccworklist, waitreportlist;
    private SparseIntArray workMsgArray, reportMsgArray, OKRScoreMsgArray, OKRReplyMsgArray;
    /**
     * Keyed by a long built from the work id and its multi-task id; see getUnreadNum.
     */
    private LongSparseArray<Integer> approveMsgArray;
    /**
     * Keyed by multi_task_id for works that already have a server id.
     */
    private SparseArray<ArrayList<WorkList>> multi_doworks_map, multi_ccworks_map;
    /**
     * Keyed by local_create_time for works not yet sent, which have no server id.
     */
    private LongSparseArray<ArrayList<WorkList>> multi_sending_doworks_map, multi_sending_ccworks_map;

    private TodayWorksProvider(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public static synchronized TodayWorksProvider get(Context context) {
        if (instance == null) {
            instance = new TodayWorksProvider(context);
        }
        return instance;
    }

    public void setDoworklist(ArrayList<WorkList> doworklist) {
        this.doworklist = doworklist;
    }

    public void setCcworklist(ArrayList<WorkList> ccworklist) {
        this.ccworklist = ccworklist;
    }

    public void setWaitreportlist(ArrayList<WorkList> waitreportlist) {
        this.waitreportlist = waitreportlist;
    }

    public void setWorkMsgArray(SparseIntArray workMsgArray) {
        this.workMsgArray = workMsgArray;
    }

    public void setApproveMsgArray(LongSparseArray<Integer> approveMsgArray) {
        this.approveMsgArray = approveMsgArray;
    }

    public void setReportMsgArray(SparseIntArray reportMsgArray) {
        this.reportMsgArray = reportMsgArray;
    }

    public void setOKRScoreMsgArray(SparseIntArray array) {
        this.OKRScoreMsgArray = array;
    }

    public void setOKRReplyMsgArray(SparseIntArray array) {
        this.OKRReplyMsgArray = array;
    }

    public void setMulti_works_map(SparseArray<ArrayList<WorkList>> doworks, SparseArray<ArrayList<WorkList>> ccworks) {
        this.multi_doworks_map = doworks;
        this.multi_ccworks_map = ccworks;
    }

    public void setMulti_sendingworks_map(LongSparseArray<ArrayList<WorkList>> doworks, LongSparseArray<ArrayList<WorkList>> ccworks) {
        this.multi_sending_doworks_map = doworks;
        this.multi_sending_ccworks_map = ccworks;
    }

    public ArrayList<WorkList> getWaitreportlist() {
        return waitreportlist;
    }

    /**
     * 小部件的工作：要做的在前，关注的在后；今日工作页没有交过数据时取本地未归档的工作。
     */
    public ArrayList<WorkList> getWorks() {
        ArrayList<WorkList> works = new ArrayList<WorkList>();
        // The fallback is used only when both lists are null; an empty list pushed by the screen
        // counts as data and yields no local rows.
        if (doworklist == null && ccworklist == null) {
            String uid = PrefsUtil.getString2(mContext, "userId");
            // Without a stored user id there is no table to read, so the widget shows nothing.
            if (uid == null || uid.length() == 0) {
                return works;
            }
            ArrayList<WorkList> all = WorkDBClient.get(mContext, uid).select_notdel(uid, true);
            if (all != null) {
                for (WorkList work : all) {
                    // Works whose is_filed flag equals 1 are left out.
                    if (work.is_filed != 1) {
                        works.add(work);
                    }
                }
            }
            return works;
        }
        // Do works come first and cc works after, without removing duplicates.
        if (doworklist != null) {
            works.addAll(doworklist);
        }
        if (ccworklist != null) {
            works.addAll(ccworklist);
        }
        return works;
    }

    /** 多人任务（多于一个执行人）时返回这组工作，否则 null */
    public ArrayList<WorkList> getMultiWorks(WorkList work) {
        ArrayList<WorkList> list = null;
        // Sent works are grouped by multi_task_id, unsent works (id 0 or below) by
        // local_create_time. A sent work with no multi-task id belongs to no group. The do map is
        // checked before the cc map.
        if (work.id > 0 && work.multi_task_id > 0) {
            if (multi_doworks_map != null) {
                list = multi_doworks_map.get(work.multi_task_id);
            }
            if (list == null && multi_ccworks_map != null) {
                list = multi_ccworks_map.get(work.multi_task_id);
            }
        } else if (work.id <= 0) {
            if (multi_sending_doworks_map != null) {
                list = multi_sending_doworks_map.get(work.local_create_time);
            }
            if (list == null && multi_sending_ccworks_map != null) {
                list = multi_sending_ccworks_map.get(work.local_create_time);
            }
        }
        // A group of one is treated as a single work. Example: a group with three entries returns
        // the list, and one with a single entry returns null.
        return list != null && list.size() > 1 ? list : null;
    }

    /** 这条工作的未读消息数（任务回复、审批、汇报、OKR 评分与回复） */
    public int getUnreadNum(WorkList work) {
        // Category 6 reads the long-keyed map; other categories read int maps, where a missing key
        // counts as 0. Example: id 5 and multi_task_id 3 give key 5·2^32+3 = 21474836483.
        if ("6".equals(work.category)) {
            Integer num = approveMsgArray == null ? null : approveMsgArray.get((((long) work.id) << 32) + work.multi_task_id);
            return num == null ? 0 : num;
        } else if ("7".equals(work.category)) {
            return reportMsgArray == null ? 0 : reportMsgArray.get(work.id);
        } else if ("11".equals(work.category)) {
            // Category 11 adds two counts, so 2 score messages and 1 reply give 3.
            return (OKRScoreMsgArray == null ? 0 : OKRScoreMsgArray.get(work.id))
                    + (OKRReplyMsgArray == null ? 0 : OKRReplyMsgArray.get(work.id));
        }
        // Every category other than 6, 7 and 11 uses the general work-message map.
        return workMsgArray == null ? 0 : workMsgArray.get(work.id);
    }
}
