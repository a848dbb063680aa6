/*
 * Shows a department, company or team profile page and lets the current user ask to join it. When
 * a name arrives in the intent extras the page is filled straight from them. Otherwise request 135
 * looks the group up by its id or by its code, then fills the same views through SetUserinfo.
 * Tapping join either sends request 341 to add the user to a department directly, when the local
 * user record marks them as an admin, or opens VerifyPersionActivity to apply. Both request ids
 * are matched in the progress, success and failure callbacks.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.ShowUserAvatarUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 群主页
 */
public class GroupPageActivity2 extends BaseCompatActivity implements
        View.OnClickListener {
    private ImageButton back;

    private View topbarview;

    /** 用户信息栏布局 **/
    private View infolay;

    /** 用户头像布局 **/
    private ImageView userimg;

    private ImageView companyFlagView;

    /** 头像名称 **/
    private TextView avatar_name;

    /** 用户名布局 **/
    private TextView username;

    /** 用户流水号布局 **/
    private TextView userid;

    /** 用户地址布局 **/
    private TextView position;

    /** 创建人布局 **/
    private TextView creatername;

    /** 来源布局 **/
    private TextView from;
    /** 来源布局 **/
    private View fromlay;
    /** 分割线布局 **/
    private View fromline;
    /** 创建人布局 **/
    private View createrlay;
    /** 添加布局 **/
    private View add_lay;
    private TextView add_txt;

    /**
     * Entry source code. A value of 1 shows the creator row, and addmember maps it to the origin
     * extra sent to the verification screen.
     */
    private int fromtype;
    /** 搜索关键 或者群主页 **/
    private String groupidstr;
    /** 群水號 **/
    private String groupcode;
    /** 群名字 **/
    private String groupnamestr;
    /** 创建人**/
    private String creaternamestr;
    /** 群地址 **/
    private String grouppositionstr;
    /** 群头像 **/
    private String groupavatorstr;
    /** 群头像(大图) **/
    private String groupavatar_large;
    /** type:1:部门:2企业 3团队 **/
    private int type;
    /**
     * Used only for departments (type 1). It is sent by joinDepartment and passed to the
     * verification screen, and company_id also scopes the admin lookup in onClick.
     */
    private String company_id;
    private String parent_id;
    /**
     * Source label; when it is empty, the source row and its divider are hidden.
     */
    private String fromstr;
    /**企业认证状态 **/
    private int groupAttestation_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouppage3);
        // A missing name means only an id or code arrived, so the profile must be fetched. The top
        // bar stays invisible until SetUserinfo shows it again, and topbarview must already be
        // bound by findView at this point.
        if (isNull(groupnamestr)) {
            topbarview.setVisibility(View.INVISIBLE);
            getGroupInfo();
        } else {
            SetUserinfo();
        }
    }

    /**
     * Builds request 135 against the company service's node endpoint. An explicit id wins;
     * otherwise the visible group code is turned back into an id by subtracting 10000, e.g. code
     * "10123" gives id "123". If the code is not a number, neither parameter is added and the
     * request is still sent.
     */
    private void getGroupInfo() {
        String url = addCompanyWebService("node");
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (isNull(groupidstr)) {// 群号码
            try {
                paramMap.put("id", String.valueOf(Integer.parseInt(groupcode) - 10000));
                paramMap.put("dx_get", "1");
            } catch (NumberFormatException e) {
            }
        } else {
            paramMap.put("id", groupidstr);
            paramMap.put("dx_get", "1");
        }

        // The parsed GResult reaches callBackForServerSucess under id 135, which reads only its
        // first Group.
        getDataFromServer_OAuth(new NetRequest(135, url,
                paramMap) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new GResult<Group>(jo) {
                    @Override
                    public Group parse(JSONObject jo) throws WrappedException {
                        Group g = new Group(jo);
                        return g;
                    }
                };
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        topbarview = (View) findViewById(R.id.topbarview);
        back = (ImageButton) findViewById(R.id.button_title_left);
        infolay = (View) findViewById(R.id.infolay);
        userimg = (ImageView) findViewById(R.id.userimg);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
        username = (TextView) findViewById(R.id.username);
        userid = (TextView) findViewById(R.id.userid);
        position = (TextView) findViewById(R.id.position);
        creatername = (TextView) findViewById(R.id.creatername);
        from = (TextView) findViewById(R.id.from);
        fromlay = (View) findViewById(R.id.fromlay);
        fromline = (View) findViewById(R.id.temp0);
        createrlay = (View) findViewById(R.id.createrlay);
        add_lay = findViewById(R.id.add_lay);
        add_txt = (TextView) findViewById(R.id.add_txt);
        companyFlagView = (ImageView) findViewById(R.id.flag_company);
    }

    /**
     * Missing string extras stay null and missing int extras default to 0, so type 0 takes the
     * non-department avatar branch and sets no join label.
     */
    @Override
    protected void getExras() {
        groupavatorstr = mIntent.getStringExtra("groupavatorstr");
        groupnamestr = mIntent.getStringExtra("groupnamestr");
        groupidstr = mIntent.getStringExtra("groupidstr");
        groupcode = mIntent.getStringExtra("groupcode");
        creaternamestr = mIntent.getStringExtra("creaternamestr");
        grouppositionstr = mIntent.getStringExtra("grouppositionstr");
        groupavatar_large = mIntent.getStringExtra("groupavatar_large");
        fromstr = mIntent.getStringExtra("fromstr");
        fromtype = mIntent.getIntExtra("fromtype", 0);
        type = mIntent.getIntExtra("type", 0);
        company_id = mIntent.getStringExtra("company_id");
        parent_id = mIntent.getStringExtra("parent_id");
        groupAttestation_status = mIntent.getIntExtra("groupAttestation_status", 0);
    }


    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        infolay.setOnClickListener(this);
        add_lay.setOnClickListener(this);

    }

    /**
     * Fills the views from the fields, so it must run after they are set, either from extras or
     * from the server result. Departments (type 1) get a generated avatar from id and name with
     * the name overlay shown. Companies and teams load a round image with a company or team
     * placeholder.
     */
    private void SetUserinfo() {
        if (type == 1) {
            ShowUserAvatarUtil.setAutoAvatarFromUid(groupidstr, userimg, avatar_name,
                    groupnamestr, true);
            avatar_name.setVisibility(View.VISIBLE);
        } else {
            avatar_name.setVisibility(View.GONE);
            loadImageround_all(groupavatorstr, (type == 2) ? R.drawable.creat_company
                    : R.drawable.team_image, userimg);
        }

        // 企业显示已认证图标
        if (type == 2 && groupAttestation_status == 1) {
            BaseUtil.setTextViewRightDrawable(this, username, R.drawable.ico_company);
        }

        username.setText(groupnamestr);
        userid.setText(groupcode);
        // The literal text "null" is treated like a missing location and shows the placeholder.
        if (isNull(grouppositionstr) || "null".equals(grouppositionstr)) {
            position.setText("暂无位置");
        } else {
            position.setText(grouppositionstr);
        }
        creatername.setText(creaternamestr);
        // The creator row is shown only for fromtype 1.
        if (fromtype == 1) {
            createrlay.setVisibility(View.VISIBLE);
        } else {
            createrlay.setVisibility(View.GONE);
        }
        if (isNull(fromstr)) {
            fromlay.setVisibility(View.GONE);
            fromline.setVisibility(View.GONE);
        } else {
            from.setText(fromstr);
        }


        // Viewing the large avatar needs its URL; without one the tap does nothing. The list holds
        // a single image, so index 0 opens it.
        userimg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isNull(groupavatar_large)) {
                    ArrayList<ImageInfos> images = new ArrayList<ImageInfos>();
                    ImageInfos info = getImageInfos((ImageView) v, groupavatar_large, "");
                    images.add(info);
                    int index = 0;
                    startToShowPicAnimationActivity(index, images);
                }
            }
        });

        // Undoes the hiding done in onCreate on the lookup path.
        topbarview.setVisibility(View.VISIBLE);
        //显示按钮
        if (type == 1) {
            // Only departments and companies relabel the join button; other types keep the
            // layout's text.
            add_txt.setText("加入部门");
        } else if (type == 2) {
            add_txt.setText("加入企业");

        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Only request 135 shows a progress dialog; the join request 341 runs without one.
        switch (request.getId()) {
            case 135:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 135:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 135: {
                // Only the first group of the result is used. An empty list shows a not-found
                // toast and leaves the page with its top bar still hidden.
                GResult<Group> gResult = (GResult<Group>) result;
                ArrayList<Group> groups = gResult.getObjects();
                if (groups != null && groups.size() > 0) {
                    Group group = groups.get(0);
                    // a page opened by the group code learns the id here, which joining sends
                    groupidstr = group.getGroup_id();
                    groupavatorstr = group.getgroup_avatar();
                    groupavatar_large = group.getgroup_avatar_large();
                    groupnamestr = group.getNickname();
                    groupcode = group.getGroup_usercode();
                    grouppositionstr = group.getlocation();
                    SetUserinfo();
                } else {
                    ToastUtil.showToast(mContext, "没找到相关团队!");
                }

            }
            break;
            // A successful direct department join closes the page.
            case 341: {
                ToastUtil.showLongToast(this, "加入成功");
                finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 135: {
                // A failed lookup leaves nothing to show, so the page closes after the server
                // message. A failed join only shows the message and keeps the page open.
                ToastUtil.showLongToast(getApplication(), result.getMsg());
                finish();
            }
            break;
            case 341: {
                ToastUtil.showLongToast(getApplication(), result.getMsg());
            }
            break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.add_lay:
                //管理员申请直接加入
                if (type == 1) {//判断自在所在的部门等级
                    // Looks up the current user's record for this company in the local user
                    // database; an admin_flag above 0 lets the user join the department without an
                    // application.
                    SimpleUser simpleUser = AllUserDBClient.get(mappContext, getUser_2().getId()).
                            getGroupUser(getUser_2().getId(), company_id);
                    if (simpleUser != null && simpleUser.getadmin_flag() > 0) {
                        //有权限，直接添加部门
                        joinDepartment();
                    } else {
                        addmember();
                    }
                } else {
                    addmember();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Opens the verification screen to apply. fromtype is mapped to an origin code: 1→3, 2→5, 3→4,
     * 4→1, 7→7; any other fromtype adds no origin extra. Department joins also carry company_id
     * and parent_id.
     */
    private void addmember() {
        Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
        intent.putExtra("bgroup", true);
        intent.putExtra("uid", groupidstr);
        intent.putExtra("type", type);
        if (type == 1) {
            intent.putExtra("company_id", company_id);
            intent.putExtra("parent_id", parent_id);
        }
        if (fromtype == 1) {
            intent.putExtra("origin", 3);
        } else if (fromtype == 2) {
            intent.putExtra("origin", 5);
        } else if (fromtype == 3) {
            intent.putExtra("origin", 4);
        } else if (fromtype == 4) {
            intent.putExtra("origin", 1);
        } else if (fromtype == 7) {
            intent.putExtra("origin", 7);
        }
        startActivity(intent);
    }

    /**
     * 加入部门
     */
    private void joinDepartment() {
        // Sends request 341 to the system service's members endpoint with the user's token in the
        // parameters. It uses getDataFromServer rather than the OAuth variant used for the lookup.
        // Origin is fixed to 7 and the attachment is empty. groupidstr must hold the group id,
        // which the lookup path sets when the page was opened by code.
        String url = addSysWebService("members");
        final HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token", getUser_2().getToken());
        paramMap.put("company_id", company_id);
        paramMap.put("parent_id", parent_id);
        paramMap.put("workgroup_id", groupidstr);
        paramMap.put("origin", "7");
        paramMap.put("attachment", "");
        paramMap.put("v", getVersionString());
        getDataFromServer(new NetRequest(341, url, paramMap) {

            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                // The response is kept only as a BaseResult; success and failure are routed by id
                // 341.
                return new MResult<BaseResult>(jo) {

                    @Override
                    public BaseResult parse(JSONObject jo) throws WrappedException {
                        BaseResult result = new BaseResult(jo);
                        return result;
                    }
                };
            }
        });
    }
}
