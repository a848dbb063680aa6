/*
 * Static helpers that open the app's feature screens from a Context and map app labels to icons.
 * Most group-based entry points first copy their Context into the static mContext and then call
 * hasGroupClient. When the company has no group, that method shows a create/join dialog instead of
 * the screen. The dialog's shared listener oklistener reads mContext only when it is clicked, so
 * mContext must be set before hasGroupClient runs. clear() releases both static references.
 */
package org.lanvavo.dingoa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.JoinTeamActivity;
import org.lanvavo.dingoa.activity.CreatTeamNameActivity;
import org.lanvavo.dingoa.activity.CreateCompany1Activity;
import org.lanvavo.dingoa.activity.NoteActivity;
import org.lanvavo.dingoa.activity.SelGroupActivity;
import org.lanvavo.dingoa.activity.SelMemberFragmentActivity;
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.crm.ActivityCRMSelectCompany;
import org.lanvavo.dingoa.crm.AddCustomerChooseActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.dialog.MyNewDialog;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.User;

public class AppUtil {
    /**
     * Written by most entry points before hasGroupClient runs. Both oklistener and the analytics
     * event in hasGroupClient read it later, so it must still hold the context that showed the
     * dialog.
     */
    private static Context mContext;

    /**
     * Holds the most recent no-group dialog; each empty check replaces it with a new one.
     */
    private static MyNewDialog nogroupdialog;
    /**
     * One listener instance is shared by every no-group dialog. Confirm opens team creation with
     * "cancreatnum" set to 3, and cancel opens the join screen. Each click also logs an analytics
     * event, and both branches resolve mContext at click time rather than when the dialog was
     * built.
     */
    private static MyNewDialog.MySelListener oklistener =new MyNewDialog.MySelListener() {
        @Override
        public void confirmmydialog() {
            Intent intent = new Intent(mContext, CreatTeamNameActivity.class);
            intent.putExtra("cancreatnum", 3);
            mContext.startActivity(intent);
            MobclickAgent.onEvent(mContext, "creat_team_dialog_ok");

        }

        @Override
        public void cancelmydialog() {
            Intent intent = new Intent(mContext, JoinTeamActivity.class);
            mContext.startActivity(intent);
            MobclickAgent.onEvent(mContext, "creat_team_dialog_cancel");
        }
    };

    /**
     * Nulls both statics. Until an entry point sets mContext again, nothing valid is left for
     * oklistener to start activities from.
     */
    public static void clear() {
        nogroupdialog =null;
        mContext=null;
    }

    /**
     * Opens the note screen with fixed arguments and no group check.
     */
    public static void sendNote(Activity activity) {
        NoteActivity.actionStart(activity, "2", "", "0");
    }

    /**
     * Opens the task composer addressed to one user. The id, nickname and avatar are read at once,
     * so user must be non-null. This path neither checks groups nor touches mContext.
     */
    public static void sendTask(Context context, User user) {
        Intent intent = new Intent(context, SendTaskActivityNew.class);
        intent.putExtra("entry", "10");
        intent.putExtra("sendtota", true);
        intent.putExtra("sendtouserid", user.getId());
        intent.putExtra("sendtousername", user.getNickname());
        intent.putExtra("sendtouseravatar", user.getAvatar());
        context.startActivity(intent);
    }

    /**
     * Only when the company has a group does this open the group picker with fromtype "report".
     * Otherwise hasGroupClient shows its dialog and nothing else starts.
     */
    public static void sendReport(Context mContext1, String companyId) {
        mContext = mContext1;
        if (hasGroupClient(mContext, companyId)) {
            Intent intent = new Intent(mContext, SelGroupActivity.class);
            intent.putExtra("fromtype", "report");
            intent.putExtra("entry", "3");
            mContext1.startActivity(intent);
        }
    }

    /**
     * Same flow as sendReport, with fromtype "qiandao".
     */
    public static void sendQianDao(Context mContext1, String companyId) {
        mContext = mContext1;
        if (hasGroupClient(mContext, companyId)) {
            Intent intent = new Intent(mContext, SelGroupActivity.class);
            intent.putExtra("fromtype", "qiandao");
            intent.putExtra("entry", "3");
            mContext1.startActivity(intent);
        }
    }

    /**
     * Same flow as sendReport, with fromtype "sendGongGao".
     */
    public static void sendGongGao(Context context, String companyId) {
        mContext = context;
        if (hasGroupClient(mContext, companyId)) {
            Intent intent = new Intent(context, SelGroupActivity.class);
            intent.putExtra("fromtype", "sendGongGao");
            intent.putExtra("entry", "3");
            context.startActivity(intent);
        }
    }

    /**
     * Same group check, but unlike report, sign-in and notice, no "entry" extra is added.
     */
    public static void sendOKR(Context context, String companyId) {
        mContext = context;
        if (hasGroupClient(context, companyId)){
            Intent intent = new Intent(context, SelGroupActivity.class);
            intent.putExtra("fromtype", "sendOKR");
            context.startActivity(intent);
        }
    }

    /**
     * Same as sendOKR, with fromtype "sendVote".
     */
    public static void sendVote(Context context, String companyId) {
        mContext = context;
        if (hasGroupClient(context, companyId)){
            Intent intent = new Intent(context, SelGroupActivity.class);
            intent.putExtra("fromtype", "sendVote");
            context.startActivity(intent);
        }

    }

