/*
 * Shows the titles passed in the "titles" extra as a selectable list through MergeSelAdapter. The
 * finish button returns the adapter's selection under "selindex" with RESULT_OK. The back and
 * cancel buttons close without setting a result, so the caller sees RESULT_CANCELED. No server
 * requests are made, so the network callbacks are empty.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.MergeSelAdapter;

import xtom.frame.net.NetRequest;

public class MergeSelActivity extends BaseActivity implements OnClickListener {
    private ImageButton back;
    private Button right;
    private TextView title;
    private ListView listView;
    private MergeSelAdapter mergeSelAdapter;
    private Button finishbtn;

    /**
     * Rows for the list, read from the "titles" extra.
     */
    private String titles[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mergesel);
        super.onCreate(savedInstanceState);
        // listView and titles must already be set when this runs, because the adapter is built
        // from them.
        setSelList();
    }

    private void setSelList() {
        // The adapter is created only once, so a repeated call keeps the current selection.
        if (mergeSelAdapter == null) {
            mergeSelAdapter = new MergeSelAdapter(this, titles);
            listView.setAdapter(mergeSelAdapter);
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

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
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        listView = (ListView) findViewById(R.id.listview);
        finishbtn = (Button) findViewById(R.id.finishbtn);
    }

    @Override
    protected void getExras() {
        titles = mIntent.getStringArrayExtra("titles");
    }

    @Override
    protected void setListener() {
        // The right title button serves as a cancel button.
        right.setText(R.string.cancel);
        title.setText("通讯录合并");

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        finishbtn.setOnClickListener(this);
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {

    }

    @Override
    protected void callAfterDataBack(NetRequest req) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                // Closing without setResult makes the caller receive RESULT_CANCELED.
                finish();
                break;
            case R.id.button_title_right:
                finish();
                break;
            case R.id.finishbtn:
                Intent intent = new Intent();
                // The selection is read from the adapter at the moment the button is tapped.
                intent.putExtra("selindex", mergeSelAdapter.getSel_indexs());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
