/*
 * Feeds a RecyclerView contacts list. From the top it stacks an optional title or "me" row,
 * company and sub-unit rows (or a create-company entry), an optional company-customer row, group
 * rows, a header row, fixed entry rows (my customers, address book, new friends) and then one row
 * per user. The setters load the lists and flags, and setgroupList splits groups from companies
 * and sorts companies into tree order. getItemViewType maps each position to a row kind by
 * comparing it with running sums of the section sizes, and onBindViewHolder subtracts the same
 * sums to index into the backing lists, so the size fields, getItemCount and these offsets must
 * change together. list_type picks what a tap does (open profiles or group pages, multi-select,
 * group-chat selection, or the host's single-select listener), shared preferences keep red-dot and
 * create-company visibility, and a one-time pair of guide overlays can run over the create-company
 * row and the header row.
 */
package org.lanvavo.dingoa.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvonor.GuideView;
import com.lorvonor.GuideViewHelper;
import com.lorvonor.Shape;
import com.lorvonor.HighlightRect;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CreateCompany1Activity;
import org.lanvavo.dingoa.activity.GroupChatSelActivity;
import org.lanvavo.dingoa.activity.GroupHomePageActivity;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.activity.MultiworkListActivity;
import org.lanvavo.dingoa.activity.MyContactsActivity;
import org.lanvavo.dingoa.activity.MyNewFriendActivity;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.fragment.LianxirenFragment2;
import org.lanvavo.dingoa.interface2.AutoChanageSelectionListener;
import org.lanvavo.dingoa.interface2.IGuideViewShowListener;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.ShowUserAvatarUtil;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Section row counts live in plain int fields (titlesize, mesize, companysize, customercount,
 * groupsize) and are not derived from the lists on each call. Any setter that replaces groups or
 * companies must update the matching size field. The host must refresh the adapter afterwards,
 * because getItemViewType, getItemCount and the binding offsets all read these fields.
 */
