/*
 * Shows one job template's name and detail and can send it back to the caller. getExras reads the
 * template from the "selTemplate" extra and the fromuserInfo flag, and findView binds the views;
 * setInfo needs both done first, since it dereferences companyJob and the text views. The use
 * button returns the template under "useTemplate". When fromuserInfo is true the button is hidden
 * and a fixed title is shown, so the screen is view-only.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.CompanyJob;

import xtom.frame.net.NetRequest;

public class CompanyJobTemplatInfoActivity extends BaseCompatActivity {

	private ImageButton back;
	private TextView title;
	private TextView jobname;
	private TextView jobdetail;

	private Button usebtn;

	private CompanyJob companyJob;
	private boolean fromuserInfo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_job_template_info);

		setInfo();
	}

	private void setInfo() {
		jobname.setText(companyJob.getName());
		jobdetail.setText(companyJob.getDetail());
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {

	}

	@Override
	protected void callAfterDataBack(NetRequest request) {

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
	public void callBackForServerSucess(NetRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.title);
		jobname = (TextView) findViewById(R.id.jobname);
		jobdetail = (TextView) findViewById(R.id.jobdetail);

		usebtn = (Button) findViewById(R.id.usebtn);

	}

	@Override
	protected void getExras() {
		// "selTemplate" is the key CompanyJobTemplateActivity's item click listener puts; setInfo
		// needs this extra to be present.
		companyJob = mIntent.getParcelableExtra("selTemplate");
		fromuserInfo = mIntent.getBooleanExtra("fromuserInfo", false);
	}

	@Override
	protected void setListener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		usebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// CompanyJobTemplateActivity reads "useTemplate" for RESULT_VIEW_JOBTEMPLATE and
				// passes the job on to its own caller as "selTemplate".
				intent.putExtra("useTemplate", companyJob);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// When the flag is false the title is blanked and the use button stays visible.
		if (fromuserInfo) {

			title.setText("岗位详情");
			usebtn.setVisibility(View.GONE);

		} else {
			title.setText("");
		}
	}

}
