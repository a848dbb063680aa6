/*
 * Lists company rule images and opens a picture viewer at the tapped one. The adapter is given the
 * rules list and a click listener. The listener rebuilds a full image list from rules and passes
 * the tapped position to startToShowPicAnimationActivity, so the viewer can page through every
 * rule.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanySysAdapter;
import org.lanvavo.dingoa.entity.RuleImage;

/**
 * 公司制度：企业的制度文档列表（CompanySysAdapter），点一项看大图。
 * 代码里没有取制度列表的接口，列表为空，不发请求。
 */
public class CompanySystemActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private RecyclerView recyclerView;
    private TextView emptyView;

    private ArrayList<RuleImage> rules = new ArrayList<RuleImage>();
    private CompanySysAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_companysystem);
        super.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The rule click listener goes to the adapter here, which is presumably how each row's
        // click reaches ruleClickListener.
        adapter = new CompanySysAdapter(this, ruleClickListener, null);
        adapter.setFilesList(rules);
        recyclerView.setAdapter(adapter);
        // Visibility is set only once, after the adapter is attached. With the empty list the hint
        // shows, and it would not update by itself if rules changed later.
        emptyView.setVisibility(rules.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's position comes from its R.id.index tag. It indexes into the image list
            // built below, which follows rules one to one, so the viewer opens on the tapped rule.
            int position = (Integer) v.getTag(R.id.index);
            ArrayList<ImageInfos> images = new ArrayList<ImageInfos>();
            for (RuleImage rule : rules) {
                // Each image path is prefixed with the file host, and the same URL is passed as
                // both ImageInfos arguments.
                String url = "https://files.example/" + rule.getImage();
                images.add(new ImageInfos(url, url));
            }
            startToShowPicAnimationActivity(position, images);
        }
    };

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.companysystem_list);
        emptyView = (TextView) findViewById(R.id.companysystem_empty);
    }

    @Override
    protected void setListener() {
        title.setText("公司制度");
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