public class LianxirenRecyclerAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Click listeners supplied by the host. Each is attached to one kind of row during binding;
     * one left null still makes the row clickable but gives it no action.
     */
    private View.OnClickListener groupclicklistener;
    private View.OnClickListener ddhyclicklistener;
    private View.OnClickListener addclicklistener;
    private View.OnClickListener qrcodelistener;
    private View.OnClickListener seloneclicklistener;
    private View.OnClickListener searchlistener;
    /**
     * Current multi-select choices, stored by reference and shared with the host. mulsellistener
     * adds and removes users in place, and the selection marks are drawn from it, so it must be
     * set before any list_type 2 row is bound or tapped.
     */
    private ArrayList<SimpleUser> userselList;
    /**
     * Header row view from the latest bind, kept so showGuideView2 can find it on screen. Once the
     * row is recycled out of the window its parent is null, and the second guide is skipped.
     */
    private View guideView2;
    /**
     * When true, mulsellistener ignores taps on users whose is_activated value is 0.
     */
    private boolean hide_noactive;
    private ArrayList<Group> groupList;
    /**
     * Number of group rows, kept equal to groupList's size, or 0 while groupList is null.
     */
    private int groupsize;
    /**
     * 1 when the user's own row takes position 0 (set through setFirst_me), else 0. It is added
     * into every later section offset.
     */
    private int mesize;
    /**
     * User ids that cannot be picked in multi-select; tapping one shows a toast and leaves the
     * selection unchanged.
     */
    private ArrayList<String> filterUidList;
    /**
     * Ids drawn with the "have" mark in multi-select. They cannot be toggled, and their count is
     * added to the selection size when it is compared with maxnum.
     */
    private ArrayList<String> haved_ids;
    /**
     * Each of these two flags adds one fixed row after the header row and one to getItemCount. The
     * constructor overwrites both from list_type, so the public setters only take effect when
     * called after construction.
     */
    private boolean showcontact = true;
    private boolean shownewfriend = true;
    /**
     * Armed by setGuideViewListener. The next bind of the create-company row consumes it and
     * starts the first guide overlay.
     */
    private boolean isShowGuide;

    public void setshowcontact(boolean showcontact) {
        this.showcontact = showcontact;
    }

    public void setShownewfriend(boolean shownewfriend) {
        this.shownewfriend = shownewfriend;
    }

    private Context mContext;
    private Activity mActivity;
    private BaseFragment fragment;
    private LayoutInflater mInflater;
    /**
     * Users drawn after all fixed rows. Its size feeds getItemCount directly, so replacing it with
     * setList only needs an adapter refresh.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Per-user display names. In setDataText, the first entry whose uid matches replaces the
     * nickname shown on the row.
     */
    private ArrayList<NoteName> note_names;

    /**
     * When first_me is true, position 0 is the user's own row (VIEWTYPE_5), bound from userme.
     */
    private SimpleUser userme;
    private boolean first_me;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;

    /**
     * Toast text for tapping a filtered user. When it is null or empty, nothing is shown, except
     * the fixed message for the user's own id.
     */
    private String filter_sel_str;
    /**
     * Current user's id, read once from preferences. It suffixes the per-user red-dot preference
     * keys and is the id refused as a self-selection.
     */
    private String myuid;
    /**
     * Mode read throughout. 0 is the full page with title, create-company and new-friend rows. 2
     * is multi-select. 3 sends group rows to group-chat selection and user rows to private chat. 4
     * routes row taps to seloneclicklistener and hides the address-book row.
     */
    private int list_type;
    private Dialog dlg;
    /**
     * 1 when the title row is drawn at position 0, which the constructor sets only for list_type
     * 0; otherwise 0.
     */
    private int titlesize;
    private View.OnClickListener mycontactclicklistener;
    /**
     * Rows reserved for the company section: the size of companies, or 1 for the create-company
     * entry when there are no companies, or 0.
     */
    private int companysize;
    private boolean ddexpand;
    /**
     * Number shown on the address-book badge; the default address-book action also reports whether
     * it was positive.
     */
    private int shownewcontactnum;
    /**
     * Companies and their sub-units in tree order after sortCompany. It may also hold synthetic
     * customer rows whose group id is "customer".
     */
    private ArrayList<Group> companies;
    private MyChangeSelListener mylistener;
    /**
     * Host-supplied view placed inside the title row's tip layout; it is moved there again on
     * every title bind.
     */
    private View mNewFriendView;
    private AutoChanageSelectionListener autoChanageSelectionListener;
    private ScrollToSelectionListener scrollToSelectionListener;
    private int shownExtraCount;

    /**
     * 1 when the company-customer row sits between companies and groups, else 0. It is recomputed
     * inside getItemViewType, which RecyclerView calls for a position before binding it, so the
     * offsets in onBindViewHolder and setData_0 read the current value.
     */
    private int customercount;
    private IGuideViewShowListener guideViewListener;
    /**
     * Flags for the company-customer row, the my-customers row and the create-company entry. The
     * constructor clears the two customer flags and the create-company flag for any list_type
     * other than 0.
     */
    private boolean showCustomerCompany;
    private boolean showCustomerMine = true;
    private boolean isShowCreateCompany = true;

    private GuideViewHelper guideViewHelper;

    /**
     * Listener called after a customer row is laid out, for the guide chosen by
     * LianxirenFragment2.guideType. While it is null, neither customer guide is triggered.
     */
    public void setAutoChangeListener(AutoChanageSelectionListener autoChanageSelectionListener) {
        this.autoChanageSelectionListener = autoChanageSelectionListener;

    }

    public void setScrollToSelectionListener(ScrollToSelectionListener scrollToSelectionListener) {
        this.scrollToSelectionListener = scrollToSelectionListener;
    }

    /**
     * 滚动列表到制定位置
     */
    public interface ScrollToSelectionListener {
        /**
         * Receives an adapter position computed from the section sizes in scrollToShowGuideView.
         */
        void setSection(int section);
    }


    public void setAddclicklistener(View.OnClickListener addclicklistener) {
        this.addclicklistener = addclicklistener;
    }

    public void setQrcodelistener(View.OnClickListener qrcodelistener) {
        this.qrcodelistener = qrcodelistener;
    }

    public void setSearchlistener(View.OnClickListener searchlistener) {
        this.searchlistener = searchlistener;
    }

    /**
     * Notified by mulsellistener after each toggle, with whether the user was added and the user's
     * index in userselList.
     */
    public void setSeledListener(MyChangeSelListener listener) {
        this.mylistener = listener;

    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;

    }

    /**
     * Call this before setgroupList, which reads first_me to decide whether to reserve the
     * create-company slot. mesize is only ever raised to 1 here, never lowered.
     */
    public void setFirst_me(boolean first_me, SimpleUser userme) {
        this.first_me = first_me;
        this.userme = userme;
        if (first_me == true) {
            mesize = 1;
        }

    }

    /**
     * The context must be an Activity: it is cast for window metrics, guide overlays and starting
     * screens. fromwhere is kept as choiceType, and in list_type 2 a value of 1 hides the
     * selection marks on user rows.
     */
    public LianxirenRecyclerAdapter(Context context,
                                    ArrayList<SimpleUser> data, int list_type, int fromwhere) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.myuid = PrefsUtil.getString2(context, "userId");
        this.userList = data;
        this.mActivity = (Activity) mContext;
        this.list_type = list_type;
        this.choiceType = fromwhere;
        // list_type 4 drops the address-book row; every other mode shows it.
        if (list_type == 4) {
            showcontact = false;
        } else {
            showcontact = true;
        }

        // Only list_type 0 shows the my-customers and company-customer rows.
        if (list_type != 0) {
            showCustomerCompany = showCustomerMine = false;
        }

        // The new-friends row and the create-company entry also belong to list_type 0 only.
        shownewfriend = list_type == 0;
        isShowCreateCompany = list_type == 0;
        guideViewHelper = new GuideViewHelper(mActivity);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(localDisplayMetrics);
        // The three option sets differ only in placeholder drawable: user head, group picture,
        // company picture. All three decode as RGB_565, cache in memory and on disk, and round
        // corners with a radius of 6 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).
                        showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image).
                        showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        options_company = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.creat_company)
                .showImageForEmptyUri(R.drawable.creat_company).
                        showImageOnFail(R.drawable.creat_company)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        // Default cap compared in mulsellistener; setMaxNum may replace it with any positive
        // value.
        maxnum = 100;
        // Only list_type 0 reserves position 0 for the title row.
        if (list_type == 0) {
            titlesize = 1;
        }
    }

    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;

    }

    public void setgrouplisener(View.OnClickListener listener) {
        this.groupclicklistener = listener;

    }

    public void setddhylisener(View.OnClickListener listener) {
        this.ddhyclicklistener = listener;

    }

    public void setShowCustomerMine(boolean showCustomerMine) {
        this.showCustomerMine = showCustomerMine;
    }

    /**
     * When true, setData_Company drops the top separator above the first company row.
     */
    private boolean hidecomtopline;

    public void setHidecomtopline(boolean hidecomtopline) {
        this.hidecomtopline = hidecomtopline;
    }

    public void setmycontactlisener(View.OnClickListener listener) {
        this.mycontactclicklistener = listener;

    }

    public void setseloneclicklistener(View.OnClickListener listener) {
        this.seloneclicklistener = listener;
    }

    /**
     * A null argument keeps any earlier listener but still arms isShowGuide. The overlays then run
     * and finish without a callback.
     */
    public void setGuideViewListener(IGuideViewShowListener listener) {
        if (listener != null) {
            this.guideViewListener = listener;
        }
        isShowGuide = true;
    }

    public void setnewcontactimg(int newcontactnum) {
        this.shownewcontactnum = newcontactnum;

    }

    public void setuserselList(ArrayList<SimpleUser> userselList) {
        this.userselList = userselList;

    }

    /**
     * Call after setFirst_me, setShowCreateCompany and setShowCustomerCompanyNew, whose values it
     * reads. Passing null keeps the earlier lists but still recomputes groupsize and companysize
     * from them.
     */
    public void setgroupList(ArrayList<Group> list) {
        if (list != null) {
            this.groupList = new ArrayList<Group>();
            this.companies = new ArrayList<Group>();
            showCustomerCompany = false;
            int companysize = 0;
            // group_type 0 marks an ordinary group. Every other type goes to companies, where type
            // 2 is a company itself.
            for (Group group : list) {
                if (group.getGroup_type() == 0) {
                    groupList.add(group);
                } else {
                    companies.add(group);
                    if (group.getGroup_type() == 2) {
                        companysize += 1;
                        if (group.getMember_status() == 1) {
                            showCustomerCompany = false;
                        }
                    }
                }
            }

            //默认不显示企业下的客户公有栏
            showCustomerCompany = false;
            // Sorting runs after the split so the tree keys and customer rows are built over
            // companies only.
            sortCompany();
        }
        // These sizes are what getItemViewType, getItemCount and the binding offsets read.
        if (groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }
        if (companies != null) {
            companysize = companies.size();
        } else {
            companysize = 0;
        }
        // A missing creatCompany preference counts as "1". The create-company entry therefore
        // stays available until the long-press option stores "0".
        String is_creat_company = PrefsUtil.getString2(mActivity,
                "creatCompany");
        if (is_creat_company == null) {
            is_creat_company = "1";
        }
        // With no companies and no me row, companysize becomes 1. This leaves one slot for the
        // VIEWTYPE_CREATE_COMPANY row that getItemViewType returns at position titlesize.
        if (companysize == 0 && first_me == false) {// 没有分组
            if (is_creat_company.equals("1") && isShowCreateCompany) {
                companysize = 1;
            } else {
                companysize = 0;
            }
        }
    }

    /**
     * 排序企业
     */
    private void sortCompany() {
        // A synthetic root with sort key "0" starts the walk in findChilds. Companies reached from
        // it through parent_id links get a fresh key; any row still left with a null key is
        // removed below.
        Group pgroup = new Group("0", "", "", "", "", 2);
        pgroup.setSort_time("0");
        findChilds(pgroup, companies);
        if (companies != null && companies.size() > 0) {
            // Iterator.remove is needed here; removing from an ArrayList inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<Group> localIterator = companies.iterator();
            while (localIterator.hasNext()) {
                if (localIterator.next().getSort_time() == null) {
                    localIterator.remove();
                }
            }
        }
        // Ascending string order puts every child directly after its parent, because a child's key
        // begins with its parent's full key.
        Collections.sort(companies, comparator_company_time);

        //加入“客户”子企业节点
        if (showCustomerCompanyNew && companies != null && companies.size() > 0) {
            String companyShorName = "";  //公司名称
            boolean isShowCustomer = false;
            for (int i = 0; i < companies.size(); i++) {
                Group group = companies.get(i);
                if (group.getGroup_type() == 2) {
                    companyShorName = group.getShort_nameOrNick_name();
                    if (group.getMember_status() == 3) {
                        isShowCustomer = true;
                    }
                }

                // At a block boundary, the customer row is inserted at nextP and i moves to it, so
                // the loop's i++ resumes at the next block's first row. For example, rows A,
                // A-sub, B (company ids A, A, B) become A, A-sub, customer(A), B, customer(B).
                int nextP = i + 1;
                if (nextP < companies.size()) {
                    Group nextGroup = companies.get(nextP);
                    if (group.getCompany_id().equals(nextGroup.getCompany_id())) {
                        continue;
                    } else {
                        if (!isShowCustomer) {
                            Group customerGroup = new Group("customer", "", "", "",
                                    "客户" + "(" + companyShorName + ")", 3);
                            customerGroup.setCompany_id(group.getCompany_id());
                            companies.add(nextP, customerGroup);
                            i = nextP;
                        }
                        isShowCustomer = false;
                    }
                }
            }

            // The last block has no following row to trigger the boundary check, so its customer
            // row is appended here with the last row's company_id.
            if (!isShowCustomer) {
                Group customerGroup = new Group("customer", "", "", "", "客户" + "(" + companyShorName + ")", 3);
                customerGroup.setCompany_id(companies.get(companies.size() - 1).getCompany_id());
                companies.add(customerGroup);
            }
        }
    }

    /**
     * 查询子企业
     */
    private void findChilds(Group pagent, ArrayList<Group> data) {

        // Depth-first walk. Each child of pagent gets a key made of its parent's key, then its
        // order_num zero-padded to three digits, then its add_at, and the walk recurses into it.
        // For example, under the root key "0", a company with order_num 7 and add_at "A1" gets
        // "0007A1". Its sub-unit with order_num 12 and add_at "B2" gets "0007A1012B2", which sorts
        // right after it.
        String pid = pagent.getGroup_id();
        for (Group group : data) {
            if (group.getParent_id().equals(pid)) {
                int num = group.getOrder_num();
                int size = num;
                String snum = null;
                // Padding to three digits keeps numeric order under string comparison for 0 to
                // 999: 7 becomes "007" and 12 becomes "012". Values of 1000 or more are used
                // unpadded.
                if (size < 10) {
                    snum = "00" + size;
                } else if (size < 100) {
                    snum = "0" + size;
                } else {
                    snum = String.valueOf(size);
                }

                group.setSort_time(pagent.getSort_time() + snum
                        + group.getAdd_at());
                findChilds(group, data);
            }
        }
    }

    /**
     * Returns the pinyin of the type-2 company whose group id equals cid, with cid appended.
     * Returns null when companies is empty or nothing matches.
     */
    private String getCompanyPinYin(String cid) {
        if (companies != null && companies.size() > 0) {
            for (Group g : companies) {
                if (g.getGroup_type() == 2 && g.getGroup_id().equals(cid))
                    return g.getPinyin() + cid;
            }
        }
        return null;
    }

    /**
     * Replaces the group with the given id, or removes it when group is null; an unknown id leaves
     * the list unchanged. groupList must already be set. No notify call is made here, so the host
     * refreshes the adapter.
     */
    public void setgroupinfo(Group group, String group_id) {
        boolean finded = false;
        int index = 0;
        for (Group item : groupList) {
            if (item.getGroup_id().equals(group_id)) {
                finded = true;
                break;
            } else {
                index++;
            }
        }
        if (finded) {
            if (group == null) {
                groupList.remove(index);
            } else {
                groupList.set(index, group);
            }
        }
        groupsize = groupList.size();

    }

    /**
     * Company counterpart of setgroupinfo: the entry found by group id is replaced, or removed
     * when group is null, and companysize follows the new size.
     */
    public void setCompanyInfo(Group group, String group_id) {
        int index = 0;
        for (Group item : companies) {
            if (item.getGroup_id().equals(group_id)) {

                break;
            } else {
                index++;
            }
        }
        if (group == null) {
            companies.remove(index);
        } else {
            companies.set(index, group);
        }
        companysize = companies.size();

    }

    public void setList(ArrayList<SimpleUser> list) {
        this.userList = list;
    }

    public void setFilterUserId(ArrayList<String> datas) {
        this.filterUidList = datas;
    }

    public void setfilter_sel_str(String filter_sel_str) {
        this.filter_sel_str = filter_sel_str;
    }

    public void setHavedUserId(ArrayList<String> datas) {
        this.haved_ids = datas;
    }

    /**
     * Compared in mulsellistener against the count of selected plus already-present users.
     */
    private int maxnum;

    /**
     * Zero or negative values are ignored and the previous cap stays.
     */
    public void setMaxNum(int max) {
        if (max > 0) {
            this.maxnum = max;
        }

    }

    public void sethide_noactive(boolean hide) {
        this.hide_noactive = hide;

    }

    /**
     * Drives the new-friends badge in setData_4 and whether tapping that row resets the category
     * preference.
     */
    private int unreadcount;
    private boolean showCustomerCompanyNew;

    public void setUnreadcount(int count) {
        this.unreadcount = count;
    }

    public void setddexpand(boolean expand) {
        this.ddexpand = expand;
    }

    public void changeddexpand() {
        this.ddexpand = !this.ddexpand;
    }

    public boolean getddexpand() {
        return ddexpand;
    }

    /**
     * Row kinds: 0 is a group, 1 the header row between groups and users, 2 a user, 3 the
     * address-book entry, 4 the new-friends entry, 5 the user's own row. The named constants cover
     * the remaining fixed rows.
     */
    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;
    private static final int VIEWTYPE_2 = 2;
    private static final int VIEWTYPE_3 = 3;
    private static final int VIEWTYPE_4 = 4;
    private static final int VIEWTYPE_5 = 5;
    private static final int VIEWTYPE_DD = 6;
    private static final int VIEWTYPE_CREATE_COMPANY = 7;
    private static final int VIEWTYPE_COMPANY = 8;
    private static final int VIEWTYPE_CUSTOMER_MY = 9;
    private static final int VIEWTYPE_CUSTOMER_COMPANY = 10;
    private static final int VIEWTYPE_TITLE = 11;

    /**
     * VIEWTYPE_3 and VIEWTYPE_4 share ViewHolder3 over different layouts. Groups and companies
     * share the listitem_group_re layout but use different holders. An unmatched type yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewtype) {
        RecyclerView.ViewHolder recyclerHolder = null;
        if (viewtype == VIEWTYPE_0) {
            recyclerHolder = new ViewHolder0(mInflater.inflate(
                    R.layout.listitem_group_re, parent, false));
        } else if (viewtype == VIEWTYPE_1) {

            recyclerHolder = new ViewHolder1(mInflater.inflate(
                    R.layout.listitem_lianxi_n, parent, false));

        } else if (viewtype == VIEWTYPE_2) {
            recyclerHolder = new ViewHolder2(mInflater.inflate(
                    R.layout.listitem_lianxi, parent, false));
        } else if (viewtype == VIEWTYPE_3) { //通信录

            recyclerHolder = new ViewHolder3(mInflater.inflate(
                    R.layout.listitem_lianxi_c, parent, false));
        } else if (viewtype == VIEWTYPE_4) {//新朋友
            recyclerHolder = new ViewHolder3(mInflater.inflate(
                    R.layout.listitem_lianxi_newfriend, parent, false));
        } else if (viewtype == VIEWTYPE_5) { //我自己

            recyclerHolder = new ViewHolder5(mInflater.inflate(
                    R.layout.listitem_lianxi_me, parent, false));

        } else if (viewtype == VIEWTYPE_DD) {
            recyclerHolder = new ViewHolderDD(mInflater.inflate(
                    R.layout.listitem_lianxi_dd, parent, false));
        } else if (viewtype == VIEWTYPE_CUSTOMER_MY) { // 我的客户

            recyclerHolder = new ViewHolderCustomer(mInflater.inflate(R.layout.listitem_lianxi_customer_mine, parent, false));
        } else if (viewtype == VIEWTYPE_CUSTOMER_COMPANY) { // 企业客户

            recyclerHolder = new ViewHolderCustomerCompany(mInflater.inflate(R.layout.listitem_lianxi_customer_company, parent, false));
        } else if (viewtype == VIEWTYPE_CREATE_COMPANY) { // 创建企业入口

            recyclerHolder = new ViewHolder_CreatCom(mInflater.inflate(
                    R.layout.listitem_creat_company, parent, false));

        } else if (viewtype == VIEWTYPE_COMPANY) { // 企业

            recyclerHolder = new ViewHolder_Company(mInflater.inflate(
                    R.layout.listitem_group_re, parent, false));
        } else if (viewtype == VIEWTYPE_TITLE) {
            recyclerHolder = new ViewHolder_Title(mInflater.inflate(
                    R.layout.lianxiren_frag_title, parent, false));
        }

        return recyclerHolder;

    }

    /**
     * Positions are matched against running sums in this order: title or me, companies (or
     * create-company), company customer, groups, header, my customers, address book, new friends,
     * users. Example for list_type 0 with titlesize 1, mesize 0, two companies, customercount 0
     * and three groups: 0 title, 1–2 companies, 3–5 groups, 6 header, 7 my customers, 8 address
     * book, 9 new friends, 10 onward users.
     */
    @Override
    public int getItemViewType(int position) {
        // With first_me true, position 0 is the me row even when a title is configured.
        if (position == 0) { //title
            if (first_me == true)
                return VIEWTYPE_5;
            else if (titlesize > 0) {
                return VIEWTYPE_TITLE;
            }
        }
        //不管companies为null还是size=0占位满足条件
        customercount = showCustomerCompany ? 1 : 0;
        String is_creat_company = PrefsUtil.getString2(mActivity,
                "creatCompany");
        if (is_creat_company == null) {
            is_creat_company = "1";
        }
        // The create-company slot reserved in setgroupList is recognised only while there are no
        // companies. The same preference and isShowCreateCompany checks keep both places in step.
        if (companies == null || companies.size() == 0) {
            if (position == titlesize && is_creat_company.equals("1")
                    && isShowCreateCompany) {
                return VIEWTYPE_CREATE_COMPANY;
            }
        }

        // Every remaining position before this sum is a company row, including the synthetic
        // customer rows inserted by sortCompany.
        if (position < (companysize + mesize + titlesize)) {
            return VIEWTYPE_COMPANY;
        }

        if (showCustomerCompany) {
            customercount = 1;
            if (position == (companysize + mesize + titlesize)) {
                return VIEWTYPE_CUSTOMER_COMPANY;
            }
        } else {
            customercount = 0;
        }


        //是否是群组
        boolean isGroup = position < (groupsize + mesize + companysize + customercount + titlesize) ? true
                : false;
        if (!isGroup) {
            //群组之后为联系人页面的title
            if (position == groupsize + mesize + companysize + customercount + titlesize) {
                return VIEWTYPE_1;
            }
            //联系人页面title之后是否钉钉好友模块
            if (ddexpand
                    && (position < groupsize + mesize + companysize + customercount + 1 + 0 + titlesize)) {
                return VIEWTYPE_DD;
            }
            int ddexpSize = 0;
            // When the my-customers row exists, it takes the position just after the header and
            // pushes the address-book and new-friends rows down one place through ddexpSize.
            if (showCustomerMine) {
                if (position == (groupsize + mesize + companysize + customercount + 0 + 1 + ddexpSize + titlesize)) {
                    return VIEWTYPE_CUSTOMER_MY;
                }
                ddexpSize = 1;
            } else {
                ddexpSize = 0;
            }

            // 如果通讯录
            if (showcontact
                    && position == (groupsize + mesize + companysize + customercount + 1
                            + ddexpSize + 0 + titlesize)) { //通信录
                return VIEWTYPE_3;
            } else if (shownewfriend
                    && position == (groupsize + mesize + companysize + customercount + 2
                            + ddexpSize + 0 + titlesize)) { //新朋友
                return VIEWTYPE_4;
            }

            final int type = VIEWTYPE_2;// 群友
            return type;
        } else {
            return VIEWTYPE_0;
        }

    }

    /**
     * Dispatches on the holder's class. Each branch recovers its list index by subtracting the
     * section offsets that getItemViewType added.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder0) {
            final ViewHolder0 viewHolder0 = (ViewHolder0) holder;
            // Groups start after the me, company, company-customer and title rows. In the
            // getItemViewType example, position 3 gives 3 - 0 - 2 - 0 - 1 = 0.
            Group groupinfo = groupList.get(position - mesize
                    - companysize - customercount - titlesize);
            setData_0(viewHolder0, groupinfo, position);

            // The Group is stored under R.id.TAG so the shared click listeners can read it back
            // from the tapped view.
            holder.itemView.setTag(R.id.TAG, groupinfo);

            if (list_type == 0) {
                // This index counts from the first company row, so company rows are included. It
                // is stored for listeners that read a position from the view.
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(grouphomeclicklistener);

            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(groupchatsellistener);
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(seloneclicklistener);
            }

        } else if (holder instanceof ViewHolder_Company) {
            final ViewHolder_Company viewHolder_company = (ViewHolder_Company) holder;
            // Companies start right after the title and me rows; in the example, position 1 maps
            // to companies[0].
            Group groupinfo = companies.get(position - mesize - titlesize);
            setData_Company(viewHolder_company, groupinfo, position);

            holder.itemView.setTag(R.id.TAG, groupinfo);

            if (list_type == 0) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(grouphomeclicklistener);

            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(groupchatsellistener);
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView
                        .setOnClickListener(seloneclicklistener);
            }

        } else if (holder instanceof ViewHolder1) {
            final ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            setData_1(viewHolder1, position);
            // Keeps the header row so the second guide overlay can locate it on screen.
            guideView2 = viewHolder1.itemView;
        } else if (holder instanceof ViewHolder2) {
            final ViewHolder2 viewHolder2 = (ViewHolder2) holder;
            // The trailing 1s are the header row plus each fixed row that precedes users: four
            // with my customers (header, my customers, address book, new friends), three with new
            // friends, two with address book only, one otherwise. In the example, position 10
            // minus 2, 3, 0, 1, 0 and 4 gives userList[0].
            if (userList != null) {
                SimpleUser simpleUser = null;
                if (showCustomerMine) {
                    simpleUser = userList.get(position - companysize
                            - groupsize - mesize - titlesize
                            - customercount - 0 - 1 - 1 - 1 - 1);
                } else if (shownewfriend) {
                    simpleUser = userList.get(position - companysize
                            - groupsize - mesize - titlesize - customercount - 0 - 1 - 1 - 1);
                } else if (showcontact) {
                    simpleUser = userList.get(position - companysize
                            - groupsize - mesize - titlesize - customercount - 0 - 1 - 1);
                } else {
                    simpleUser = userList.get(position - companysize
                            - groupsize - mesize - titlesize - customercount - 0 - 1 - (shownewfriend ? 1 : 0));
                }
                setData_2(viewHolder2, simpleUser, position);

                holder.itemView.setTag(R.id.TAG, simpleUser);
            }
        } else if (holder instanceof ViewHolder3) {
            final ViewHolder3 viewHolder3 = (ViewHolder3) holder;

            // ViewHolder3 backs two row kinds, so the type is recomputed to pick the matching
            // binder.
            int TYPE = getItemViewType(position);
            if (TYPE == VIEWTYPE_3) {
                setData_3(viewHolder3, position);
            } else if (TYPE == VIEWTYPE_4) {
                setData_4(viewHolder3, position);
            }

        } else if (holder instanceof ViewHolderDD) {

            // 如果是钉钉好友项
            final ViewHolderDD viewHolderDD = (ViewHolderDD) holder;
            setData_DD(viewHolderDD, null, position - companysize - groupsize
                    - mesize - titlesize - customercount - 1, position);

        } else if (holder instanceof ViewHolder5) {
            final ViewHolder5 viewHolder5 = (ViewHolder5) holder;
            setData_5(viewHolder5, userme);
            holder.itemView.setTag(R.id.TAG, userme);

        } else if (holder instanceof ViewHolder_CreatCom) {
            final ViewHolder_CreatCom viewHolder6 = (ViewHolder_CreatCom) holder;
            setData_CreateCompany(viewHolder6);

            //显示创建公司的引导页面
            if (!hasShow1 && isShowGuide) {
                isShowGuide = false;
                hasShow1 = true;
                showGuideView1(viewHolder6.itemView);
            }

        } else if (holder instanceof ViewHolderCustomer) {
            final ViewHolderCustomer viewHolderCustomer = (ViewHolderCustomer) holder;

            // The label uses the signed-in user's nickname from the application object. The red
            // dot follows this user's preference flag.
            viewHolderCustomer.mycustomer.setText(String.format("客户（%s）", ((DingdingApplication) DingdingApplication.getmAppContext()).getUser_2().getNickname()));
            viewHolderCustomer.msg_bg.setVisibility(PrefsUtil.getBoolean2(mContext, "action.udate.log.personal" + myuid) ? View.VISIBLE : View.GONE);
            if (autoChanageSelectionListener != null) {
                // Posted so it runs after the current layout pass, once getAdapterPosition and the
                // row view reflect this bind. Only guideType 1 starts the my-customers guide.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //我的客户引导图
                        if (LianxirenFragment2.guideType == 1) {
                            View guideView = LayoutInflater.from(mContext).inflate(R.layout.guideview_personal, (ViewGroup) mActivity.getWindow().getDecorView(), false);
                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, guideView, 1);
                        }
                    }
                });

            }

            // 跳转到客户
            viewHolderCustomer.list_contact_lay
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the preference and refreshing hides the red dot on the next
                            // bind; the CRM screen then opens.
                            showCustomerMineRedpoint = false;

                            PrefsUtil.putBoolean2(mContext, "action.udate.log.personal" + myuid, false);
                            notifyDataSetChanged();

                            CRMActivity.startAction(mActivity, null, mActivity.getResources().getString(R.string.customer_mine), "1", "2", "person");

                        }
                    });
        } else if (holder instanceof ViewHolderCustomerCompany) {
            final ViewHolderCustomerCompany viewHolderCustomerCompany = (ViewHolderCustomerCompany) holder;
            viewHolderCustomerCompany.msg_bg.setVisibility(PrefsUtil.getBoolean2(mContext, "action.udate.log.company" + myuid) ? View.VISIBLE : View.GONE);

            //设置客户名称
            Group companyGroup = companies.get(0);
            viewHolderCustomerCompany.companycustomer.setText(String.format("客户 （%s）", companyGroup.getNickname()));

            // 跳转到客户
            viewHolderCustomerCompany.list_contact_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomerCompanyRedpoint = false;

                    PrefsUtil.putBoolean2(mContext, "action.udate.log.company" + myuid, false);
                    notifyDataSetChanged();

                    CRMActivity.startAction(mActivity, companies.get(0), mActivity.getResources().getString(R.string.customer_company), "1", "2", "company");

                }
            });


            if (autoChanageSelectionListener != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //企业客户引导图
                        if (LianxirenFragment2.guideType == 2) {
                            View guideView = LayoutInflater.from(mContext).inflate(R.layout.guideview_enterprise, (ViewGroup) mActivity.getWindow().getDecorView(), false);
                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, guideView, 2);
                        }
                    }
                });

            }

        } else if (holder instanceof ViewHolder_Title) {
            ViewHolder_Title title = (ViewHolder_Title) holder;
            title.addView.setOnClickListener(addclicklistener);
            title.qrcode.setOnClickListener(qrcodelistener);
            title.searchLay.setOnClickListener(searchlistener);
            // The marker on the add button stays visible until the action.addcustomer preference
            // becomes true.
            title.newimg.setVisibility(PrefsUtil.getBoolean2(mContext, "action.addcustomer") ? View.GONE : View.VISIBLE);

            //显示消息
            title.friendTipsLayout.removeAllViews();
            if (mNewFriendView != null) {
                ViewGroup vp = (ViewGroup) mNewFriendView.getParent();
                if (vp != null) {
                    vp.removeAllViews();
                }

                title.friendTipsLayout.addView(mNewFriendView);
            }
        }
    }

    /**
     * Ensures the first guide overlay is shown at most once per adapter instance.
     */
    private boolean hasShow1;
    private boolean hasShow2;
    /**
     * Bound to the Looper of the thread that creates the adapter; used to defer the first guide
     * until after layout.
     */
    private Handler handler = new Handler();

    /**
     * Deferred through handler so the create-company row has its final on-screen position. With
     * groups present, the highlight starts at the row and spans twice its height plus 15dp, across
     * the full screen width, so the first group row below is covered too. With no groups, only the
     * row itself is highlighted. Dismissing either overlay chains to showGuideView2.
     */
    private void showGuideView1(final View groupView) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                View guideView = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
                ImageView img_guide = (ImageView) guideView.findViewById(R.id.img_guide);
                img_guide.setImageResource(R.drawable.guide_2);
                com.lorvonor.decor.AboveDecoration guideOverlayView = new com.lorvonor.decor.AboveDecoration(guideView);

                if (groupsize > 0) {
                    int[] xy = new int[2];
                    groupView.getLocationInWindow(xy);

                    HighlightRect options2 = new HighlightRect();
                    options2.left = xy[0];
                    options2.top = xy[1];
                    options2.height = groupView.getHeight() * 2 + BaseUtil.dip2px(mContext, 15);
                    options2.width = BaseUtil.getScreenSize((Activity) mContext)[0];
                    new GuideViewHelper((Activity) mContext).addHighlight(options2, guideOverlayView)
                            .setShape(Shape.Rectangle).setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            //显示最后个引导图
                            showGuideView2();
                        }

                        @Override
                        public void areaClick(boolean isguideView) {

                        }
                    }).show();
                } else {
                    new GuideViewHelper((Activity) mContext).addHighlight(groupView, guideOverlayView)
                            .setShape(Shape.Rectangle).setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            showGuideView2();
                        }

                        @Override
                        public void areaClick(boolean isguideView) {

                        }
                    }).show();
                }
            }
        });


    }

    /**
     * Ends the guide sequence at once through finishShow when the header row was never bound or is
     * no longer attached. Otherwise it highlights from 15dp below the header's top, over four
     * times the header height less 15dp, full screen width. Dismissing that overlay reports
     * finishShow.
     */
    private void showGuideView2() {
        if (guideView2 == null || guideView2.getParent() == null) {
            if (guideViewListener != null) {
                guideViewListener.finishShow();
            }
            return;
        }
        View guideView = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow().getDecorView(), false);
        ImageView img_guide = (ImageView) guideView.findViewById(R.id.img_guide);
        img_guide.setImageResource(R.drawable.guide_3);
        int[] xy = new int[2];
        guideView2.getLocationInWindow(xy);
        HighlightRect options2 = new HighlightRect();
        options2.left = xy[0];
        options2.top = xy[1] + BaseUtil.dip2px(mActivity, 15);
        options2.height = (guideView2.getHeight() - BaseUtil.dip2px(mActivity, 15)) * 4;
        options2.width = BaseUtil.getScreenSize((Activity) mContext)[0];
        com.lorvonor.decor.BelowDecoration gov = new com.lorvonor.decor.BelowDecoration(guideView, 20);
        new GuideViewHelper((Activity) mContext).addHighlight(options2, gov).setShape(Shape.Rectangle).setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
            @Override
            public void dismiss() {

                if (guideViewListener != null) {
                    guideViewListener.finishShow();
                }
            }

            @Override
            public void areaClick(boolean isguideView) {

            }
        }).show();
    }

    /**
     * Expects the tapped view to carry a SimpleUser in R.id.TAG and an Integer in R.id.index, both
     * set during binding. It forwards the profile fields to HomePageActivity. When a fragment is
     * set the screen starts through it; otherwise it starts through the activity with request code
     * 1.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser simpleUser = (SimpleUser) v.getTag(R.id.TAG);
            int index = Integer.valueOf(((Integer) v.getTag(R.id.index)));
            final Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", simpleUser.getAvatar());
            intent.putExtra("useravatar_large", simpleUser.getAvatar_large());
            intent.putExtra("usernamestr", simpleUser.getNickname());
            intent.putExtra("useridstr", simpleUser.getClient_id());
            intent.putExtra("usercode", simpleUser.getusercode());
            intent.putExtra("usermobile", simpleUser.getmobile());
            intent.putExtra("userjob", simpleUser.getjob());
            intent.putExtra("usercompany", simpleUser.getcompany());
            intent.putExtra("index", index);
            if (fragment != null)
                fragment.startActivity(intent);
            else
                mActivity.startActivityForResult(intent, 1);

        }
    };
    /**
     * The constructor's fromwhere argument. In list_type 2, a value of 1 hides the selection mark
     * on user rows.
     */
    private int choiceType;

    /**
     * Toggles one user in userselList. The checks run before the list is searched, in this order:
     * users in haved_ids are ignored silently; filtered ids show a toast (the user's own id gets a
     * fixed message); inactive users are ignored while hide_noactive is set.
     */
    private View.OnClickListener mulsellistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SimpleUser simpleUser = (SimpleUser) v.getTag(R.id.TAG);

            String uid = simpleUser.getClient_id();
            // The client id must parse as an int, or this throws NumberFormatException. A positive
            // id is matched against selections by client id; an id of 0 is matched by mobile
            // number.
            int touidlong = Integer.parseInt(uid);
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String hid : haved_ids) {
                    if (uid.equals(hid)) {

                        return;
                    }
                }
            }
            if (filterUidList != null && filterUidList.size() > 0) {
                for (String uid1 : filterUidList) {
                    if (uid.equals(uid1)) {
                        if (uid.equals(myuid)) {
                            ToastUtil.showLongToast(mContext, "不能选择自己!");
                        } else if (!isNull(filter_sel_str)) {
                            ToastUtil.showLongToast(mContext, filter_sel_str);
                        }

                        return;
                    }
                }
            }
            if (hide_noactive == true && simpleUser.getis_activated() == 0) {

                return;
            }
            // The mark is changed directly on the tapped row, so no rebind is needed to show the
            // new state.
            ImageView img_sel = (ImageView) v.findViewById(R.id.sel_img);
            String userusermobilestr = simpleUser.getmobile();
            boolean contains = false;
            int index = 0;
            for (SimpleUser user : userselList) {
                if (touidlong > 0) {
                    String uid1 = user.getClient_id();
                    if (uid.equals(uid1)) {
                        contains = true;
                        break;
                    }
                } else if (touidlong == 0) {
                    String mobile = user.getmobile();
                    if (userusermobilestr.equals(mobile)) {
                        contains = true;
                        break;
                    }
                }
                index++;
            }
            // An existing entry is removed and its old position reported. Otherwise the user is
            // appended, and index becomes the new last position.
            if (contains) {
                img_sel.setImageResource(R.drawable.sel_no_new);
                userselList.remove(index);
            } else {
                int haved_count = haved_ids != null ? haved_ids.size() : 0;
                if ((userselList.size() + haved_count) < maxnum) {
                    img_sel.setImageResource(R.drawable.sel_yes_new);
                }
                userselList.add(simpleUser);
                index = userselList.size() - 1;

            }
            // The listener receives true for an addition and false for a removal, together with
            // the position in userselList.
            if (mylistener != null) {
                mylistener.oneUserSel(contains?false:true, index);
            }

        }
    };

    /**
     * Opens a private chat with the user tagged on the chat button and records the
     * linkman_user_chat analytics event.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SimpleUser simpleUser = (SimpleUser) v.getTag(R.id.TAG);

            DingdingApplication.startPrivateChat(mContext, simpleUser.getClient_id(), simpleUser.getNickname());

            MobclickAgent.onEvent(mContext, "linkman_user_chat");
        }
    };

    private View.OnClickListener callclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Handles company and group rows in list_type 0. A member_status of 3 opens the exit dialog on
     * the hosting fragment, which must then be a LianxirenFragment2. Synthetic "customer" rows
     * from sortCompany carry only a company_id, so the real company is loaded from the local group
     * database before the CRM screen opens. Any other row opens the group home page, with request
     * code 3 when no fragment is set.
     */
    private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Group group = (Group) v.getTag(R.id.TAG);
            if (group.getMember_status() == 3) {
                ((LianxirenFragment2) fragment).show_exit_dialog(group);
                return;
            }
            if (group.getGroup_id().equals("customer")) {
                Group group1 = GroupListDBClient.get(mActivity).select(group.getCompany_id(), myuid);
                CRMActivity.startAction(mActivity, group1, mActivity.getResources().getString(R.string.customer_company), "1", "2", "company");
                return;
            }

            final Intent intent = new Intent(mContext,
                    GroupHomePageActivity.class);
            intent.putExtra("groupinfo", group);
            if (fragment != null)
                fragment.startActivity(intent);
            else
                mActivity.startActivityForResult(intent, 3);

        }
    };

    /**
     * list_type 3: passes the tapped group to GroupChatSelActivity.
     */
    private View.OnClickListener groupchatsellistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Group group = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, GroupChatSelActivity.class);
            intent.putExtra("groupinfo", group);
            mContext.startActivity(intent);

        }
    };

    /**
     * Default address-book action, used when the host supplied no mycontactclicklistener. The
     * analytics event records "yes" or "no" depending on whether a new-contact count was positive.
     */
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Intent intent = new Intent(mContext, MyContactsActivity.class);
            mContext.startActivity(intent);
            HashMap<String, String> aroStringHashMap = new HashMap<>();
            if (shownewcontactnum > 0) {
                aroStringHashMap.put("recommend", "yes");
            } else {
                aroStringHashMap.put("recommend", "no");
            }
            MobclickAgent.onEvent(mContext, "view_phone_address_book", aroStringHashMap);
        }
    };

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WorkList worklist = (WorkList) v.getTag();
            Intent intent = new Intent(mContext, TaskInfoActivity.class);
            intent.putExtra("work_id", worklist.id);
            mContext.startActivity(intent);

        }
    };

    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag();
            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", worklist);
            mContext.startActivity(intent);

        }
    };
    /**
     * Opens company creation, with request code 10 through the activity when no fragment is set.
     * It then hides the row's red dot and stores creatCompanyShow, so setData_CreateCompany keeps
     * the dot hidden. The holder is read from R.id.TAG, where setData_CreateCompany put it.
     */
    private View.OnClickListener creatcompanyclicklistener = new View.OnClickListener() {
        //创建企业
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(mContext, CreateCompany1Activity.class);
            if (fragment != null)
                fragment.startActivity(intent);
            else
                mActivity.startActivityForResult(intent, 10);

            ViewHolder_CreatCom creatCom = (ViewHolder_CreatCom) v.getTag(R.id.TAG);
            creatCom.msg_bg.setVisibility(View.GONE);
            PrefsUtil.putBoolean2(mActivity, "creatCompanyShow", true);

        }
    };

    /**
     * A long press offers a single dialog option that hides the create-company entry.
     */
    private View.OnLongClickListener hidecreatcompanyclicklistener = new View.OnLongClickListener() {
        //隐藏创建企业

        @Override
        public boolean onLongClick(View v) {
            dlg = new AlertDialog.Builder(mActivity, R.style.defdialog)
                    .create();
            dlg.setCanceledOnTouchOutside(true);
            // show() comes before setContentView because AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier.
            dlg.show();
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style); // 添加动画
            window.setContentView(R.layout.dialog_list1);
            TextView qdbutton = (TextView) window.findViewById(R.id.item1);
            qdbutton.setText("隐藏创建入口");
            qdbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    dlg = null;
                    // Storing "0" makes setgroupList and getItemViewType stop reserving the slot.
                    // companysize is cleared at once, so the row disappears on this refresh.
                    PrefsUtil.putString2(mActivity, "creatCompany", "0");
                    companysize = 0;
                    notifyDataSetChanged();

                }
            });


            // Returning true consumes the long press so the plain click listener does not also
            // fire.
            return true;
        }
    };

    /**
     * Same sign as ltime.compareTo(rtime), so companies sort in ascending key order. Keys are
     * non-null here because sortCompany removes null-key rows first.
     */
    private Comparator<Group> comparator_company_time = new Comparator<Group>() {

        @Override
        public int compare(Group lhs, Group rhs) {
            String ltime = lhs.getSort_time();
            String rtime = rhs.getSort_time();
            return rtime.compareTo(ltime) > 0 ? -1 : rtime.compareTo(ltime) == 0 ? 0 : 1;
        }
    };

    private Comparator<WorkList> comparator = new Comparator<WorkList>() {

        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String ltime = lhs.create_time;
            String rtime = rhs.create_time;
            return rtime.compareTo(ltime) > 0 ? 1 : rtime.compareTo(ltime) == 0 ? 0 : -1;
        }
    };

    /**
     * Views of a user row. color_avatar, with color_img and avatar_name, forms the generated
     * avatar shown when a user has no picture.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        View view_emp;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder2(View view) {
            super(view);
            name = (TextView) view
                    .findViewById(R.id.list_member_name);
            avator = (ImageView) view
                    .findViewById(R.id.list_member_img);
            call_btn = (ImageButton) view
                    .findViewById(R.id.call_btn);
            sel_img = (ImageView) view
                    .findViewById(R.id.sel_img);
            view_emp = view.findViewById(R.id.view_emp);
            noactive = (TextView) view
                    .findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) view
                    .findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) view
                    .findViewById(R.id.chat_btn);
            lineimg = (ImageView) view
                    .findViewById(R.id.lineimg);
            lastimg = (ImageView) view
                    .findViewById(R.id.lastimg);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Views of the header row that sits between groups and users.
     */
    private static class ViewHolder1 extends RecyclerView.ViewHolder {
        View view_emp;
        ImageView right_arrow;
        View bottomline;
        View bottomline_left;

        public ViewHolder1(View view) {
            super(view);
            view_emp = view.findViewById(R.id.view_emp);
            right_arrow = (ImageView) view
                    .findViewById(R.id.right_arrow);
            bottomline = view.findViewById(R.id.bottomline);
            bottomline_left = view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Shared by the address-book and new-friends rows; newcontactnum is the badge on either one.
     */
    private static class ViewHolder3 extends RecyclerView.ViewHolder {
        View list_contact_lay;
        TextView newcontactnum;
        ImageView bottomline_left;

        public ViewHolder3(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view
                    .findViewById(R.id.newcontactnum);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Views of a group row. topview and topemptyview draw the separator above the first group.
     */
    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;

        public ViewHolder0(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) view
                    .findViewById(R.id.group_avatar);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            topview = (View) view.findViewById(R.id.topview);
            topemptyview = (View) view.findViewById(R.id.topemptyview);
        }
    }

    /**
     * The group-row views plus the generated-avatar views used for sub-units that have no picture.
     */
    private static class ViewHolder_Company extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder_Company(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) view
                    .findViewById(R.id.group_avatar);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            topview = (View) view.findViewById(R.id.topview);
            topemptyview = (View) view.findViewById(R.id.topemptyview);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }


    /**
     * Same view set as a user row, for VIEWTYPE_DD rows.
     */
    private static class ViewHolderDD extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolderDD(View view) {
            super(view);
            name = (TextView) view
                    .findViewById(R.id.list_member_name);
            avator = (ImageView) view
                    .findViewById(R.id.list_member_img);
            call_btn = (ImageButton) view
                    .findViewById(R.id.call_btn);
            sel_img = (ImageView) view
                    .findViewById(R.id.sel_img);
            noactive = (TextView) view
                    .findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) view
                    .findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) view
                    .findViewById(R.id.chat_btn);
            lineimg = (ImageView) view
                    .findViewById(R.id.lineimg);
            lastimg = (ImageView) view
                    .findViewById(R.id.lastimg);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }


    /**
     * Views of the my-customers row; msg_bg is its red dot.
     */
    private static class ViewHolderCustomer extends RecyclerView.ViewHolder {

        View list_contact_lay;
        TextView newcontactnum;
        TextView mycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomer(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view
                    .findViewById(R.id.newcontactnum);
            mycustomer = (TextView) view.findViewById(R.id.minie_customer);
            msg_bg = view.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Views of the company-customer row; msg_bg is its red dot.
     */
    private static class ViewHolderCustomerCompany extends RecyclerView.ViewHolder {

        View list_contact_lay;
        TextView newcontactnum;
        TextView companycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomerCompany(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view
                    .findViewById(R.id.newcontactnum);
            companycustomer = (TextView) view.findViewById(R.id.company_customer);
            msg_bg = view.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }


    /**
     * topview marks the first group row. Its spacer appears only if a me, company or
     * company-customer row sits above. The last group row shows lastimg instead of the inner
     * divider. In the getItemViewType example, the first group row is position 3 and the last is
     * 5.
     */
    private void setData_0(ViewHolder0 viewHolder0, Group groupinfo, int position) {
        ViewHolder0 holder = viewHolder0;
        if (position == mesize + companysize + customercount + titlesize) {
            holder.topview.setVisibility(View.VISIBLE);
            if ((mesize + companysize + customercount) == 0)
                holder.topemptyview.setVisibility(View.GONE);
            else
                holder.topemptyview.setVisibility(View.VISIBLE);
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        holder.name.setText(groupinfo.getNickname());
        if (position == companysize + groupsize + mesize + titlesize + customercount - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }


        ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(),
                holder.group_avatar, options2, null);
        holder.chat_btn.setVisibility(View.GONE);
    }


    private DisplayImageOptions options_company;

    /**
     * Picks the separator above the row. The first company row gets one, spaced only when a me row
     * is above, or none while hidecomtopline is set. A later row gets one only if it is type 2,
     * which starts a new company block; sub-units and customer rows continue the block without
     * one.
     */
    private void setData_Company(ViewHolder_Company viewHolder0, Group groupinfo, int position) {
        final ViewHolder_Company holder = viewHolder0;
        if (hidecomtopline) {
            if (position == titlesize) {
                holder.topview.setVisibility(View.GONE);
            } else {
                Group nextgroupinfo = companies.get(position - mesize - titlesize - 1);
                if (groupinfo.getGroup_type() != 2) {
                    holder.topview.setVisibility(View.GONE);
                } else {
                    holder.topview.setVisibility(View.VISIBLE);
                    holder.topemptyview.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (position == mesize + titlesize) {
                holder.topview.setVisibility(View.VISIBLE);
                if ((mesize) == 0)
                    holder.topemptyview.setVisibility(View.GONE);
                else
                    holder.topemptyview.setVisibility(View.VISIBLE);
            } else {
                int index = position - mesize - titlesize - 1;
                if (index >= 0 && index < companies.size()) {
                    Group nextgroupinfo = companies.get(position - mesize - titlesize - 1);
                    if (groupinfo.getGroup_type() != 2) {
                        holder.topview.setVisibility(View.GONE);
                    } else {
                        holder.topview.setVisibility(View.VISIBLE);
                        holder.topemptyview.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.topview.setVisibility(View.GONE);
                }
            }
        }

        // A non-empty short name is preferred for the label; otherwise the full nickname is shown.
        if (isNull(groupinfo.getShort_name()))
            holder.name.setText(groupinfo.getNickname());
        else
            holder.name.setText(groupinfo.getShort_name());

        // Below the row: the last company row shows lastimg. Otherwise an inner divider appears
        // only when the next entry continues the same block (not type 2), because a following
        // company draws its own top separator.
        if (position == companysize + mesize + titlesize + customercount - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            Group nextgroupinfo = companies.get(position - mesize - titlesize + 1);
            if (nextgroupinfo != null && nextgroupinfo.getGroup_type() != 2) {
                holder.lastimg.setVisibility(View.GONE);
                holder.lineimg.setVisibility(View.VISIBLE);
            } else {
                holder.lastimg.setVisibility(View.GONE);
                holder.lineimg.setVisibility(View.GONE);
            }
        }

        // Avatar: type 2 companies load their picture with the company placeholder, and type 3
        // customer rows use a fixed drawable. Other rows get a generated avatar keyed by group id
        // and labelled with the short name, falling back to the full name.
        if (groupinfo.getGroup_type() == 2) {
            holder.group_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(), holder.group_avatar, options_company, null);
        } else if (groupinfo.getGroup_type() == 3) { //客户
            holder.group_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            holder.group_avatar.setImageResource(R.drawable.lxr_customer_company);
        } else {
            holder.group_avatar.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);

            String uid = groupinfo.getGroup_id();
            String usernamestr = groupinfo.getShort_name(); //获取简称
            usernamestr = isNull(usernamestr) ? groupinfo.getNickname() : usernamestr; //无简称展示企业名称
            ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(uid, holder.color_img, holder.avatar_name, usernamestr, true);
        }

        holder.chat_btn.setVisibility(View.GONE);
    }


    /**
     * The header row opens ddhyclicklistener. Its left bottom line is shown only while the
     * address-book row is enabled.
     */
    private void setData_1(ViewHolder1 viewHolder1, int position) {
        ViewHolder1 holder = viewHolder1;
        holder.view_emp.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(ddhyclicklistener);
        if (showcontact) {
            holder.bottomline_left.setVisibility(View.VISIBLE);
        } else {
            holder.bottomline_left.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the text and avatar, then tags the row with its SimpleUser and an index for the click
     * handler that list_type selects.
     */
    private void setData_2(ViewHolder2 holder2, SimpleUser simpleUser, int position) {
        ViewHolder2 holder = holder2;
        setDataText(holder, simpleUser, position);

        // This index subtracts the section offsets and one slot each for the new-friends and
        // my-customers rows. homeclicklistener forwards it as the "index" extra.
        int index = position
                - companysize
                - groupsize
                - mesize
                - titlesize
                - customercount
                - (shownewfriend ? 1 : 0)
                - (showCustomerMine ? 1 : 0);
        holder.itemView.setTag(R.id.index, index);
        holder.itemView.setTag(R.id.TAG, simpleUser);

        if (list_type == 0) {
            holder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holder.itemView.setOnClickListener(seloneclicklistener);
        }

    }

    /**
     * Badge for unread new-friend items: hidden at 0, the plain number up to 99, and "99+" on a
     * different background above that. For example, 7 shows "7" and 150 shows "99+".
     */
    private void setData_4(ViewHolder3 holder1, int position) {
        ViewHolder3 holder = holder1;

        if (unreadcount > 0) {
            holder.newcontactnum.setVisibility(View.VISIBLE);
            if (unreadcount > 99) {
                holder.newcontactnum.setText("99+");
                holder.newcontactnum
                        .setBackgroundResource(R.drawable.msgbackground3);
            } else {
                holder.newcontactnum.setText(String.valueOf(unreadcount));
                holder.newcontactnum
                        .setBackgroundResource(R.drawable.msgbackground2);
            }

        } else {
            holder.newcontactnum.setVisibility(View.GONE);
        }

        holder.list_contact_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing unread, the last_friend_category_type_ preference for this user is
                // set to "3" before MyNewFriendActivity opens.
                if (unreadcount == 0) {
                    PrefsUtil.putString2(mContext,
                            "last_friend_category_type_" + myuid, "3");
                }
                final Intent intent = new Intent(mContext,
                        MyNewFriendActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * A host listener replaces the default address-book action. The badge shows the new-contact
     * count when it is positive. The bottom-left line is hidden when no new-friends row follows.
     */
    private void setData_3(ViewHolder3 holder1, int position) {
        ViewHolder3 holder = holder1;
        if (mycontactclicklistener != null)
            holder.list_contact_lay.setOnClickListener(mycontactclicklistener);
        else
            holder.list_contact_lay
                    .setOnClickListener(mycontactconclicklistener);

        if (shownewcontactnum > 0) {
            holder.newcontactnum
                    .setText("新好友 " + shownewcontactnum);
            holder.newcontactnum.setVisibility(View.VISIBLE);
        } else {
            holder.newcontactnum.setVisibility(View.GONE);
        }

        if(!shownewfriend){
            holder.bottomline_left.setVisibility(View.GONE);
        }
    }

    /**
     * The displayed name prefers the first matching note name over the nickname. The generated
     * avatar text always uses the nickname.
     */
    private void setDataText(ViewHolder2 holder2, SimpleUser simpleUser,
                             int position) {
        ViewHolder2 holder = holder2;

        String uname = simpleUser.getNickname();
        String mformatName = simpleUser.getNickname();
        String userid = simpleUser.getClient_id();
        if (note_names != null && note_names.size() > 0) {
            for (NoteName nname : note_names) {
                if (nname.getuid().equals(userid)) {
                    mformatName = nname.getnote_name();
                    break;
                }
            }
        }

        holder.name.setText(mformatName);
        // The view_emp spacer appears on the first user row only. With showcontact, that row
        // follows the header, the address book and any new-friends and my-customers rows. In the
        // example that is 2 + 3 + 0 + 1 + 0 + 1 + 1 + 1 + 1 = 10.
        if (showcontact) {
            if (position
                    == companysize
                    + groupsize
                    + mesize
                    + titlesize
                    + customercount
                    + 0
                    + 1 + 1
                    + (shownewfriend ? 1 : 0)
                    + (showCustomerMine ? 1 : 0)) {
                holder.view_emp.setVisibility(View.VISIBLE);
            } else {
                holder.view_emp.setVisibility(View.GONE);
            }
        } else {
            if (position
                    == companysize
                    + groupsize
                    + mesize
                    + titlesize
                    + customercount
                    + 0
                    + 1
                    + (shownewfriend ? 1 : 0)
                    + (showCustomerMine ? 1 : 0)) {
                holder.view_emp.setVisibility(View.VISIBLE);
            } else {
                holder.view_emp.setVisibility(View.GONE);
            }
        }
        // getGroupCount returns the same total as getItemCount, so this matches the final row of
        // the whole list.
        if (position == getGroupCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        String usercodestr = simpleUser.getusercode();

        // Users whose is_activated is 0 lose the chat button and show the not-activated label.
        boolean noactive = false;
        if (simpleUser.getis_activated() == 0) {
            noactive = true;
            holder.chat_btn.setVisibility(View.GONE);
        } else {
            noactive = false;
            holder.chat_btn.setVisibility(View.VISIBLE);
        }
        holder.avator.setTag(simpleUser.getAvatar());
        holder.avator.setTag(R.id.TAG, simpleUser);
        if (noactive) {
            holder.noactive.setVisibility(View.VISIBLE);
        } else {
            holder.noactive.setVisibility(View.GONE);
        }
        if (!isNull(simpleUser.getAvatar())) {

            ImageLoader.getInstance().displayImage(simpleUser.getAvatar(),
                    holder.avator, options, null);

            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

        } else {
            holder.avator.setVisibility(View.INVISIBLE);

            holder.color_avatar.setVisibility(View.VISIBLE);
            // The avatar color key falls back from usercode to mobile to client id, so users
            // without a picture still get a stable color.
            String name = null;
            if (isNull(usercodestr)) {
                name = simpleUser.getmobile();
            } else {
                name = usercodestr;
            }
            if (isNull(name)) {
                name = simpleUser.getClient_id();
            }

            // The last character of the usercode, mobile or client id, as a digit 0–9 (a non-digit
            // counts as 0), picks the avatar color, so the same user always gets the same color.
            int tnum = Math.max(0, Character.digit(name.charAt(name.length() - 1), 10));
            switch (tnum) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }

            // Avatar text is the last two characters of the nickname, or the whole name if it has
            // two or fewer; for example, "abcd" gives "cd". With no nickname it is the last two
            // digits of a mobile longer than two characters, otherwise empty.
            String tbmp = "";
            if (uname != null) {
                int index = uname.length();
                if (index > 2) {
                    index = index - 2;
                    tbmp = uname.substring(index);
                } else {
                    tbmp = uname;
                }
            } else {
                if (simpleUser.getmobile() != null
                        && simpleUser.getmobile().length() > 2) {
                    tbmp = simpleUser.getmobile().substring(
                            simpleUser.getmobile().length() - 2);
                }

            }
            holder.avatar_name.setText(tbmp);
        }
        // list_type 0 wires the call and chat buttons with the user as their tag; every other mode
        // hides the button strip.
        if (list_type == 0) {
            holder.call_btn.setTag(simpleUser);
            holder.call_btn.setOnClickListener(callclicklistener);
            holder.chat_btn.setTag(R.id.TAG, simpleUser);
            holder.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1) {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2) {// 群用户多选

            holder.callandmsglay.setVisibility(View.GONE);
            if (choiceType == 1) {
                holder.sel_img.setVisibility(View.GONE);
            } else {
                holder.sel_img.setVisibility(View.VISIBLE);
            }

            // Selection mark priority: present in haved_ids, then chosen in userselList, else
            // unselected. Both lists are matched by client id only.
            String uid = simpleUser.getClient_id();
            boolean sel = false;
            for (SimpleUser oneuser : userselList) {
                String tuid = oneuser.getClient_id();
                if (uid.equals(tuid)) {
                    sel = true;

                    break;
                }
            }
            boolean have = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String tuid : haved_ids) {
                    if (uid.equals(tuid)) {
                        have = true;

                        break;
                    }
                }
            }
            if (have) { // 已拥有
                holder.sel_img.setImageResource(R.drawable.sel_have_new);

            } else if (sel) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        } else if (list_type == 3) {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4) {
            holder.callandmsglay.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a VIEWTYPE_DD row the same way as setData_2. The index passed in counts from the row
     * just after the header.
     */
    private void setData_DD(ViewHolderDD dd, SimpleUser simpleUser, int position, int cposition) {
        setDataText_DD(dd, simpleUser, position, cposition);
        dd.itemView.setTag(R.id.index, position);
        dd.itemView.setTag(R.id.TAG, simpleUser);

        if (list_type == 0) {
            dd.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            dd.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            dd.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            dd.itemView.setOnClickListener(seloneclicklistener);
        }
    }

    @SuppressWarnings("deprecation")
    private void setDataText_DD(ViewHolderDD dd2, SimpleUser simpleUser,
                                int position, int cposition) {
        // Mirrors setDataText. The shown name prefers note_nickname over the nickname, and
        // inactive users lose both the chat and the call buttons.
        ViewHolderDD holder = dd2;

        String uname = simpleUser.getnote_nickname();
        if (isNull(uname))
            uname = simpleUser.getNickname();
        holder.name.setText(uname);

        if (position == getRealChildrenCount(cposition) - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        String usercodestr = simpleUser.getusercode();

        boolean noactive = false;
        if (simpleUser.getis_activated() == 0) {
            noactive = true;
            holder.chat_btn.setVisibility(View.GONE);
            holder.call_btn.setVisibility(View.GONE);
        } else {
            noactive = false;
            holder.chat_btn.setVisibility(View.VISIBLE);
            holder.call_btn.setVisibility(View.VISIBLE);
        }
        holder.avator.setTag(simpleUser.getAvatar());

        if (noactive) {
            holder.noactive.setVisibility(View.VISIBLE);
        } else {
            holder.noactive.setVisibility(View.GONE);
        }
        if (!isNull(simpleUser.getAvatar())) {
            ImageLoader.getInstance().displayImage(simpleUser.getAvatar(),
                    holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String name = null;
            if (isNull(usercodestr)) {
                name = simpleUser.getmobile();
            } else {
                name = usercodestr;
            }
            if (isNull(name)) {
                name = simpleUser.getClient_id();
            }

            int tnum = Math.max(0, Character.digit(name.charAt(name.length() - 1), 10));
            switch (tnum) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }

            int index = uname.length();
            if (index > 2) {
                index = index - 2;
                uname = uname.substring(index);
            }
            holder.avatar_name.setText(uname);
        }
        if (list_type == 0) {
            holder.call_btn.setTag(simpleUser);
            holder.call_btn.setOnClickListener(callclicklistener);
            holder.chat_btn.setTag(R.id.TAG, simpleUser);
            holder.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1) {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2) {// 群用户多选

            holder.callandmsglay.setVisibility(View.GONE);
            holder.sel_img.setVisibility(View.VISIBLE);

            String uid = simpleUser.getClient_id();
            boolean sel = false;
            for (SimpleUser oneuser : userselList) {
                String tuid = oneuser.getClient_id();
                if (uid.equals(tuid)) {
                    sel = true;

                    break;
                }
            }
            boolean have = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String tuid : haved_ids) {
                    if (uid.equals(tuid)) {
                        have = true;

                        break;
                    }
                }
            }
            if (have) { // 已拥有
                holder.sel_img.setImageResource(R.drawable.sel_have_new);
            } else if (sel) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        } else if (list_type == 3) {
            holder.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4) {
            holder.callandmsglay.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the user's own row. The label is fixed to "我", while the generated avatar text comes
     * from userme's nickname. Selection marks apply in list_type 2, and the tap handler follows
     * list_type as on other user rows.
     */
    private void setData_5(ViewHolder5 holder5, SimpleUser simpleUser) {
        ViewHolder5 holder = holder5;

        String uname = userme.getNickname();
        holder.name.setText("我");
        String usercodestr = simpleUser.getusercode();
        boolean noactive = false;
        if (simpleUser.getis_activated() == 0) {
            noactive = true;
        } else {
            noactive = false;
        }
        holder.avator.setTag(simpleUser.getAvatar());
        holder.avator.setTag(R.id.TAG, simpleUser);
        if (!isNull(simpleUser.getAvatar())) {
            ImageLoader.getInstance().displayImage(simpleUser.getAvatar(),
                    holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);

            holder.color_avatar.setVisibility(View.GONE);

        } else {
            holder.avator.setVisibility(View.INVISIBLE);

            holder.color_avatar.setVisibility(View.VISIBLE);
            String name = null;
            if (isNull(usercodestr)) {
                name = simpleUser.getmobile();
            } else {
                name = usercodestr;
            }
            if (isNull(name)) {
                name = simpleUser.getClient_id();
            }

            int tnum = Math.max(0, Character.digit(name.charAt(name.length() - 1), 10));
            switch (tnum) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }

            int index = uname.length();
            if (index > 2) {
                index = index - 2;
                uname = uname.substring(index);
            }
            holder.avatar_name.setText(uname);

        }
        // Only list_type 2 changes the me row's visuals; the other modes leave it as bound above.
        if (list_type == 0) {

        } else if (list_type == 1) {

        } else if (list_type == 2) {// 群用户多选

            holder.sel_img.setVisibility(View.VISIBLE);

            String uid = simpleUser.getClient_id();
            boolean sel = false;
            for (SimpleUser oneuser : userselList) {
                String tuid = oneuser.getClient_id();
                if (uid.equals(tuid)) {
                    sel = true;

                    break;
                }
            }
            boolean have = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String tuid : haved_ids) {
                    if (uid.equals(tuid)) {
                        have = true;

                        break;
                    }
                }
            }
            if (have) { // 已拥有
                holder.sel_img.setImageResource(R.drawable.sel_have_new);
            } else if (sel) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        } else if (list_type == 3) {

        } else if (list_type == 4) {

        }

        if (list_type == 0) {
            holder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holder.itemView.setOnClickListener(seloneclicklistener);
        }// 点击进入用户信息页

    }

    /**
     * The red dot stays until a tap stores creatCompanyShow as true. The holder is tagged on
     * work_lay so the shared click listener can hide that same dot.
     */
    private void setData_CreateCompany(ViewHolder_CreatCom holder) {
        if (!PrefsUtil.getBoolean2(mActivity, "creatCompanyShow")) {
            holder.msg_bg.setVisibility(View.VISIBLE);
        } else {
            holder.msg_bg.setVisibility(View.GONE);
        }
        holder.work_lay.setTag(R.id.TAG, holder);
        holder.work_lay.setOnClickListener(creatcompanyclicklistener);
        holder.work_lay.setOnLongClickListener(hidecreatcompanyclicklistener);
    }

    private static class ViewHolder5 extends RecyclerView.ViewHolder {

        TextView name;
        ImageView avator;
        ImageView sel_img;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder5(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            avator = (ImageView) view
                    .findViewById(R.id.list_member_img);
            sel_img = (ImageView) view
                    .findViewById(R.id.sel_img);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }

    }

    private int getRealChildrenCount(int cposition) {
        return 0;
    }

    /**
     * Read by setgroupList and getItemViewType; call it before setgroupList so the reserved
     * create-company slot follows it.
     */
    public void setShowCreateCompany(boolean showCreateCompany) {
        this.isShowCreateCompany = showCreateCompany;
    }

    /**
     * Must agree with the layout in getItemViewType: all users plus every section size, plus 1 for
     * the header row, plus one per enabled fixed row. The example there, with five users, gives 5
     * + 2 + 3 + 1 + 0 + 1 + 1 + 1 + 0 + 1 = 15 rows, with users at positions 10 to 14.
     */
    @Override
    public int getItemCount() {
        int count = (userList == null ? 0 : userList.size()) + companysize
                + groupsize + 1 + mesize + titlesize;
        if (showcontact)
            ++count;
        if (shownewfriend)
            ++count;
        if (showCustomerCompany)
            ++count;

        if (showCustomerMine) {
            ++count;
        }

        return count;
    }

    /**
     * Same total as getItemCount; setDataText uses it to detect the last row.
     */
    public int getGroupCount() {
        int count = (userList == null ? 0 : userList.size()) + companysize
                + groupsize + 1 + mesize + titlesize;
        if (showcontact)
            ++count;
        if (shownewfriend)
            ++count;
        if (showCustomerCompany)
            ++count;

        if (showCustomerMine) {
            ++count;
        }

        return count;
    }

    /**
     * True for null or the empty string only; whitespace counts as content.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    public void setShowCustomerCompany(boolean isShow) {
        //企业下的客户公有栏默认不显示
    }

    private static class ViewHolder_CreatCom extends RecyclerView.ViewHolder {
        View work_lay;
        View msg_bg;
        ImageView creat_img;

        public ViewHolder_CreatCom(View view) {
            super(view);

            work_lay = view.findViewById(R.id.work_lay);
            msg_bg = view.findViewById(R.id.msg_bg);
            creat_img = (ImageView) view.findViewById(R.id.creat_img);
        }

    }

    private static class ViewHolder_Title extends RecyclerView.ViewHolder {
        View addView;
        View qrcode;
        View newimg;
        View searchLay;
        LinearLayout friendTipsLayout;

        public ViewHolder_Title(View view) {
            super(view);

            addView = view.findViewById(R.id.addview);
            qrcode = view.findViewById(R.id.qrcode);
            newimg = view.findViewById(R.id.newimg);
            searchLay = view.findViewById(R.id.search_lay2);
            friendTipsLayout = (LinearLayout) view.findViewById(R.id.new_friend_layout);
        }

    }

    /**
     * Refreshes the list so the title row rebinds and moves this view into its tip layout.
     */
    public void setNewFriendView(View view) {
        this.mNewFriendView = view;

        notifyDataSetChanged();
    }

    //是否显示企业客户
    public void setShowCustomerCompanyNew(boolean showCustomerCompany) {
        // Read by sortCompany, so it must be set before setgroupList for customer rows to be
        // inserted after each company block.
        this.showCustomerCompanyNew = showCustomerCompany;
    }

    /**
     * Scrolls to the row the pending guide targets: the company-customer row for guideType 2, the
     * my-customers row for guideType 1. Nothing happens when that row is hidden or no scroll
     * listener is set.
     */
    public void scrollToShowGuideView() {
        //滚动到企业引导图位置
        if (LianxirenFragment2.guideType == 2) {
            if (showCustomerCompany) {
                //显示企业客户时
                int section = companysize + mesize;
                if (scrollToSelectionListener != null)
                    scrollToSelectionListener.setSection(section);
            }
        } else if (LianxirenFragment2.guideType == 1) {
            //滚动到个人客户位置
            if (showCustomerMine) {
                int section = companysize + companysize + groupsize + mesize + customercount + 1;
                if (scrollToSelectionListener != null)
                    scrollToSelectionListener.setSection(section);
            }
        }
    }

    private boolean showCustomerMineRedpoint;
    private boolean showCustomerCompanyRedpoint;

    /**
     * Returns a company's own group id for type 2 rows, and otherwise the company_id the row
     * belongs to.
     */
    private String getCompanyid(Group groupinfo) {
        String groupid = null;

        if ((groupinfo.getGroup_type() == 2)) {
            groupid = groupinfo.getGroup_id();
        } else {
            groupid = groupinfo.getCompany_id();
        }
        return groupid;
    }
}
