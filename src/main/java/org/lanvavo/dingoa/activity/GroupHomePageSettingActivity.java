/*
 * Settings screen for one team or department. It shows or hides rows according to the caller's
 * role and type. Clicks start other screens, passing the group and its member list. A switch adds
 * or removes the group in the application's disabled-group list. Local broadcasts about member or
 * admin changes reload or re-rank the in-memory member list. A shortcut row pins a home-screen
 * icon built from the group avatar. onCreate calls set_hx_box, which reads swichNoticeShow and
 * groupid, so findView and getExras must already have run by then.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.receiver.MyBootReceiver;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.GroupUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.SwitchView;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 部门首页设置行为类
 *
 */
public class GroupHomePageSettingActivity extends GroupInfoBaseActivity implements OnClickListener {

    private RelativeLayout groupInfoLayout, mangerLayout, inviteMemberLayout;
    private RelativeLayout remiseGroupLayout, removeMemberLayout;
    private RelativeLayout shorCuntLayout, transferlay;
    private ImageButton back, right;
    private TextView title, delView;

    private TextView edit_info_txt;
    /**
     * Toasts when a shortcut with the group nickname already exists; built in setListener, and
     * onStop removes it from mHandler so it cannot run after the screen stops.
     */
    private Runnable checkShortCutRunnable;
    private Handler mHandler = new Handler();

    /**
     * The filter, receiver and manager form one registration made in onCreate and undone in
     * onDestroy; the receiver forwards every matched intent to handleEvent.
     */
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Red dot on the shortcut row, visible until the shortcut row has been clicked once (see
     * freshRedPoint).
     */
    private ImageView redImgShortcut;

