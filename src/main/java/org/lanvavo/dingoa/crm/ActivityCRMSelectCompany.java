/*
 * Lists the current user's companies, read from the local group database and sorted by add time,
 * and starts the next step of a customer flow for the tapped company. getExras reads fromIndex,
 * findView and setListener bind the views and attach CompanyAdapter to chooseDataList, and
 * onCreate then fills that same list and tells the adapter. A tap starts AddCustomerChooseActivity
 * when fromIndex is false and CRMActivity otherwise, passing the Group, the "company" category and
 * a count of 2 either way.
 */
package org.lanvavo.dingoa.crm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.net.NetRequest;

public class ActivityCRMSelectCompany extends BaseActivity {
    private ImageButton back, right;
    private TextView title;
    private RecyclerView mRecyclerView;

    private boolean fromIndex;

    /**
     * CompanyAdapter holds this same list instance, so filling it later only needs a notify rather
     * than a new adapter.
     */
    private List<Group> chooseDataList = new ArrayList<>();
    private String categary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer_choose);
        super.onCreate(savedInstanceState);

        // Any exception from the database read is swallowed, which leaves the list empty and the
        // screen with no rows.
        try {
            chooseDataList.addAll(GroupListDBClient.get(mContext)
                    .getAllCompany(getCurrentUser().getId()));
        } catch (Exception e) {
        }

        // 按添加时间从早到晚排序
        Collections.sort(chooseDataList, new Comparator<Group>() {
            // Returns -1 when lhs's add_at sorts before rhs's as a string, 0 when they are equal
            // and 1 otherwise, the same sign as time1.compareTo(time2). For "100" and "200",
            // time2.compareTo(time1) is positive, so -1 is returned and lhs comes first. Because
            // the comparison is on text, the order is by time only when every add_at has the same
            // width; "9" sorts after "10".
            @Override
            public int compare(Group lhs, Group rhs) {
                String time1 = lhs.getAdd_at();
                String time2 = rhs.getAdd_at();
                return (time2.compareTo(time1) > 0) ? (-1) : (time2
                        .compareTo(time1) == 0 ? 0 : 1);
            }
        });
        // mRecyclerView and its adapter are assigned only in findView and setListener, so
        // super.onCreate must have run them by this point, or getAdapter() returns null.
        mRecyclerView.getAdapter().notifyDataSetChanged();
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
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void getExras() {
        // When the extra is absent this is false, which sends taps to AddCustomerChooseActivity.
        fromIndex = mIntent.getBooleanExtra("fromindex", false);
    }

    @Override
    protected void setListener() {
        title.setText("选择企业");
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        CompanyAdapter adapter = new CompanyAdapter(R.layout.listitem_company_name_oneline, chooseDataList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Group group = (Group) adapter.getItem(position);

                // Both targets get the "company" category and count 2. Only the CRMActivity branch
                // also passes a title string and the "1", "2" arguments.
                if (!fromIndex)
                    AddCustomerChooseActivity.startAction(mContext, group, "company", 2);
                else
                    CRMActivity.startAction(mContext, group, getResources().getString(R.string.customer_company), "1", "2", "company", 2);

            }
        });

    }

    /**
     * This screen sends no NetRequest, so the network hooks are left empty.
     */
    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }

    /**
     * Binds each Group to a row showing a rounded avatar, loaded through Universal Image Loader,
     * and the short or nick name.
     */
    class CompanyAdapter extends BaseQuickAdapter<Group, BaseViewHolder> {
        private DisplayImageOptions options_company;

        public CompanyAdapter(@LayoutRes int layoutResId, @Nullable List<Group> data) {
            super(layoutResId, data);
            // One drawable covers loading, an empty URI and failure. RGB_565 uses two bytes per
            // pixel instead of four, and memory plus disk caching avoids fetching avatars again as
            // rows are recycled.
            options_company = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        }

        @Override
        protected void convert(BaseViewHolder holder, Group item) {
            ImageView companyAvatar = holder.getView(R.id.appimg);
            ImageLoader.getInstance().displayImage(item.getgroup_avatar(),
                    companyAvatar, options_company, null);
            TextView companyName = holder.getView(R.id.appname);
            companyName.setText(item.getShort_nameOrNick_name());

            View view = holder.getView(R.id.bottomline);
            view.setVisibility(getParentPosition(item) == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
