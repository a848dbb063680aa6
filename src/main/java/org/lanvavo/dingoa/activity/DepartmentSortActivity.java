/*
 * Lets the user reorder a list of department groups by long-press dragging rows in a RecyclerView,
 * then uploads the new order. getExras reads the list from the intent and takes parent_id from its
 * first element. filllistdate binds the adapter and an ItemTouchHelper whose drags swap entries of
 * departlist in place, so that list always holds the current order. Both confirm buttons call
 * sortList, which posts the group ids as one comma-joined string under request id 317; the
 * progress dialog wraps that request, and on success the order numbers are rewritten, stored
 * locally, broadcast, and the list is returned as the activity result.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DepartmentRecyclerAdapter;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class DepartmentSortActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * The title-bar right button and savebtn both start the same upload in sortList.
     */
    private Button savebtn, right;

    private ImageButton back;
    private TextView title;

    /**
     * Both are copied from the first group in getExras; parent_id is sent with the sort request
     * and stays null when the list extra is missing or empty.
     */
    private String company_id;
    private String parent_id;

    /**
     * Shared by the adapter, the drag callback and sortList: drags reorder it in place and the
     * upload reads its current order. List index i matches adapter position i+1, because position
     * 0 is a header row.
     */
    private ArrayList<Group> departlist;

    private RecyclerView mRecyclerView;
    private DepartmentRecyclerAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_sort);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);//这里用线性显示 类似于listview
        filllistdate();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishing here and returning true means the back key is consumed by this hook.
     */
    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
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
        savebtn = (Button) findViewById(R.id.savebtn);
        mRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
    }

    @Override
    protected void getExras() {
        // May be null when the extra is missing; ids are read only when at least one group is
        // present.
        departlist = mIntent.getParcelableArrayListExtra("departlist");
        if (departlist != null) {
            if (departlist.size() > 0) {
                company_id = departlist.get(0).getCompany_id();
                parent_id = departlist.get(0).getParent_id();
            }
        }
    }

    @Override
    protected void setListener() {
        title.setText("排序");
        right.setText(R.string.confirm);
        right.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        savebtn.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                onKeyBack();
                break;
            // The two buttons share one case, so confirming from either place sends the same
            // request.
            case R.id.button_title_right:
            case R.id.savebtn:
                sortList();
                break;

            default:
                break;
        }
    }

    private void filllistdate() {

        // On a repeated call the existing adapter is refreshed instead of rebound, but the drag
        // helper below is still created and attached again.
        if (mAdapter == null) {
            mAdapter = new DepartmentRecyclerAdapter(mContext, departlist);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }


        // Long-press starts a vertical drag; swiping never happens because the swipe flags are 0
        // and onSwiped does nothing.
        ItemTouchHelper callback = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The header row at adapter position 0 cannot be dragged.
                if (viewHolder.getAdapterPosition() == 0)
                    return makeMovementFlags(0, 0);
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // move item in `fromPos` to `toPos` in adapter.
                if (toPos == 0)
                    return true;
                // Adapter positions are shifted by the header: dragging adapter row 3 onto row 2
                // swaps departlist[2] and departlist[1].
                int fposition = fromPos - 1;
                int tposition = toPos - 1;
                Collections.swap(departlist, fposition, tposition);

                int size = departlist.size();

                // When a row lands on or leaves the last list index, the two holders trade the
                // end-of-list look: the row that is now last shows lastimg and bottomview and
                // hides lineimg, the other shows only lineimg. Example with 4 groups: dragging
                // index 2 onto 3 gives tposition 3 = size-1, so the dragged holder gets the
                // last-row look. Holders of other types are left untouched.
                if (tposition == size - 1) {
                    if (target instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                        DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = ((DepartmentRecyclerAdapter.ViewHolder1) target);
                        viewHolder1.lastimg.setVisibility(View.GONE);
                        viewHolder1.lineimg.setVisibility(View.VISIBLE);
                        viewHolder1.bottomview.setVisibility(View.GONE);
                    }
                    if (viewHolder instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                        DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = ((DepartmentRecyclerAdapter.ViewHolder1) viewHolder);
                        viewHolder1.lastimg.setVisibility(View.VISIBLE);
                        viewHolder1.lineimg.setVisibility(View.GONE);
                        viewHolder1.bottomview.setVisibility(View.VISIBLE);
                    }
                } else if (fposition == size - 1) {
                    if (target instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                        DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = ((DepartmentRecyclerAdapter.ViewHolder1) target);
                        viewHolder1.lastimg.setVisibility(View.VISIBLE);
                        viewHolder1.lineimg.setVisibility(View.GONE);
                        viewHolder1.bottomview.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder instanceof DepartmentRecyclerAdapter.ViewHolder1) {
                        DepartmentRecyclerAdapter.ViewHolder1 viewHolder1 = ((DepartmentRecyclerAdapter.ViewHolder1) viewHolder);
                        viewHolder1.lastimg.setVisibility(View.GONE);
                        viewHolder1.lineimg.setVisibility(View.VISIBLE);
                        viewHolder1.bottomview.setVisibility(View.GONE);
                    }

                }
                // The data was already swapped above, so this only makes the adapter animate the
                // same move and keeps rows and list in step.
                mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });
        callback.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Joins the group ids in departlist's current order, e.g. ids 5, 9, 2 become "5,9,2"; the last
     * id gets no trailing comma because j equals size-1 there.
     */
    private void sortList() {
        String url = addCompanyWebService("departments/sort");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("parent_id", parent_id);

        int size = departlist.size();
        String strdeps = "";
        int j = 0;
        for (Group group : departlist
                ) {
            if (j == size - 1) {
                strdeps = strdeps + group.getGroup_id();
            } else {
                strdeps = strdeps + group.getGroup_id() + ",";
            }
            j++;
        }
        params.put("departments", strdeps);
        // Id 317 ties this request to the dialog and result callbacks below; the response is
        // parsed into a plain BaseResult.
        getDataFromServer_OAuth(new NetRequest(317, url, params) {

            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new GResult<BaseResult>(jo) {

                    @Override
                    public BaseResult parse(JSONObject jo)
                            throws WrappedException {
                        return new BaseResult(jo);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // The dialog is shown before request 317 runs and cancelled in callAfterDataBack once it
        // returns.
        switch (request.getId()) {
            case 317:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 317:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 317:
                // Order numbers start at 1 and follow the list order, so the first group gets 1
                // and the third gets 3; the same objects are then saved for the current user,
                // announced to local receivers and returned under the same "departlist" key.
                int i = 1;
                for (Group group : departlist
                        ) {
                    group.setOrder_num(i);
                    i++;
                }
                GroupListDBClient.get(mappContext).setSortNum(getUser_2().getId(), departlist);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.workgroup.changed"));
                ToastUtil.showLongToast(mContext, "排序成功");
                mIntent.putExtra("departlist", departlist);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 317:
                // On failure the server message is shown and the screen stays open with the
                // dragged order kept, so the user can send it again.
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;
            default:
                break;
        }
    }

}
