/*
 * Lists the membership cards for the current token in one unpaged list fetched from the
 * college_card_list service. onCreate hides the right title button and bottom line, sets the
 * title, builds the adapter over an initially empty list and starts the request tagged 474. The
 * success callback hands the parsed cards to the adapter; the failure callback shows the server's
 * message as a long toast. Tapping a card opens its detail page in CommonWebActivity.
 */
package org.lanvavo.dingoa.schoolCollege.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.schoolCollege.adapter.MyMembershipCardRvAdapter;
import org.lanvavo.dingoa.schoolCollege.entity.MembershipCard;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class MyMembershipCardActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	private FrameLayout title;

	private RecyclerView myMembershipCardRv;
    /**
     * Starts empty and is replaced, not appended to, by each successful load.
     */
    ArrayList<MembershipCard> membershipCards = new ArrayList<>();
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		// The layout is set before super.onCreate because the title views used just after it are
		// the fields assigned in findView, which must already be filled when super returns.
		setContentView(R.layout.activity_my_membership_card);
		super.onCreate(paramBundle);
		button_title_right.setVisibility(View.GONE);
		title_bottom_line.setVisibility(View.GONE);
		text_title.setText("会员卡");
        initCourseRv();
        getCollegeTypeNum();
	}
	MyMembershipCardRvAdapter myMembershipCardRvAdapter;
    private void initCourseRv() {
        myMembershipCardRv.setLayoutManager(new LinearLayoutManager(this));
        myMembershipCardRvAdapter=new MyMembershipCardRvAdapter(this,membershipCards);
        myMembershipCardRv.setAdapter(myMembershipCardRvAdapter);
        myMembershipCardRvAdapter.setOnItemClickSomeThingListener(new MyMembershipCardRvAdapter.OnItemClickSomeThingListener() {

            @Override
            public void clickMembershipCardListener(String cardId) {
                Intent intent = new Intent(MyMembershipCardActivity.this, CommonWebActivity.class);
                // The card id is appended to a fixed detail-page address and passed to the web
                // activity as the weburl extra.
                intent.putExtra("weburl", "https://web.cardapp.example/subaccout/static/carddetail.html?id="+cardId);
                startActivity(intent);
            }

        });
    }
	

	@Override
	protected boolean onKeyBack()
	{
		return false;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void findView()
	{
		button_title_left = ((ImageButton) findViewById(R.id.button_title_left));
		button_title_right = ((Button) findViewById(R.id.button_title_right));
		text_title = ((TextView) findViewById(R.id.text_title));
		title_bottom_line = ((ImageView) findViewById(R.id.title_bottom_line));
		title = ((FrameLayout) findViewById(R.id.title));
        myMembershipCardRv = ((RecyclerView) findViewById(R.id.myMembershipCardRv));

    }

    /**
     * Sends only the token, with no page parameter, so every load asks for the full card list at
     * once.
     */
    private void getCollegeTypeNum()
    {
        String url = addSysWebService("system_service.php?action=college_card_list");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());

        // Id 474 links this request to the matching case in both server callbacks; the nested
        // parse builds a MembershipCard from each JSON object.
        getDataFromServer(new NetRequest(474, url, params) {

            @Override
            public MResult<MembershipCard> parse(JSONObject jsonObject)
                    throws WrappedException
            {
                return new MResult<MembershipCard>(jsonObject) {

                    @Override
                    public MembershipCard parse(JSONObject jsonObject)
                            throws WrappedException {
                        return new MembershipCard(jsonObject);
                    }
                };
            }
        });
    }

    @Override
	protected void getExras()
	{

	}

	@Override
	protected void setListener()
	{
		button_title_left.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The title bar's back button simply closes the activity.
		case R.id.button_title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void callBeforeDataBack(NetRequest paramNetRequest)
	{
		int id = paramNetRequest.getId();
		
	}

	@Override
	protected void callAfterDataBack(NetRequest paramNetRequest)
	{
		int id = paramNetRequest.getId();
		
	}

	@Override
	public void callBackForServerSucess(NetRequest paramNetRequest, BaseResult paramBaseResult)
	{
		switch (paramNetRequest.getId())
		{
        case 474:
            MResult<MembershipCard> mResult = (MResult<MembershipCard>) paramBaseResult;
            // The field is pointed at the result's list and the adapter is given that same list,
            // so each successful load fully replaces what was shown.
            membershipCards=mResult.getObjects();
            myMembershipCardRvAdapter.setDatas(membershipCards);
            break;
        }
	}

	@Override
	public void callBackForServerFailed(NetRequest paramNetRequest, BaseResult paramBaseResult)
	{
		switch (paramNetRequest.getId())
		{
		case 474:
            // On failure the list keeps whatever it showed before, which is empty on the first
            // load, and only the server's message is shown.
            ToastUtil.showLongToast(MyMembershipCardActivity.this, paramBaseResult.getMsgStr());
			break;
		}
	}

}
