/*
 * Shows a two-page screen of new-friend notices: page 0 holds friend requests and page 1 holds
 * group notices, each a MyNewFriendFragment inside a ViewPager. On create it picks the start page
 * from a saved preference, builds both fragments, asks for contacts permission, reads the phone's
 * contacts into a number-to-name map and a list of "number|version" entries, then tells both
 * fragments to refresh. Each resume zeroes the friend unread counter, clears stored notices and
 * broadcasts locally. Tapping a notice loads stored users in the background and opens one of two
 * profile screens, depending on whether the sender is among them.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.MyFragmentPagerAdapter;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.db.QiandaoLastDBClient;
import org.lanvavo.dingoa.entity.GroupNotice;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.Notice;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.fragment.MyNewFriendFragment;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class MyNewFriendActivity extends BaseCompatActivity implements OnClickListener{
    /**
     * Request code that onRequestPermissionsResult matches to tell this contacts request apart
     * from others passed to the base class.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Local store whose select() supplies the user list used to decide whether a notice's sender
     * is already a friend.
     */
    private PersionDBClient mClient;
    private ImageButton back;
    private Button rightBtn;
    private TextView title;
    private ViewPager viewpager;
    /**
     * Tab header views: each tab has a label, a selection underline and an unread badge that
     * setUserNewmsgLay and setGroupNewmsgLay toggle.
     */
    private View userlay,userselview,grouplay,groupselview; 
    private TextView usertxt,newfriendmsg,grouptxt,newgroupmsg;
    private View newmsglay,newmsglay2;
    /**
     * Order matters: getNewFriend and pageListener read index 0 as the friend-request page and
     * index 1 as the group page.
     */
    private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
    /**
     * Set by getDBList_done and getDBList_done2 before the matching gotofriendinfo method reads it
     * to choose the target screen.
     */
    private boolean bfriend=false;
    private String useridstr;
    private Notice sel_notice;
    private GroupNotice sel_GroupNotice;
    /**
     * Filled on a background thread in doInBackground and read in onPostExecute on the main
     * thread.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Maps a cleaned 11-digit number to a contact name; when two contacts share a number, the last
     * one read wins.
     */
    private HashMap<String,String> mContactsOnlyNumber=new HashMap<String,String>();
    /**
     * One "number|version" entry per kept contact row, with duplicates kept; listToString2 joins
     * these with commas.
     */
    private ArrayList<String> mContactsNumber=new ArrayList<String>();
    private ArrayList<NoteName> note_names;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment below uses viewpager and getNewFriend uses title, both assigned only in
        // findView, so findView must already have run at this point.
        setContentView(R.layout.activity_newfriend);
        mClient=PersionDBClient.get(this);
        note_names=getApplicationContext().getnote_names();
        // Must come before initFragment, which passes index to both fragments as init_index and
        // selects that page.
        setNowIndex();
        initFragment();
        
        // Without the permission, contact reading and the refresh wait for
        // onRequestPermissionsResult; either way getNewFriend("刷新") runs once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS},MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }else{
            getThisPhoneContacts();
            getNewFriend("刷新");
        }
        
        // Resets the group unread counter for the signed-in user, whose id is part of the
        // preference key.
        PrefsUtil.putInt2(mContext, "newgroup_msg_unread_"+getUser_2().getId(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen clears the friend
        // badge again.
        sendNoticeReadBroadcast();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        
        // The refresh runs whether the permission is granted or not; only reading contacts needs
        // the grant. An empty grantResults, as when the prompt is dismissed, counts as denied.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getThisPhoneContacts();
                getNewFriend("刷新");
            } else {
                getNewFriend("刷新");
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private void setNowIndex(){
        // Example: a stored "3" or a missing value gives page 0; "1" or any other non-empty value
        // gives page 1.
        String indexstr=PrefsUtil.getString2(mappContext, "last_friend_category_type_"+getUser_2().getId());
        if (!isNull(indexstr) && !"3".equals(indexstr)){
            index=1;
        }else{
            index=0;
        }
    }

    /**
     * Written by setNowIndex and read by initFragment to set the start page.
     */
    private int index=0;
    private void initFragment(){
        fragments.clear();
        // Each fragment gets its own Bundle; reusing the first one would overwrite "type" in the
        // arguments already given to the first fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt("init_index", index);
        MyNewFriendFragment firstF=new MyNewFriendFragment();
        firstF.setArguments(bundle);
        fragments.add(firstF);//好友申请
        
        bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("init_index", index);
        MyNewFriendFragment newgroupF=new MyNewFriendFragment();
        newgroupF.setArguments(bundle);
        fragments.add(newgroupF);//新建群
        
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        viewpager.setOnPageChangeListener(pageListener);
        viewpager.setCurrentItem(index);
    }
    
    protected void getNewFriend(final String description) {
        // a fragment not yet attached is retried after a short delay
        MyNewFriendFragment firstF=((MyNewFriendFragment) fragments.get(0));
        // A null activity means the fragment is not attached yet. There is only one retry: the
        // delayed runnable calls getNewFriend without checking attachment again.
        if(firstF.getActivity() != null){
            firstF.getNewFriend(description);
        }else{
            // The title view is used only to post the delayed runnable on the main thread.
            title.postDelayed(new Runnable(){
                @Override
                public void run() {
                    ((MyNewFriendFragment) fragments.get(0)).getNewFriend(description);
                }
            }, 200);
        }
        // Same attach check and single 200 ms retry for the group page.
        MyNewFriendFragment newgroupF=((MyNewFriendFragment) fragments.get(1));
        if (newgroupF.getActivity() != null) {
            newgroupF.getNewFriend(description);
        } else {
            title.postDelayed(new Runnable(){
                @Override
                public void run() {
                    ((MyNewFriendFragment) fragments.get(1)).getNewFriend(description);
                }
            }, 200);
        }
    }
    
    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        rightBtn = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        userlay = findViewById(R.id.userlay);
        usertxt = (TextView)findViewById(R.id.temp0);
        newmsglay = findViewById(R.id.newmsglay);
        newfriendmsg = (TextView)findViewById(R.id.newfriendmsg);
        userselview = findViewById(R.id.userselview);
        
        grouplay = findViewById(R.id.grouplay);
        grouptxt = (TextView)findViewById(R.id.temp1);
        newmsglay2 = findViewById(R.id.newmsglay2);
        newgroupmsg = (TextView)findViewById(R.id.newgroupmsg);
        groupselview = findViewById(R.id.groupselview);
        
    }

    @Override
    protected void getExras() {
    }
    
    protected void sendNoticeReadBroadcast() {
        // Zeroes the friend unread counter, clears this user's notice records, then sends an
        // in-process broadcast so receivers can refresh their unread display.
        PrefsUtil.putInt2(MyNewFriendActivity.this, "newfriend_unread_"+getUser_2().getId(), 0);
        QiandaoLastDBClient.get(mContext, getUser_2().getId()).clear_notice();
        Intent intent=new Intent("org.lanvavo.dingoa.newfriend.freshunread");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void setListener() {
        // The header texts and colour are set here, alongside the click listeners.
        title.setText("新的好友");
        rightBtn.setText("添加盯友");
        rightBtn.setTextColor(getResources().getColor(R.color.color_green_pressed));
        
        back.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        userlay.setOnClickListener(this);
        grouplay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping a tab header only changes the page; pageListener then restyles the tabs.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                doWhenRightButtonClick();
                break;
            case R.id.userlay:
                viewpager.setCurrentItem(0);
                break;
            case R.id.grouplay:
                viewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
    
    private void doWhenRightButtonClick() {
        startActivity(new Intent(mappContext, AddLianxirenActivity.class));
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Only request id 108 shows a progress dialog here; other ids show nothing.
        switch (request.getId()) {
            case 108:
                showProgressDialog("请稍后");
                break;
            
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 284:
                ToastUtil.showLongToast(mappContext, result.getMsg());
            case 108:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;
            
            default:
                break;
        }
    }
    
    private void getDBList() {
        LoadDBTask mAsyncTask = new LoadDBTask();
        mAsyncTask.execute();
    }

    /**
     * Runs on the main thread after LoadDBTask. Example: a from_uid of "42" that equals a stored
     * user's client id gives bfriend true and opens HomePageActivity. A null or empty from_uid
     * never matches, so it always takes the non-friend path.
     */
    private void getDBList_done() {
        bfriend=false;
        useridstr=sel_notice.getfrom_uid();
        for (SimpleUser user2 : userList) {
            if(!isNull(useridstr) && useridstr.equals(user2.getClient_id())){
                bfriend=true;
                break;
            }
        }
        gotofriendinfo();
    }
    
    public OnClickListener getitemClickListener(){
        return itemClickListener;
    }
    
    /**
     * The tag stored under R.id.TAG decides the path: a Notice goes to the friend-request flow, a
     * GroupNotice to the group flow, and any other tag is ignored. The notice is marked read ("1")
     * before the lookup starts.
     */
    private OnClickListener itemClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.TAG);
            if (obj instanceof Notice) {
                sel_notice = (Notice) obj;
                sel_notice.setis_read("1");
                getDBList();
            }else if (obj instanceof GroupNotice) {
                sel_GroupNotice = (GroupNotice) obj;
                sel_GroupNotice.setis_read("1");
                // sel_GroupNotice is read when the task finishes, not when it starts, so the last
                // tapped notice is the one used.
                new LoadDBTask2().execute();
            }
        }
    };
    
    /**
     * Runs the same user query as LoadDBTask, but finishes in the group-notice path.
     */
    private class LoadDBTask2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            userList = mClient.select();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getDBList_done2();
        }
    }
    
    /**
     * Same friend check as getDBList_done, using the group notice's sender id.
     */
    private void getDBList_done2() {
        bfriend = false;
        useridstr = sel_GroupNotice.getfrom_uid();
        for (SimpleUser user2 : userList) {
            if (!isNull(useridstr) && useridstr.equals(user2.getClient_id())) {
                bfriend = true;
                break;
            }
        }
        gotofriendinfo2();
    }

    /**
     * A non-friend goes to HomePageActivity2 with fromtype 0 and the search label. A friend goes
     * to HomePageActivity with only the user id.
     */
    private void gotofriendinfo2() {
        if (!bfriend) {
            Intent intent2 = new Intent(getApplicationContext(), HomePageActivity2.class);
            intent2.putExtra("useridstr", sel_GroupNotice.getfrom_uid());
            intent2.putExtra("fromstr", "搜索");
            intent2.putExtra("fromtype", 0);
            intent2.putExtra("ishidemessageinvite", true);
            intent2.putExtra("iscontactsadd", false);
            startActivity(intent2);
        }else{
            Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
            intent.putExtra("useridstr", sel_GroupNotice.getfrom_uid());
            startActivity(intent);
        }
        if(sel_GroupNotice.getis_read().equals("0")){
            sel_GroupNotice.setis_read("1");
        }
    }
    
    private class LoadDBTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            userList = mClient.select();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getDBList_done();
            
        }

    }
    
    private void gotofriendinfo(){
        // notice_type must be a numeric string; otherwise parseInt throws NumberFormatException
        // before any screen opens.
        int fromtype=Integer.parseInt(sel_notice.getnotice_type());
        int from=sel_notice.getorigin();
        if (!bfriend) {
            Intent intent = new Intent(getApplicationContext(), HomePageActivity2.class);
            intent.putExtra("useravatorstr", sel_notice.getavatar());
            // When the nickname is empty, the phone-book nickname is shown as the user name
            // instead.
            if (isNull(sel_notice.getnickname())) {
                intent.putExtra("usernamestr", sel_notice.getPhone_nickname());
            } else {
                intent.putExtra("usernamestr", sel_notice.getnickname());
            }
            intent.putExtra("userphonenamestr", sel_notice.getPhone_nickname());
            intent.putExtra("useridstr", sel_notice.getfrom_uid());
            intent.putExtra("usermobile", sel_notice.getPhone_mobile());
            intent.putExtra("usercode", sel_notice.getusercode());
            // The origin code becomes a label through getFromType; for example, an origin of 3
            // gives "手机通讯录". The raw code is also passed as "origin".
            intent.putExtra("fromstr", getFromType(from));
            intent.putExtra("origin", from);
            // Example: notice_type 5 gives fromtype 1 and iscontactsadd false; notice_type 4 gives
            // fromtype 0 and iscontactsadd true; any other type gives 0 and false.
            intent.putExtra("fromtype", fromtype==5?1:0);
            intent.putExtra("ishidemessageinvite", true);
            intent.putExtra("iscontactsadd", fromtype==4?true:false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
            intent.putExtra("useravatorstr", sel_notice.getavatar());
            intent.putExtra("usernamestr", sel_notice.getnickname());
            intent.putExtra("useridstr", sel_notice.getfrom_uid());
            intent.putExtra("usercode", sel_notice.getusercode());
            intent.putExtra("useravatar_large", sel_notice.getavatar_large());
            startActivity(intent);
        }
        if(sel_notice.getis_read().equals("0")){
            sel_notice.setis_read("1");
        }
    }
    
    /**
     * Maps an origin code to its label string exactly as written. A code of 0 or any code outside
     * 1 to 7 returns an empty string.
     */
    private String getFromType(int fromtype) {
        String result = "";
        switch (fromtype) {
            case 0:
                break;
            case 1:
                result = "搜索";
                break;
            case 2:
                result = "附近盯友";
                break;
            case 3:
                result = "手机通讯录";
                break;
            case 4:
                result = " 扫一扫";
                break;
            case 5:
                result = " 附近团队";
                break;
            case 6:
                result = " 好友邀请";
                break;
            case 7:
                result = "名片分享";
                break;
            default:
                break;
        }
        return result;
    }
    
    private void getThisPhoneContacts() {
        // The order of the columns matters: the loop reads index 1 as DISPLAY_NAME, index 2 as
        // NUMBER and index 4 as CONTACT_LAST_UPDATED_TIMESTAMP.
        String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,Phone.DATA_VERSION,Phone.CONTACT_LAST_UPDATED_TIMESTAMP, Phone.SORT_KEY_PRIMARY };
        String filterstr=null;
    
        ContentResolver resolver = mContext.getContentResolver();

        Cursor phoneCursor = null;
        try {
            // Any query exception is swallowed; the cursor then stays null and no contacts are
            // read.
            phoneCursor = resolver.query(Phone.CONTENT_URI, projection, filterstr, null,Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
        } catch (Exception e) {
        }
        int count=0;
        // With a null or empty cursor, both contact collections stay as they were.
        if (phoneCursor != null && phoneCursor.getCount() > 0) {
            // 遍历手机联系人
            phoneCursor.moveToFirst();
            // Lower bound used below to replace update times older than this stored value.
            long firstopentimelong=PrefsUtil.getLong2(mappContext, "firstopentimelong");
            
            do {
                String contactPhone = phoneCursor.getString(2); // 获取联系人手机号
                if(!isNull(contactPhone)){
                    // Normalises the number. Example: "+86 100-0000-0000" loses the prefix, spaces
                    // and dashes and becomes "10000000000", which is kept because it has 11 digits
                    // and starts with 1.
                    if(contactPhone.startsWith("+86")) {
                        contactPhone=contactPhone.substring(3);
                    }
                    //过滤空格和-
                    contactPhone=contactPhone.replace(" ", "");
                    contactPhone=contactPhone.replace("-", "");
                    if (contactPhone.length() == 11 && contactPhone.startsWith("1")) {
                        long version=phoneCursor.getLong(4);
                        // Older update times are replaced with firstopentimelong minus count,
                        // which gives distinct, decreasing values. Example: firstopentimelong 1000
                        // at the third kept number (count 2) gives 998.
                        if(firstopentimelong>version){
                            version=firstopentimelong-count;
                        }
                        // Increments for each number that passes the format check, even if its
                        // name is later dropped.
                        count++;
                        String contactName = phoneCursor.getString(1);//联系人名字
                        if (!isNull(contactName)) {
                            // Commas and pipes are removed from names. A name made only of these
                            // characters becomes empty and is skipped by the next check.
                            contactName=contactName.replace(",", "");
                            contactName=contactName.replace("|", "");
                            if (!isNull(contactName)) {
                                mContactsOnlyNumber.put(contactPhone, contactName);
                                mContactsNumber.add(contactPhone +"|"+version);
                            }
                        }
                    }
                }
            } while (phoneCursor.moveToNext());
            phoneCursor.close();
        }
        
    }
    
    /**
     * Joins the entries with commas and no trailing separator. Example: entries "a|5" and "b|7"
     * give "a|5,b|7"; an empty list gives "".
     */
    private String listToString2() {
        String emails = "";
        if (mContactsNumber != null && mContactsNumber.size() != 0) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String string : mContactsNumber) {
                if (count != 0) {
                    sb.append(",");
                } else {
                    count = 1;
                }
                sb.append(string);
            }
            emails = sb.toString();
        }
        return emails;
    }
    
    /**
     * The lookup expects a number already cleaned as in getThisPhoneContacts. A number not in the
     * map returns null, not "".
     */
    public String getpbname(String phone){
        String name = "";
        if (mContactsOnlyNumber != null) {
            name = mContactsOnlyNumber.get(phone);
        }
        return name;
    }

    /**
     * The badge is shown only for a positive count; zero or a negative count hides it.
     */
    public void setUserNewmsgLay(int unread) {
        if (unread > 0) {
            newmsglay.setVisibility(View.VISIBLE);
            newfriendmsg.setText(String.valueOf(unread));
        } else {
            newmsglay.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule for the group badge: it is shown only when the count is positive.
     */
    public void setGroupNewmsgLay(int unread) {
        if (unread > 0) {
            newmsglay2.setVisibility(View.VISIBLE);
            newgroupmsg.setText(String.valueOf(unread));
        } else {
            newmsglay2.setVisibility(View.GONE);
        }
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Highlights the selected tab label with a teal ARGB colour and shows its underline, while
        // the other tab is set to dark grey and its underline hidden. Selecting page 1 also calls
        // setCurrentSel on the group fragment.
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    usertxt.setTextColor(0xff2dc4b9);
                    userselview.setVisibility(View.VISIBLE);
                    grouptxt.setTextColor(0xff333333);
                    groupselview.setVisibility(View.GONE);
                    
                    break;
                case 1:
                    grouptxt.setTextColor(0xff2dc4b9);
                    groupselview.setVisibility(View.VISIBLE);
                    usertxt.setTextColor(0xff333333);
                    userselview.setVisibility(View.GONE);
                    
                    MyNewFriendFragment groupHFragment=((MyNewFriendFragment) fragments.get(1));
                    if (groupHFragment != null) {
                        groupHFragment.setCurrentSel();
                    }
                    
                    break;
                default:
                    break;
            }

        }
    };
}
