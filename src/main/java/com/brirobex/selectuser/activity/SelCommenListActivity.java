/*
 * Shows a list of options passed in through the launching Intent, lets the user pick one or
 * several, and hands the choice back as the activity result. getExras reads the options, any
 * earlier selection, the selection mode and display colours, then fills in defaults. initAdapter
 * gives all of these, plus itemClickListener, to the list adapter. In single-select mode a row tap
 * returns that option at once. In multi-select mode taps toggle entries in selectedOptions, and
 * the right title button returns that list.
 */
package com.brirobex.selectuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.adapter.OptionSelectAdapter;
import com.brirobex.selectuser.entity.DdCommonOption;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import xtom.frame.BaseCompatActivity;
import xtom.frame.net.NetRequest;

public class SelCommenListActivity extends BaseCompatActivity {

    private ImageButton titleLeftButton;
    private TextView titleText;
    private XRecyclerView memberListView;
    private String title;

    private OptionSelectAdapter adapter;
    /**
     * Every option shown in the list, as read from the "ddCommonOptions" extra; it may be null if
     * the caller did not supply it.
     */
    private ArrayList<DdCommonOption> options;
    private ArrayList<DdCommonOption> selectedOptions;
    /**
     * Preselection for single-select mode, while selectedOptions holds the preselection and
     * running choice for multi-select mode.
     */
    private DdCommonOption selectedOption;
    private boolean multiSelect;

    private TextView rightText;
    private int commentTextColor;
    private int selectedTextColor;
    private int lastSelImgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. memberListView is only assigned in findView, so
        // the list setup below relies on findView having run inside super.onCreate.
        setContentView(R.layout.activity_sel_commen_list);
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberListView.setLayoutManager(layoutManager);
        // All rows come from the Intent at once, so load-more and pull-to-refresh have nothing to
        // fetch and are turned off.
        memberListView.setLoadingMoreEnabled(false);
        memberListView.setPullRefreshEnabled(false);

        initAdapter();
    }

    private void initAdapter() {
        // The adapter is built once, and it receives the field values as they stand at that
        // moment, so those fields must already be filled before this runs.
        if (adapter==null){
            adapter=new OptionSelectAdapter(this,options,selectedOptions,selectedOption,multiSelect,itemClickListener,commentTextColor,selectedTextColor,lastSelImgId);
            memberListView.setAdapter(adapter);
        }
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
    protected void addTokenManager() {

    }

    @Override
    protected void findView() {
        titleLeftButton = (ImageButton) findViewById(R.id.button_title_left);
        titleText = (TextView) findViewById(R.id.title_txt);
        rightText = (TextView) findViewById(R.id.txt_title_right);
        memberListView = (XRecyclerView) findViewById(R.id.teammember_listview);
    }

    @Override
    protected void getExras() {
        title = getIntent().getStringExtra("titlestr");
        options = getIntent().getParcelableArrayListExtra("ddCommonOptions");
        selectedOptions = getIntent().getParcelableArrayListExtra("seled_commonOptions");
        selectedOption = getIntent().getParcelableExtra("seled_commonOption");
        // Missing extras fall back to single-select mode and to 0 for the colours and image id,
        // which the checks below replace.
        multiSelect = getIntent().getBooleanExtra("multi_sel", false);
        commentTextColor = getIntent().getIntExtra("commentxtcolor", 0);
        selectedTextColor = getIntent().getIntExtra("seltxtcolor", 0);
        lastSelImgId = getIntent().getIntExtra("last_sel_img_id", 0);

        // A 0 here means no value was given. A caller passing colour 0 therefore gets Color.DKGRAY
        // instead.
        if (commentTextColor == 0) {
            commentTextColor = Color.DKGRAY;
        }
        if (selectedTextColor == 0) {
            selectedTextColor = -13777735;
        }
        if (lastSelImgId == 0) {
            lastSelImgId = R.drawable.sel_dv;
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {

    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {

    }

    @Override
    protected void setListener() {
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (TextUtils.isEmpty(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
        }

        // Only multi-select mode needs an explicit confirm action, because single-select mode
        // finishes on the first row tap.
        if (multiSelect) {
            rightText.setText("确定");
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // If nothing is selected, the result is still RESULT_OK but with no
                    // "sel_options" extra, so the caller must handle that extra being absent.
                    if (selectedOptions != null && selectedOptions.size() > 0) {
                        intent.putParcelableArrayListExtra("sel_options", selectedOptions);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped row carries its option as the view tag.
            DdCommonOption option = (DdCommonOption) v.getTag();
            if (multiSelect) {
                if (selectedOptions == null) {
                    selectedOptions = new ArrayList<>();
                }
                // Finds the position of the tapped option by id. For example, with selected ids
                // [1, 2], tapping id 2 stops at index 1 with contain true, and that entry is
                // removed. Tapping id 3 walks past both, leaves contain false, and adds the
                // option.
                int index = 0;
                boolean contain = false;
                if (selectedOptions.size() >0) {
                    for (DdCommonOption ddCommonOption : selectedOptions) {
                        if (ddCommonOption.getId() == option.getId()) {
                            contain = true;
                            break;
                        }
                        index++;
                    }
                }
                // The checkbox image in the tapped row is switched directly, without asking the
                // adapter to redraw.
                ImageView selImageView = (ImageView) v.findViewById(R.id.selimg);
                if (contain) {
                    selectedOptions.remove(index);
                    selImageView.setImageResource(R.drawable.selbox_n);
                } else {
                    selectedOptions.add(option);
                    selImageView.setImageResource(R.drawable.selbox_y);
                }
            }else{
                // Single-select mode returns the tapped option under "sel_option" and closes
                // straight away.
                Intent intent = new Intent();
                intent.putExtra("sel_option",option);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }
    };

    @Override
    protected void callBackForGetDataSuccess(NetRequest netRequest, Object netReqModelResult) {

    }
}