    /**
     * Branches on the company list read from the local DB for companyId. More than one entry opens
     * the company picker, and exactly one opens the customer-add screen for that company. A null
     * or empty list shows a create-company or join dialog. That dialog's listener also reads the
     * static mContext, which was just set from mContext1.
     */
    public static void customer(final Activity mContext1 , String companyId) {
        mContext = mContext1;
        final ArrayList<Group> companylist = GroupListDBClient.get(mContext.getApplicationContext()).getAllCompany(companyId);
        if (companylist !=null && !companylist.isEmpty()){
            if (companylist.size()>1){
                mContext1.startActivity(new Intent(mContext, ActivityCRMSelectCompany.class));
            }else {
                AddCustomerChooseActivity.startAction(mContext1 ,companylist.get(0) ,"company",1);
            }

        }else{
            new MyNewDialog(mContext1 ,"","还木有企业带你玩儿～","创建企业","",new MyNewDialog.MySelListener() {
                @Override
                public void confirmmydialog() {
                    Intent intent = new Intent(mContext, CreateCompany1Activity.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void cancelmydialog() {
                    Intent intent = new Intent(mContext, JoinTeamActivity.class);
                    mContext.startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * Opens the member picker set up for location (list_type 2, for_location true). It does no
     * group check and does not touch mContext.
     */
    public static void location(Context context) {
        //发起人定位
        Intent intent =new Intent(context, SelMemberFragmentActivity.class);
        intent.putExtra("list_type" ,2);//参考，部落选择部落成员
        intent.putExtra("selme" ,false);
        intent.putExtra("first_me" ,false);
        intent.putExtra("titlestr" ,"选择");
        intent.putExtra("entry","10");
        intent.putExtra("for_location" ,true);
        intent.putExtra("addtype" ,"0");

        context.startActivity(intent);
    }

    /**
     * Type 8 is started with startActivityForResult and request code 1, so the caller's
     * onActivityResult gets the answer. In that case context must be an Activity or the cast
     * throws. The "approve" analytics event with entry "today_apps" is logged whether or not a
     * group exists.
     */
    public static void chooseApproveGroup(Context context, String companyId, int type, String title) {
        mContext = context;
        if (hasGroupClient(mContext, companyId)) {
            Intent intent = new Intent(mContext, SelGroupActivity.class);
            intent.putExtra("fromtype", "approve");
            intent.putExtra("approve_type", type);
            intent.putExtra("approve_title", title);
            intent.putExtra("entry", "3");

            if (type == 8) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                context.startActivity(intent);
            }
        }

        HashMap<String,String> map = new HashMap<>();
        map.put("entry","today_apps");
        MobclickAgent.onEvent(mContext,"approve",map);
    }

    /**
     * 对于没有部落禁止相关的功能，弹出创建/加入部落的提示框
     * @return 是否有部落
     */
    public static boolean hasGroupClient(final Context context, String companyId){
        // An empty result shows the create/join dialog and logs the event. The return value is the
        // inverse, so true means a group exists and the caller may proceed.
        boolean isempty = GroupListDBClient.get(context.getApplicationContext()).isEmpty(companyId);
        if (isempty){
            nogroupdialog = new MyNewDialog(context ,"", context.getResources().getString(R.string.tips_no_group),"创建","加入",oklistener);
            nogroupdialog.show();
            // Logs with the static mContext, not the context argument, so callers are expected to
            // have set it first.
            MobclickAgent.onEvent(mContext, "creat_team_dialog");
        }
        return !isempty;
    }

    /**
     * 根据应用名称取对应的图标
     * @param key 应用名称
     * @return 图标资源id，未匹配时为0
     */
    public static int getAppImgId(String key) {
        // The switch matches the key by exact string equality. An unmatched key falls through and
        // returns 0, meaning no icon, and a null key throws NullPointerException at the switch.
        int imgid = 0;
        switch (key) {
            case "\u8bb0\u4e8b":
                imgid = R.drawable.app_line_note;
                break;
            case "\u76ef\u76d8":
                imgid = R.drawable.app_line_dp;
                break;
            case "\u4efb\u52a1":
                imgid = R.drawable.app_line_task;
                break;
            case "\u7b7e\u5230":
                imgid = R.drawable.app_line_sign;
                break;
            case "\u8bbe\u7f6e\u8003\u52e4":
                imgid = R.drawable.app_line_kq;
                break;
            case "\u6c47\u62a5":
                imgid = R.drawable.app_line_report;
                break;
            case "\u8bf7\u5047":
                imgid = R.drawable.app_approve_qj;
                break;
            case "\u52a0\u73ed":
                imgid = R.drawable.app_approve_jb;
                break;
            case "\u516c\u51fa":
                imgid = R.drawable.app_approve_gc;
                break;
            case "\u51fa\u5dee":
                imgid = R.drawable.app_approve_cc;
                break;
            case "\u62a5\u9500":
                imgid = R.drawable.app_approve_bx;
                break;
            case "\u91c7\u8d2d":
                imgid = R.drawable.app_approve_cg;
                break;
            case "\u8bf7\u6b3e":
                imgid = R.drawable.app_approve_hk;
                break;
            case "\u901a\u7528\u5ba1\u6279":
                imgid = R.drawable.app_approve_ty;
                break;
            case "\u5ba2\u6237\u7ba1\u7406":
                imgid = R.drawable.app_line_custome;
                break;
            case "\u53d1\u5e03\u516c\u544a":
                imgid = R.drawable.app_line_gg;
                break;
            case "\u8bbe\u7f6eOKR":
                imgid = R.drawable.app_line_okr;
                break;
            case "\u53d1\u8d77\u6295\u7968":
                imgid = R.drawable.app_line_vote;
                break;
            case "\u4eba\u5458\u5b9a\u4f4d":
                imgid = R.drawable.app_line_location;
                break;

        }
        return imgid;
    }

}
