/*
 * Runs a file picker that puts two fragments in one container, a disk fragment and a recent-files
 * fragment, and collects the files they report through the FileSelListener callbacks. onCreate
 * reads the limits from the Intent, binds the views and shows the fragments, either at once or
 * once the storage permission request returns; on both paths the disk fragment is added hidden and
 * the recent-files fragment is shown. setsel keeps sel_files, the tip text and the send button
 * label in step. selok records the chosen files in FileRecordDb and returns them with RESULT_OK,
 * and a guide dialog appears until a preference flag is set.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.RecentFileRecord;
import com.brirobex.filemanager.FileInfo;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.activity.BaseActivity;
import com.brirobex.filemanager.db.FileRecordDb;
import com.brirobex.filemanager.listener.FileSelListener;
import com.brirobex.filemanager.fragment.LastFileFragment;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.fragment.DingDiskFragment;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class DdFileManagerActivity extends BaseActivity implements
		FileSelListener {

	private Button btn_files_last, btn_files_local;
	private Button btn_send;
	private TextView canceltxt, txt_file_tips;
	private RelativeLayout bottom_lay;
	private ImageView bottomLine;
	private FrameLayout frag_container;
	/**
	 * Falls back to Long.MAX_VALUE when the caller passes no size limit; maxfilenum likewise falls
	 * back to Integer.MAX_VALUE, which the button label treats as "no count".
	 */
	private long maxfilesize;
	private int maxfilenum;
	
	private String myuid;

	// 已选文件
	private List<FileInfo> sel_files = new ArrayList<FileInfo>();
	/**
	 * Set by the permission check or by its result, but the fragments are shown either way.
	 */
	private boolean has_permission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity_filemanager);

		getExras();
		findView();
		setListener();

		// Without the grant, nothing is added to frag_container until onRequestPermissionsResult
		// runs.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 申请权限
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
		} else {
			has_permission = true;
			// The disk fragment is added hidden first and the recent-files fragment is then shown.
			// This matches btn_files_last starting out selected in setListener.
			toogleFragments(DingDiskFragment.class, true);
			toogleFragments(LastFileFragment.class, false);
		}
		
		//引导页
		if (!PrefsUtil.getBoolean2(DdFileManagerActivity.this, "dd_file_guide")) {
			guide_file();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 100 is the request code passed in onCreate. If the user denies, a toast is shown and the
		// same two fragments are still set up.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				has_permission = true;
			} else {
				has_permission = false;
				ToastUtil.showLongToast(DdFileManagerActivity.this, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
			}
			toogleFragments(DingDiskFragment.class, true);
			toogleFragments(LastFileFragment.class, false);
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	protected void findView() {
		btn_files_last = (Button) this.findViewById(R.id.files_last);
		btn_files_local = (Button) this.findViewById(R.id.files_local);
		canceltxt = (TextView) this.findViewById(R.id.canceltxt);
		btn_send = (Button) this.findViewById(R.id.send_btn);
		txt_file_tips = (TextView) this.findViewById(R.id.file_tips);
		bottom_lay = (RelativeLayout) this.findViewById(R.id.bottom_lay);
		bottomLine = (ImageView) this.findViewById(R.id.bottomLine);
		frag_container = (FrameLayout) this.findViewById(R.id.frag_container);
	}

	protected void getExras() {
		myuid = getIntent().getStringExtra("myid");
		maxfilesize = getIntent().getLongExtra("maxfilesize", Long.MAX_VALUE);
		maxfilenum = getIntent().getIntExtra("maxfilenum", Integer.MAX_VALUE);
	}

	protected void setListener() {
		// The recent-files tab starts selected to match the first fragment shown. Each click
		// handler ignores taps on the button that is already selected, so the fragments are not
		// toggled again.
		btn_files_last.setSelected(true);
		btn_files_local.setSelected(false);

		btn_files_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					btn_files_local.setSelected(false);
					// The bottom bar and its line are visible only on the recent-files tab.
					bottom_lay.setVisibility(View.VISIBLE);
					bottomLine.setVisibility(View.VISIBLE);
					btn_files_last.setTextColor(0xFF28B7AD);
					btn_files_local.setTextColor(0xFF666666);
					toogleFragments(LastFileFragment.class, false);
				}
			}
		});
		btn_files_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					v.setSelected(true);
					btn_files_last.setSelected(false);
					bottom_lay.setVisibility(View.GONE);
					bottomLine.setVisibility(View.GONE);
					btn_files_last.setTextColor(0xFF666666);
					btn_files_local.setTextColor(0xFF28B7AD);
					toogleFragments(DingDiskFragment.class, false);					
				}
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selok();
			}
		});

		canceltxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The count shows only for a real limit from 1 to Integer.MAX_VALUE - 1; for example,
		// maxfilenum 9 gives "发送(0/9)".
		if (maxfilenum > 0 && maxfilenum < Integer.MAX_VALUE) {
			btn_send.setText("发送" + "(" + "0" + "/" + maxfilenum + ")");
		} else {
			btn_send.setText("发送");
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 定义Activity关闭的动画效果
		overridePendingTransition(R.anim.none2, R.anim.bottom_out2);
	}

	/**
	 * Fragments are found by tag, which is the class name. A missing one is created, given myuid
	 * as an argument and added. With hide true, only that fragment is hidden; otherwise every
	 * other tagged fragment is hidden and this one is shown. commitAllowingStateLoss avoids the
	 * IllegalStateException that a commit after state saving would throw.
	 */
	private void toogleFragments(Class<? extends Fragment> className, boolean hide) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = className.getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment frg = fragmentManager.findFragmentByTag(tag);
		if (frg == null){
			try {
				frg = className.newInstance();
				
				Bundle data = new Bundle();
				data.putString("myuid", myuid);
				frg.setArguments(data);
				
				transaction.add(R.id.frag_container, frg, tag);
			}catch (Exception e) {}
		}
		
		if(hide){
			transaction.hide(frg);
		}else{
			List<Fragment> fs = fragmentManager.getFragments();
			if(fs != null){
				for(Fragment f  : fs){
					// Only fragments that carry a tag are hidden; fragments without a tag keep
					// their visibility.
					if(f != null && f.getTag() != null && 
							!f.equals(frg)){
						transaction.hide(f);
					}
				}
			}
			transaction.show(frg);
		}
		
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 文件选择完毕
	 */
	private void selok() {
		FileRecordDb fileRecordDb = FileRecordDb.getInstance(DdFileManagerActivity.this, myuid);
		ArrayList<RecentFileRecord> localFiles = new ArrayList<>();
		
		long now = System.currentTimeMillis();
		// With nothing selected, no record is written and no result is set before finish(), so the
		// caller gets the default result.
		if (sel_files != null && sel_files.size() > 0) {
			//目前发送文件选取器给 外部来用
			ArrayList<DdFileInfo> selectedfiles = new ArrayList<>();
			
			//判断是否盯盘目录下的文件
			String dingDir = FileUtils2.getDingWorkDir(DdFileManagerActivity.this, myuid);
			
			// Files inside the disk work directory are recorded by name only, and all other files
			// by full path. All records in one send share the same timestamp, now.
			for(FileInfo f : sel_files){
				
				//保存到数据库
				if(f.getPath().startsWith(dingDir)){
					//盯盘目录下的文件只保存文件名
					localFiles.add(new RecentFileRecord(f.getName(), now));
				} else {
					localFiles.add(new RecentFileRecord(f.getPath(), now));
				}
				
				//封装
				selectedfiles.add(new DdFileInfo(f.getName(), f.getPath(), f.getSize(), f.getType()));
			}
			fileRecordDb.replaceRecords(true, localFiles, myuid);
			
			Intent intent = new Intent();
			// The caller reads the list back under this key, as DdFileInfo parcelables.
			intent.putParcelableArrayListExtra("sendSelectedFiles", selectedfiles); 
			setResult(RESULT_OK, intent); 
		}

		finish();
	}

	@Override
	public void setsel(FileInfo finfo, boolean issel) {
		// A selection is appended as reported. Removal finds the entry through FileInfo.equals,
		// and it is a no-op if the file is not in the list.
		if (issel) {
			if (sel_files == null) {
				sel_files = new ArrayList<FileInfo>();
			}
			sel_files.add(finfo);
		} else {
			if (sel_files != null) {
				sel_files.remove(finfo);
			}
		}

		String filesize = null;
		int selnum = 0;
		// The totals are recounted from the whole list on each call. For example, files of 1024
		// and 2048 bytes give selnum 2 and a sum of 3072, which FileUtils2.formatFileSize then
		// formats.
		if (sel_files != null && sel_files.size() > 0) {
			long sizes = 0;
			for (FileInfo fif : sel_files) {
				sizes += fif.getSize();
				selnum++;
			}
			filesize = FileUtils2.formatFileSize(sizes);
			txt_file_tips
					.setText(("已选" + selnum + "个文件，共" + filesize));

			btn_send.setEnabled(true);
		} else {
			selnum = 0;
			txt_file_tips.setText("已选" + selnum + "个文件，共" + "0B");
			btn_send.setText("发送");
			// With an empty selection the send button is disabled, so selok cannot be reached
			// through it.
			btn_send.setEnabled(false);
		}

		// This replaces the label set just above, so the count always reflects the current selnum.
		if (maxfilenum > 0 && maxfilenum < Integer.MAX_VALUE) {
			btn_send.setText("发送" + "(" + selnum + "/" + maxfilenum + ")");
		} else {
			btn_send.setText("发送");
		}
	}

	@Override
	public List<FileInfo> getsels() {
		// Returns the list itself, not a copy, so callers see later changes and can change it.
		return sel_files;
	}

	@Override
	public long getMaxFileSize() {
		return maxfilesize;
	}

	@Override
	public int getMaxFileNum() {
		return this.maxfilenum;
	}

	@Override
	public int getSeledNum() {
		return sel_files == null ? 0 : sel_files.size();
	}

	@Override
	public void aboveMaxFileSize() {
		// The size limit is formatted compactly in the toast; maxfilenum is shown as a plain
		// number in aboveMaxFilenum.
		ToastUtil.showLongToast(DdFileManagerActivity.this, "所选文件不能超过" + FileUtils2.formatFileSizeCompact(maxfilesize));
	}

	@Override
	public void aboveMaxFilenum() {
		ToastUtil.showLongToast(DdFileManagerActivity.this, "只能选择" + maxfilenum + "个文件");		
	}
	
	private AlertDialog dlg;
	/**
	 * 文件引导对话框
	 */
	@SuppressWarnings("deprecation")
	private void guide_file() {
		// The dialog is reused while it is still open; both buttons set dlg back to null after
		// dismissing it.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(DdFileManagerActivity.this, R.style.defdialog).create();
			dlg.setCanceledOnTouchOutside(false);
		}

		if (!dlg.isShowing()) {
			dlg.show();
		}
		
		// The flag is written as soon as the dialog shows, so the guide appears only once even if
		// the user leaves without tapping.
		PrefsUtil.putBoolean2(DdFileManagerActivity.this, "dd_file_guide", true);

		// setContentView在dlg.show()之后调用
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.file_guide);

		View enter = window.findViewById(R.id.guide_enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tip screen through this action string with type 5, then closes the
				// guide.
				Intent intent = new Intent("org.lanvavo.dingoa.showtipactivity");
				intent.putExtra("type", 5);
				startActivity(intent);

				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}
			}
		});
		
		ImageView close = (ImageView) window.findViewById(R.id.guide_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}
			}
		});
	}
}
