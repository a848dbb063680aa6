/*
 * Shows a fixed menu of three ways to add a customer: scan a business card, batch import phone
 * contacts, or enter one by hand. setListener builds one ChooseEntity per option and binds them
 * through ChooseAdapter. A tap switches on the entity's type to start OcrActivity,
 * AddPhoneToCustomerActivity or CRMActivity. Each target receives the company Group and category
 * from the launch intent, plus the incoming count_before increased by one.
 */
package org.lanvavo.dingoa.crm;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.OcrActivity;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;

public class AddCustomerChooseActivity extends BaseActivity {
    /**
     * These row identifiers are used only on this screen. They are unrelated to the type constants
     * of AddCustomerActivity, where 1 means import.
     */
    public static final int TYPE_SCAN = 1;//扫名片
    public static final int TYPE_IMPORT = 2;//批量导入手机联系人
    public static final int TYPE_HANDED = 3;//手动添加

    private ImageButton back, right;
    private TextView title;
    private RecyclerView mRecyclerView;

    /**
     * Built in setListener, where the order items are added is the order they are shown.
     * ChooseAdapter relies on that order to hide the last divider.
     */
    private List<ChooseEntity> chooseDataList;
    private String categary;
    private Group companyGroup;

    /**
     * count_before is not read at launch but on each tap, where one is added to it before it is
     * passed on.
     */
    public static void startAction(Activity activity, Group companyGroup,
                                   String categary, int count_before) {
        Intent intent = new Intent(activity, AddCustomerChooseActivity.class);
        intent.putExtra("categary", categary);
        intent.putExtra("groupinfo", companyGroup);
        intent.putExtra("count_before", count_before);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer_choose);
        super.onCreate(savedInstanceState);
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
        // Read from the "categary" key, while OcrActivity is handed the same value under
        // "category".
        categary = getIntent().getStringExtra("categary");
        companyGroup = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.add_customer);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        chooseDataList = new ArrayList<>();
        chooseDataList.add(new ChooseEntity(TYPE_SCAN, R.drawable.crm_add_scan_v3, "扫名片"));
        chooseDataList.add(new ChooseEntity(TYPE_IMPORT, R.drawable.crm_add_phone_v3, "批量导入手机联系人"));
        chooseDataList.add(new ChooseEntity(TYPE_HANDED, R.drawable.crm_add_hand_v3, "手动添加"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ChooseAdapter adapter = new ChooseAdapter(R.layout.listitem_img_name_oneline, chooseDataList);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChooseEntity entity = (ChooseEntity) adapter.getItem(position);
                switch (entity.getType()) {
                    case TYPE_SCAN:
                        Intent intent = new Intent(mContext, OcrActivity.class);
                        intent.putExtra("category", categary);
                        intent.putExtra("groupinfo", companyGroup);
                        // A missing count_before defaults to 1, so 2 is passed on. When
                        // ActivityCRMSelectCompany passes 2, the next screen receives 3.
                        intent.putExtra("count_before",
                                getIntent().getIntExtra("count_before", 1) + 1);
                        startActivity(intent);
                        break;
                    case TYPE_IMPORT:
                        // Analytics events are recorded for the import and manual rows, but not
                        // for scanning.
                        BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_phone");
                        AddPhoneToCustomerActivity.startAction(mContext, companyGroup,
                                categary, true, getIntent().getIntExtra("count_before", 1) + 1);
                        break;
                    case TYPE_HANDED:
                        BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_hand_movement");
                        CRMActivity.startAction(mContext, companyGroup,
                                getResources().getString(R.string.add_customer),
                                "", "1", categary, getIntent().getIntExtra("count_before", 1) + 1);
                        break;
                }

            }
        });

    }

    /**
     * Only delegates to BaseActivity. This screen sends no requests of its own, so the other
     * network hooks are empty.
     */
    @Override
    public void callBackForServerData(NetRequest req, String result) {
        super.callBackForServerData(req, result);
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {

    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
    }

    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult baseResult) {

    }

    /**
     * Binds each ChooseEntity's drawable and title to a row.
     */
    class ChooseAdapter extends BaseQuickAdapter<ChooseEntity, BaseViewHolder> {

        public ChooseAdapter(@LayoutRes int layoutResId, @Nullable List<ChooseEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ChooseEntity item) {
            ImageView img = holder.getView(R.id.appimg);
            img.setImageResource(item.getResid());
            TextView appname = holder.getView(R.id.appname);
            appname.setText(item.getTitle());

            View view = holder.getView(R.id.bottomline);
            // The divider is hidden on the TYPE_HANDED row, which is the last one added, so no
            // line shows under the final row. Reordering the list would move the hidden divider
            // with it.
            view.setVisibility(TYPE_HANDED == item.getType() ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Holds one menu row: its type constant, drawable resource and title, all set only by the
     * constructor.
     */
    class ChooseEntity {
        int type, resid;
        String title;

        public ChooseEntity(int type, int resid, String title) {
            this.type = type;
            this.resid = resid;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public int getResid() {
            return resid;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Only delegates to BaseActivity, and nothing here needs releasing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