    /**
     * On means notifications for this group are shown, i.e. the group is absent from the
     * disabled-group list.
     */
    private SwitchView swichNoticeShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouphomepage_setting);

        // Must follow setContentView, since it works on the switch view and on groupid.
        set_hx_box();

        // Only these two actions reach handleEvent; a member deletion reloads the list from the
        // database, and an admin change re-ranks the list in memory.
        mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
        mFilter.addAction("org.lanvavo.dingoa.setadmin");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        // Local broadcasts only carry intents sent inside this process.
        broadcastManager = LocalBroadcastManager
                .getInstance(mappContext);

        broadcastManager.registerReceiver(mReceiver, mFilter);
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
        groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
        mangerLayout = (RelativeLayout) findViewById(R.id.setting_manager_layout);
        inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
        removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
        shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
        transferlay = (RelativeLayout) findViewById(R.id.transferlay);

        remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);

        swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);

        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        delView = (TextView) findViewById(R.id.delview);

        edit_info_txt = (TextView) findViewById(R.id.edit_info_txt);

        redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);
    }

    @Override
    protected void getExras() {
        role = mIntent.getStringExtra("role");
        groupid = mIntent.getStringExtra("groupid");
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        // The user list is handed over through the TempDataUtil singleton rather than the intent,
        // then cleared there so the holder keeps no stale reference.
        userList = TempDataUtil.getInstance().getUserList();
        TempDataUtil.getInstance().setUserList(null);

        GroupUtil.sortUserlist(userList);
        // 1 marks a department (see setListener); anything else, including a missing extra (0), is
        // treated as a team.
        type = mIntent.getIntExtra("type", 0);
    }

    @Override
    protected void setListener() {
        super.setListener();
        title.setText(R.string.setting);
        back.setOnClickListener(this);
        right.setVisibility(View.GONE);

        delView.setOnClickListener(this);

        mangerLayout.setOnClickListener(this);
        groupInfoLayout.setOnClickListener(this);
        removeMemberLayout.setOnClickListener(this);
        inviteMemberLayout.setOnClickListener(this);
        remiseGroupLayout.setOnClickListener(this);
        transferlay.setOnClickListener(this);

        // Manager roles see the admin, info-editing and member-removal rows; other roles keep the
        // layout's default visibility.
        if (BaseUtil.isManager(role)) {
            mangerLayout.setVisibility(View.VISIBLE);
            groupInfoLayout.setVisibility(View.VISIBLE);
            removeMemberLayout.setVisibility(View.VISIBLE);
        }

        // Only the "admin" role may hand the group over.
        if ("admin".equals(role))
            remiseGroupLayout.setVisibility(View.VISIBLE);

        // Runs after the role checks so that, for a department, these rows are hidden whatever the
        // role made visible.
        if (type == 1) {
            edit_info_txt.setText("编辑部门资料");
            mangerLayout.setVisibility(View.GONE);
            removeMemberLayout.setVisibility(View.GONE);
            remiseGroupLayout.setVisibility(View.GONE);
            shorCuntLayout.setVisibility(View.GONE);
        }

        // The type check comes first, so a department always shows the leave label even for an
        // admin; for a team, admin gets the dissolve label and everyone else the leave label.
        if (type == 1) {
            delView.setText("退出部门");
        } else if ("admin".equals(role)) {
            delView.setText("解散团队");
        } else {
            delView.setText("退出团队");
        }

        shorCuntLayout.setOnClickListener(this);

        checkShortCutRunnable = new Runnable() {
            @Override
            public void run() {
                if (hasShortcut(GroupHomePageSettingActivity.this,
                        groupinfo.getNickname())) {
                    ToastUtil.showLongToast(GroupHomePageSettingActivity.this,
                            "已将团队\"" + groupinfo.getNickname() + "\"添加至桌面");
                }
            }
        };

    }

    /**
     * Sets the notification switch from the disabled-group list and wires its toggles to
     * addorremove_hxdisable.
     */
    private void set_hx_box() {
        // 获取屏蔽群组列表
        String[] hxDisabledGroups = getApplicationContext().getHxDisabledGroups();

        // True only when a non-null groupid equals an entry of the list; a null or empty list
        // leaves it false, so the switch starts on.
        boolean isSelected = false;
        if (hxDisabledGroups != null && hxDisabledGroups.length > 0) {
            for (String e : hxDisabledGroups)
                if (groupid != null && e.equals(groupid)) {
                    isSelected = true;
                    break;
                }
        }

        // Inverted because "selected" means disabled, while the switch shows "notifications on".
        swichNoticeShow.setSwitch(!isSelected);

        swichNoticeShow.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // Turning on passes false (take the group out of the disabled list); turning off
                // passes true (put it in).
                addorremove_hxdisable(false);
            }

            @Override
            public void toggleToOff(View view) {
                addorremove_hxdisable(true);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            // Nothing opens without group info, but the analytics event is logged either way;
            // request code 2 is the only one onActivityResult acts on.
            case R.id.edit_group_info_layout:
                if (groupinfo != null) {
                    Intent intent = new Intent(mContext,
                            EditTeamNameActivity.class);
                    intent.putExtra("groupinfo", (Parcelable) groupinfo);
                    intent.putExtra("type", type);
                    intent.putExtra("role", role);
                    startActivityForResult(intent, 2);
                }
                MobclickAgent.onEvent(mappContext,"setting_edit_workgroup");
                break;
            case R.id.invite_member_layout:
                Intent intentInvite = new Intent(mappContext,
                        SelMemberFragmentActivity.class);
                intentInvite.putExtra("list_type", 2);
                intentInvite.putExtra("team_add", true);
                intentInvite.putExtra("type",type);
                intentInvite.putExtra("groupinfo", groupinfo);
                intentInvite.putExtra("from_path", "GroupHomePageSettingActivity");

                // Client ids of current members go along as "haved_ids", so the picker knows who
                // is already in the group; an absent userList sends an empty list.
                ArrayList<String> arrayList = new ArrayList<String>();
                if (userList != null) {
                    for (SimpleUser simpleUser : userList) {
                        arrayList.add(simpleUser.getClient_id());
                    }
                }
                intentInvite.putStringArrayListExtra("haved_ids", arrayList);
                startActivityForResult(intentInvite, 1);
                MobclickAgent.onEvent(mappContext,"setting_invite_workgroup_member");
                break;
            // ManageGroupActivity is reused for several jobs, chosen by the "type" extra: 1 manage
            // members, 2 set admins, 3 transfer the group.
            case R.id.remove_member_layout:
                Intent intent = new Intent(mappContext, ManageGroupActivity.class);

                intent.putExtra("groupinfo", (Parcelable) groupinfo);
                if (userList != null) {
                    intent.putParcelableArrayListExtra("members", userList);
                }
                // 1 为员工馆理页面
                intent.putExtra("type", 1);
                intent.putExtra("groupauth", groupauth);
                startActivity(intent);
                break;
            case R.id.remise_group_layout:

                intent = new Intent(mappContext, ManageGroupActivity.class);
                intent.putExtra("groupinfo", (Parcelable) groupinfo);
                if (userList != null) {
                    intent.putParcelableArrayListExtra("members", userList);
                }
                // 3 为转让团队
                intent.putExtra("type", 3);
                intent.putExtra("groupauth", groupauth);
                startActivityForResult(intent, 3);
                MobclickAgent.onEvent(mappContext,"setting_remise_workgroup");
                break;
            case R.id.delview:
                listdialog_2();
                break;
            // Saving the flag before freshRedPoint hides the red dot at once; groupinfo must be
            // non-null here, as its nickname is read without a check.
            case R.id.shortcut_layout:
                PrefsUtil.putBoolean2(this, "action.showgrouphomesetting", true);
                freshRedPoint();

                createShortCut(groupinfo.getNickname());
                break;
            case R.id.setting_manager_layout:
                intent = new Intent(mappContext, ManageGroupActivity.class);
                intent.putExtra("groupinfo", (Parcelable) groupinfo);
                if (userList != null) {
                    intent.putParcelableArrayListExtra("members", userList);
                }
                intent.putExtra("type", 2);
                intent.putExtra("groupauth", groupauth);
                startActivity(intent);
                MobclickAgent.onEvent(mappContext,"setting_set_workgroup_admin");
                break;
            // Same transfer screen as the remise row, plus "isdepartment" so it can tell a
            // department transfer from a team one.
            case R.id.transferlay:
                intent = new Intent(mappContext, ManageGroupActivity.class);
                intent.putExtra("groupinfo", (Parcelable) groupinfo);
                if (userList != null) {
                    intent.putParcelableArrayListExtra("members", userList);
                }
                intent.putExtra("type", 3);
                intent.putExtra("isdepartment", true);
                intent.putExtra("groupauth", groupauth);
                startActivityForResult(intent, 3);
                MobclickAgent.onEvent(mappContext,"setting_remise_workgroup");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the preference each time the screen returns, so the dot matches the saved flag.
        freshRedPoint();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // After a successful info edit, the returned data is tagged with type "editinfo"
                // and passed back to this screen's caller, then this screen closes; it relies on
                // data being non-null whenever the result is RESULT_OK.
                case 2:
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "editinfo");
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the action: a member removal or group handover reloads members from the
     * database for the current user, while an admin change updates roles in place and re-sorts.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.delgroupuser".equals(action)) {
            userList = AllUserDBClient.get(mappContext, getUser_2().getId())
                    .getGroupUers_s(getUser_2().getId(),
                            groupid);
        } else if ("org.lanvavo.dingoa.setadmin".equals(action)) {
            // "member_uids" is a comma-separated client-id list; an empty or missing extra leaves
            // the array null, so no one is promoted.
            String[] member_uids = null;
            String member_uid = intent.getStringExtra("member_uids");
            if (!TextUtils.isEmpty(member_uid))
                member_uids = member_uid.split(",");

            // Example: ids "a,b" make users a and b admin_flag 1 / "leader"; every other user
            // whose flag is not 2 drops to 0 / "employee", and flag-2 users are never changed.
            for (SimpleUser simpleUser : userList) {
                boolean isRemise = false;
                if (member_uids != null) {
                    for (String client_id : member_uids) {
                        if (simpleUser.getClient_id().equals(client_id)) {
                            isRemise = true;
                            break;
                        }
                    }
                }
                if (isRemise) {
                    simpleUser.setadmin_flag(1);
                    simpleUser.setRole("leader");
                } else {
                    if (simpleUser.getadmin_flag() != 2) {
                        simpleUser.setadmin_flag(0);
                        simpleUser.setRole("employee");
                    }
                }
            }
            sortlist();
        } else if ("org.lanvavo.dingoa.remisegroup".equals(action)) {
            userList = AllUserDBClient.get(mappContext, getUser_2().getId())
                    .getGroupUers_s(getUser_2().getId(),
                            groupid);
            sortlist();
        }
    }

    /**
     * Loads the group avatar asynchronously and only acts in onLoadingComplete, so a failed or
     * cancelled load creates no shortcut and shows no message.
     */
    private void createShortCut(final String nickname) {
        MobclickAgent.onEvent(mappContext,"add_workgroup_shortcut_icon");
        ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                // The lookup is by nickname, the label a shortcut is given, so a shortcut for
                // another group with the same nickname also counts as existing.
                if (hasShortcut(GroupHomePageSettingActivity.this,
                        nickname)) {
                    ToastUtil.showLongToast(GroupHomePageSettingActivity.this,
                            "团队\"" + groupinfo.getNickname() + "\"已存在桌面快捷方式");
                } else {
                    // The launch intent carries the group id and name plus "isfromshortcut", so
                    // the receiving screen can open this group's home page directly.
                    Intent shortcut = new Intent();
                    shortcut.setAction("android.intent.action.gotogroup");
                    shortcut.addCategory("android.intent.category.DEFAULT");
                    shortcut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    shortcut.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    shortcut.putExtra("groupidstr", groupinfo.getGroup_id());
                    shortcut.putExtra("groupnamestr", groupinfo.getNickname());
                    shortcut.putExtra("category", "grouphomepage");
                    shortcut.putExtra("isfromshortcut", true);

                    // From Android O on, shortcuts are pinned through ShortcutManager; the raw
                    // avatar is used, or the group_head drawable when the avatar address is empty,
                    // and no toast is shown because the launcher asks the user to confirm.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Bitmap defaultbitmap = arg2;
                        if (isNull(groupinfo
                                .getgroup_avatar())) {
                            defaultbitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.group_head);
                        }
                        addShortCut(mContext, defaultbitmap, nickname, shortcut);
                    } else {
                        // Before O, the legacy launcher install broadcast is used; "duplicate"
                        // false asks the launcher not to add a second copy with the same name.
                        Intent iconIntent = new Intent(
                                "com.android.launcher.action.INSTALL_SHORTCUT");
                        iconIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
                        iconIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nickname);
                        iconIntent.putExtra("duplicate", false);
                        // Either the default head or the loaded avatar is passed through the
                        // two-bitmap createBitmap, which rounds its corners and lays the
                        // ic_group_avar overlay on top.
                        if (isNull(groupinfo
                                .getgroup_avatar())) {
                            Bitmap defaultbitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.group_head);
                            Bitmap templebitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.ic_group_avar);
                            Bitmap defaultttmap = createBitmap(defaultbitmap, templebitmap);
                            iconIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, defaultttmap);
                        } else {

                            Bitmap templebitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.ic_group_avar);
                            Bitmap resizeBitmap = createBitmap(arg2, templebitmap);

                            iconIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, resizeBitmap);
                        }
                        sendBroadcast(iconIntent);
                        ToastUtil.showLongToast(GroupHomePageSettingActivity.this,
                                "已将团队\"" + groupinfo.getNickname() + "\"添加至桌面");
                    }
                }
            }
        });

    }

    /**
     * Copies src into an opaque RGB_565 bitmap of the same size and writes a fixed caption centred
     * horizontally near the bottom.
     */
    private Bitmap createBitmap(Bitmap src) {
        if (src == null) {
            return null;
        } else {
            // 设置文字的画笔
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(getResources().getColor(R.color.dwork_green)); // 文字颜色
            textPaint.setTextSize(dp2px(8)); // 文字大小

            // 获取文字的宽和高

            Rect rect = new Rect();
            String text = "盯盯团队";

            textPaint.getTextBounds(text, 0, text.length(), rect);

            // 处理图片的一些设置
            textPaint.setDither(true);
            textPaint.setFilterBitmap(true);

            int w = src.getWidth();
            int h = src.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(src, 0, 0, null);

            // Example: w=100, h=100, text bounds 40x10 give x=(100-40)/2=30 and baseline
            // y=100-10/2=95, using integer division.
            canvas.drawText("盯盯团队", ((w - rect.width()) / 2), h - rect.height() / 2, textPaint);

            canvas.save(Canvas.ALL_SAVE_FLAG);

            canvas.restore();
            return bitmap;

        }
    }

    /**
     * Converts dp to pixels with the display density, truncating toward zero: 8dp at density 1.5
     * is 12.0 → 12, at 2.0 it is 16.
     */
    public int dp2px(int i) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float pxVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, metrics);
        return (int) pxVal;
    }

    /**
     * Clips the first bitmap to a rounded rectangle, then draws the second, scaled to the first's
     * height, over its top-left corner; the second bitmap must be non-null whenever the first is.
     */
    private Bitmap createBitmap(Bitmap defaultbitmap, Bitmap defaultmap) {
        if (defaultbitmap == null) {
            return null;
        } else {
            int width1 = defaultbitmap.getWidth();
            int height1 = defaultbitmap.getHeight();

            int width2 = defaultmap.getWidth();
            int height2 = defaultmap.getHeight();

            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.right = width1;
            rectF.top = 0;
            // Corner radius is one fifth of the height and the mask stops 2px short of the bottom,
            // so the last two rows stay transparent; e.g. a 200x200 avatar gets a radius of 40 and
            // a mask bottom of 198.
            rectF.bottom = height1 - 2;

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Bitmap outputBitmap = Bitmap.createBitmap(width1, height1,
                    Config.ARGB_8888);
            Canvas canvas = new Canvas(outputBitmap);
            canvas.drawRoundRect(rectF, height1 / 5.0F, height1 / 5.0F, paint);


            // SRC_IN keeps avatar pixels only where the rounded rectangle was drawn, giving the
            // rounded corners.
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
            canvas.drawBitmap(defaultbitmap, 0, 0, paint);

            // Example: a 200px-tall avatar and a 100px-tall overlay give ratio 2.0; width scales
            // by the same ratio, so the overlay width need not match the avatar.
            float defaultScale = height1 / (float) height2;
            Bitmap resizeBitmap = scaleBitmap(defaultmap, defaultScale);

            // Drawn with no paint, so the overlay is not clipped by the rounded mask.
            canvas.drawBitmap(resizeBitmap, 0, 0, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            return outputBitmap;

        }
    }


    /**
     * The dot shows until the "action.showgrouphomesetting" preference is true, which the shortcut
     * row sets.
     */
    private void freshRedPoint() {
        redImgShortcut.setVisibility(PrefsUtil.getBoolean2(this, "action.showgrouphomesetting") ? View.GONE : View.VISIBLE);
    }

    /**
     * Looks up the launcher's favourites table for a row titled shortCutName; a found row gives
     * true, no cursor or no row falls back to hasShortcut2, and any exception gives false.
     */
    public boolean hasShortcut(Activity activity, String shortCutName) {
        try {
            String url = "content://" + getAuthorityFromPermission(activity, "com.android.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
            ContentResolver resolver = activity.getContentResolver();
            Cursor cursor = resolver.query(Uri.parse(url), new String[]{"title"}, "title=?", new String[]{shortCutName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
            } else {
                return hasShortcut2(activity, shortCutName);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Same favourites query, but finds the provider through a second launcher's READ_SETTINGS
     * permission; returns true only when at least one row matches.
     */
    public boolean hasShortcut2(Activity activity, String shortCutName) {
        String url = "content://" + getAuthorityFromPermission(activity, "com.meizu.flyme.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(url), new String[]{"title"}, "title=?", new String[]{shortCutName}, null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Scans every installed package's content providers and returns the first authority that
     * qualifies, or null when none does; the permission argument is only consulted in the second
     * test.
     */
    private String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null) return null;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        // The first test checks the provider class name and authority, e.g.
                        // "com.android.launcher2.settings" matches ".*launcher.*settings$"; it is
                        // checked before the permission for each provider, so both lookup methods
                        // can end up with the same authority.
                        if (provider.name.contains("LauncherProvider")) {
                            String pa = ".*launcher.*settings$";
                            Pattern p = Pattern.compile(pa);
                            Matcher m = p.matcher(provider.authority);
                            if (m.find()) {
                                return provider.authority;
                            }
                        }
                        // The second test matches a provider whose read or write permission equals
                        // the requested one.
                        if (permission.equals(provider.readPermission)) return provider.authority;
                        if (permission.equals(provider.writePermission)) return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any pending shortcut-check callback so it cannot run, and toast, after the
        // screen stops.
        if (mHandler != null && checkShortCutRunnable != null) {
            mHandler.removeCallbacks(checkShortCutRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast is delivered to handleEvent once the
        // activity is gone.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }


    /**
     * Scales both sides by the same ratio with filtering, e.g. ratio 0.5 on 100x80 gives 50x40.
     */
    private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        return newBM;
    }

    /**
     * Re-ranks members: lists with fewer than two entries are left alone, others get a sort letter
     * from the note name (falling back to the nickname) and are then ordered.
     */
    private void sortlist() {
        if (userList == null || userList.size() < 2)
            return;

        for (SimpleUser simpleUser : userList) {
            String name = simpleUser.getnote_nickname();
            if (isNull(name)) {
                name = simpleUser.getNickname();
            }
            simpleUser.setCharindex(BaseUtil.getLetter(name));
        }

        // Higher admin_flag sorts first (2, then 1, then 0); e.g. arg0 flag 1 and arg1 flag 2
        // returns 1, placing arg1 ahead.
        Collections.sort(userList,new Comparator<SimpleUser>() {

            @Override
            public int compare(SimpleUser arg0, SimpleUser arg1) {
                int result = 0;
                if (arg1.getadmin_flag() > arg0.getadmin_flag()) {
                    result = 1;
                } else if (arg1.getadmin_flag() == arg0.getadmin_flag()) {
                    // Equal flags sort by charindex ascending: arg0 "A", arg1 "B" makes
                    // arg1.compareTo(arg0) > 0, so -1 puts "A" first; equal letters return 0.
                    if (arg1.getCharindex().compareTo(arg0.getCharindex()) > 0) {
                        result = -1;
                    } else if (arg1.getCharindex().compareTo(arg0.getCharindex()) >= 0) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } else {
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * Pins a shortcut whose id is the group id, so pinning the same group again reuses that id; on
     * launchers without pin support nothing happens and no error is reported.
     */
    @RequiresApi
    public void addShortCut(Context context, Bitmap bitmap, String name, Intent intent) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

        if (shortcutManager.isRequestPinShortcutSupported()) {
            ShortcutInfo pinShortcutInfo =
                    new ShortcutInfo.Builder(context, groupinfo.getGroup_id())
                            .setIcon(Icon.createWithBitmap(bitmap))
                            .setShortLabel(name)
                            .setIntent(intent)
                            .build();

            // MyBootReceiver receives the callback broadcast once the launcher confirms the pin;
            // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across calls.
            Intent pinnedShortcutCallbackIntent =
                    new Intent(context, MyBootReceiver.class);

            PendingIntent successCallback =
                    PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
        }
    }

}
