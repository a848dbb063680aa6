/*
 * Lets the user view and edit a team's or department's profile: its name, avatar, location and QR
 * code. Intent extras pick the target group, whether it is editable and whether it is a department
 * (type 1); setListener then shows or hides rows to match. Camera or album pictures are cropped
 * into a temp file, which sets imgFlag. Saving then uploads that file to OSS before posting the
 * name, coordinates and address to the update service. A successful save updates the local group
 * database, broadcasts the change, refreshes the RongIM group cache and returns the new values to
 * the caller in the result intent.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.map.activity.LocationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.google.zxing.WriterException;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.CharacterParser;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Avatarpath;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.DDPopupMenu;

import xtom.frame.error.WrappedException;
import xtom.frame.net.HttpUtil;
import xtom.frame.net.NetRequest;
import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 群资料----编辑群信息
 */
public class EditTeamNameActivity extends BaseCompatActivity implements OnClickListener{
	private TextView title;
	private Button next;
	private TextView nickname;
	private ImageButton back;
	private View headlay;
	private ImageView headimg;
	private View namelay;

	/**
	 * Holds the trimmed name read in nextbtn, and is also saved and restored across activity
	 * recreation.
	 */
	private String nickName;
	/**
	 * Full path the camera app is told to write to; camera() later crops this file.
	 */
	private String imagePathByCamera;
	private String tempPath;
	/**
	 * Only carried through saved instance state; nothing else in this class reads it.
	 */
	private String oldavatorPath;

	/**
	 * These codes match cases 1 and 2 in onActivityResult; 3 is the crop result, 10 the name
	 * editor and 11 the location picker.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;

	/**
	 * Start as the group's own coordinates and address and are replaced by the location picker
	 * result, so saveteaminfo always sends the latest values.
	 */
	private String save_lat ;
	private String save_lng ;
	private String save_address;

	private GroupListDBClient mGroupClient;
	private CharacterParser characterParser;

	private DDPopupMenu mPopupMenu;
	private Group teamgroup;

	private String teamimg_big_path;
	/**
	 * Set only by addHeadPic after a successful crop, and it decides whether a save first uploads
	 * tempPath to OSS.
	 */
	private boolean imgFlag=false; //头像是否有改变
	/**
	 * Set by any RESULT_OK activity result; back navigation then saves instead of simply
	 * finishing.
	 */
	private boolean isTeamInfoChange=false;
	private String teamnamestr;  //群名


	private View locationlay;
	private View qrcodelay;
	private TextView locationtxt;
	/**
	 * 1 means a department and switches titles, endpoints and request ids; any other value means a
	 * team.
	 */
	public int type;
	private ImageView editNameArrow,editLocationArrow;
	private View erweimalay;
	private ImageView my_qr_image;
	private TextView dingnumber;
	/**
	 * Read from the "iseditenable" extra and defaults to true when the extra is absent.
	 */
	private boolean isTeamInfoEditable=true;

	private SimpleUser leaderInfo;
	private String role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editteaminfo);
		mGroupClient=GroupListDBClient.get(this);
		characterParser = CharacterParser.getInstance();
		// Restores the picker and crop paths, so a crop result still finds its file after the
		// activity was recreated while the camera or crop app was in front.
		if(savedInstanceState!=null){
			imagePathByCamera=savedInstanceState.getString("imagePathByCamera");
			tempPath=savedInstanceState.getString("tempPath");
			oldavatorPath=savedInstanceState.getString("oldavatorPath");
			nickName=savedInstanceState.getString("nickName");
			imgFlag=savedInstanceState.getBoolean("imgFlag", false);
			if(!isNull(nickName)){
				nickname.setText(nickName);
			}
			
			// The HTTP session cookie is saved and restored too, so requests after recreation keep
			// the same session.
			String sesstion= savedInstanceState.getString("sessionID");
			if(!isNull(sesstion)){
				HttpUtil.cookie = sesstion;
			}
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(!isNull(imagePathByCamera)){
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)){
			outState.putString("tempPath", tempPath);
		}
		if(!isNull(oldavatorPath)){
			outState.putString("oldavatorPath", oldavatorPath);
		}
		// Reads the current text rather than the field, because the name may have been edited
		// since nickName was last assigned.
		nickName=nickname.getText().toString();
		if(!isNull(nickName)){
			outState.putString("nickName", nickName);
		}
		outState.putBoolean("imgFlag", imgFlag);
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Entry point for saving: an empty trimmed name stops with a toast, otherwise a changed avatar
	 * is uploaded first (sendOssFile calls saveteaminfo on success) and an unchanged one is saved
	 * directly.
	 */
	private void nextbtn() {
		nickName=nickname.getText().toString().trim();
		if(isNull(nickName)){
			ToastUtil.showLongToastRes(mappContext, R.string.nonickname);
		}else{
			if(imgFlag){
				   //有改变头像，先更新头像图片资源
				sendOssFile();
			}else{
				//头像没有改变
				saveteaminfo();
			}
		}
	}
	
	
	/**
	 * Posts the profile update and stores the name in teamnamestr, which the success callback uses
	 * for the pinyin and the cached group.
	 */
	private void saveteaminfo() {
		String nickstr=nickname.getText().toString();
		if(isNull(nickstr)){
			ToastUtil.showLongToastRes(mappContext, R.string.pls_input_teamname);
		}else{
			teamnamestr=nickstr;
			String url=addCompanyWebService("teams/update");
			// The request id picks the endpoint: 125 for teams/update, 337 for departments/update;
			// both ids share the same progress, success and failure handling below.
			int requesttype=125;
			if(type==1){
				url =addCompanyWebService("departments/update");
				requesttype=337;
			}
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("id", teamgroup.getGroup_id());
			data.put("name", nickstr);
			data.put("lat", save_lat);
			data.put("lng", save_lng);
			data.put("location", save_address);
			// The response is parsed into Avatarpath objects, from which the success handler takes
			// the server's avatar path.
			getDataFromServer_OAuth(new NetRequest(requesttype, url, data) {
				@Override
				public Object parse(JSONObject result) throws WrappedException {
					return new GResult<Avatarpath>(result) {
						@Override
						public Avatarpath parse(JSONObject resultData)
								throws WrappedException {
							return new Avatarpath(resultData);
						}

					};
				}
			});
		}
	}


	/**
	 * Back first closes the photo popup if it is open; only a second back reaches exitAndSaveInfo.
	 */
	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
		} else {
			exitAndSaveInfo();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	

	

	@Override
	protected void findView() {
		back=(ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		headimg=(ImageView) findViewById(R.id.headimg);
		nickname=(TextView) findViewById(R.id.nickname);
		next=(Button) findViewById(R.id.nextstep);
		headlay=findViewById(R.id.headlay);
		namelay=findViewById(R.id.namelay);

		locationlay=findViewById(R.id.locationlay);
		qrcodelay=findViewById(R.id.qrcode_lay);
		locationtxt=(TextView) findViewById(R.id.locationtxt);
		editNameArrow=(ImageView) findViewById(R.id.temp2);
		editLocationArrow=(ImageView) findViewById(R.id.temp3);
		my_qr_image=(ImageView) findViewById(R.id.my_qr_image);
		erweimalay=findViewById(R.id.erweimalay);
		dingnumber=(TextView) findViewById(R.id.dingnumber);
	}

	/**
	 * Fills teamgroup from the "groupinfo" extra and copies its name and location into the
	 * editable fields; teamgroup is used unchecked here, so the extra must be present.
	 */
	@Override
	protected void getExras() {
		isTeamInfoEditable=mIntent.getBooleanExtra("iseditenable", true);
		teamgroup=(Group) mIntent.getParcelableExtra("groupinfo");
		teamnamestr=teamgroup.getNickname();
		role = mIntent.getStringExtra("role");
		save_lat=teamgroup.getlat();
		save_lng=teamgroup.getlng();
		save_address=teamgroup.getlocation();
		type=mIntent.getIntExtra("type", 0);
	}
	


	@Override
	protected void setListener() {
		// Sets the title, then applies the visibility and click wiring for the editable or
		// read-only case.
		if(type==1){
			title.setText("部门资料");
		}else{
			title.setText(R.string.editteaminfo);
		}
		back.setOnClickListener(this);
		headlay.setOnClickListener(this);
		qrcodelay.setOnClickListener(this);
		my_qr_image.setOnClickListener(this);

		// Editable: name and location rows are clickable, and the confirm button is shown only for
		// teams because departments have type 1.
		if(isTeamInfoEditable){

			namelay.setOnClickListener(this);
			locationlay.setOnClickListener(this);

			next.setVisibility(type==1?View.GONE:View.VISIBLE);
			editLocationArrow.setVisibility(View.VISIBLE);
			editNameArrow.setVisibility(View.VISIBLE);
			qrcodelay.setVisibility(View.VISIBLE); //要显示二维码
			erweimalay.setVisibility(View.GONE);

		}else{
			// A read-only department keeps the QR row and a clickable location row; onClick then
			// opens the map viewer instead of the picker.
			if(type==1){
				qrcodelay.setVisibility(View.VISIBLE); //要显示二维码
				locationlay.setOnClickListener(this);
				editLocationArrow.setVisibility(View.VISIBLE); //箭头要显示

			}else{
				// A read-only team hides the QR row, shows the inline QR card instead and
				// right-aligns the location text because its arrow is gone.
				qrcodelay.setVisibility(View.GONE); //隐藏该项
				erweimalay.setVisibility(View.VISIBLE); //要显示二维码
				editLocationArrow.setVisibility(View.GONE); //不能编辑的话箭头则隐藏
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationtxt.getLayoutParams();
			    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				locationtxt.setLayoutParams(params);
			}
			next.setVisibility(View.INVISIBLE);
			editNameArrow.setVisibility(View.GONE);
			setGroupQrCardView();  //显示二维码
		}

		// For departments the role overrides the earlier name settings: only a manager gets the
		// arrow and a clickable name row, in both editable and read-only mode.
		if (type==1){
            boolean ismanager=false;
            ismanager =BaseUtil.isManager(role);
			editNameArrow.setVisibility(ismanager?View.VISIBLE:View.GONE);
			namelay.setEnabled(ismanager);
		}

		headimg.setOnClickListener(this);
		if(!isNull(teamnamestr)){
			nickname.setText(teamnamestr);
		}
		next.setText(R.string.ensure);
		next.setOnClickListener(this);
		setsmallavatar(teamgroup.getgroup_avatar(),headimg);
		if(teamgroup!=null){
			teamimg_big_path=teamgroup.getgroup_avatar_large();
		}
		locationtxt.setText(teamgroup.getlocation());
		if (teamgroup!=null){
			dingnumber.setText(teamgroup.getGroup_usercode());
		}
	}
	
	
	
	private void setsmallavatar(String smallavatar,ImageView img) {
		loadImageround(smallavatar, R.drawable.team_image, img);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			exitAndSaveInfo();
			break;

		case R.id.nextstep:
			nextbtn();
			break;
		case R.id.headimg:
		case R.id.headlay:
			showlargeimg();
			break;
		case R.id.namelay:
			gotoEditname();
			break;

		// Only a read-only department just views the location; every other case that reaches here
		// opens the picker.
		case R.id.locationlay:
			if(!isTeamInfoEditable&&type==1){
				looklocation();
			}else{
				setlocation();
			}

			break;
		// The shared QR link carries a group_code parameter, unlike the usercode parameter used by
		// the inline QR card in setGroupQrCardView.
		case R.id.qrcode_lay:
		case R.id.my_qr_image:
			creatteamdialog(getSysInitInfo().getsys_website_url()+ "?group_code="+teamgroup.getGroup_usercode(),teamgroup.getgroup_avatar(),teamgroup.getNickname(),null,null,teamgroup);
			break;
		default:
			break;
		}
	}

	/**
	 * With unsaved changes on an editable profile, leaving means saving, and finish happens only
	 * after the server reports success; a failed save leaves the screen open.
	 */
	private void exitAndSaveInfo() {
		if(isTeamInfoChange&&isTeamInfoEditable){
			nextbtn();
		}else{
			finish();
		}
	}

	private void showlargeimg() {
		if(!isNull(teamimg_big_path)){
			ArrayList<ImageInfos> infos=new ArrayList<ImageInfos>();
			infos.add(getImageInfos(headimg, teamimg_big_path, ""));
			startToShowPicAnimationActivity(0, infos);
		}
	}



	/**
	 * Shows a progress dialog for the request ids this screen handles; callAfterDataBack cancels
	 * it for the same ids.
	 */
	@Override
	protected void callBeforeDataBack(NetRequest netRequest) {
		switch (netRequest.getId()) {
		case 9:
			showProgressDialog(R.string.uploading);
			break;
		case 125:
		case 337:
            showProgressDialog("请稍后");
			break;
		case 133:
            showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest netRequest) {
		switch (netRequest.getId()) {
		case 9:
			cancelProgressDialog();
			break;
		case 125:
		case 337:
			cancelProgressDialog();
			break;

		case 133:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * avatar_large is the OSS object key from the last upload and avatar is the path returned by
	 * the update call; both persist across saves.
	 */
	private String avatar_large;
	private String avatar;
	
	@Override
	public void callBackForServerSucess(NetRequest netRequest, BaseResult result) {
		switch (netRequest.getId()) {
		case 125:
		case 337:
			GResult<Avatarpath> reslt=(GResult<Avatarpath>) result;
			// avatar keeps its previous value when the response has no objects, so the group's
			// avatar changes only when a path was ever returned.
			if(reslt!=null&&reslt.getObjects()!=null&&reslt.getObjects().size()>0){
				Avatarpath avatar_2=reslt.getObjects().get(0);
				avatar=avatar_2.getAvatar();
			}
			// The pinyin spelling is derived from the saved name and stored with it, in the group
			// and in the result intent.
			String pinyinstr=characterParser.getSelling_2(teamnamestr);
			teamgroup.setPinyin(pinyinstr);
			teamgroup.setNickname(teamnamestr);
			if(!isNull(avatar)){
				teamgroup.setgroup_avatar(avatar);
				teamgroup.setgroup_avatar_large(avatar_large);
			}
			// Updates the cached group for the current user before broadcasting, so receivers of
			// "org.lanvavo.dingoa.teamchanged" see the new data.
			mGroupClient.update_change(teamgroup, getUser_2().getId());

            LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(mappContext);
            Intent localintent=new Intent();
            localintent.setAction("org.lanvavo.dingoa.teamchanged");
            localintent.putExtra("teamchanged",true);
            localintent.putExtra("teamid",teamgroup.getGroup_id());
            localBroadcastManager.sendBroadcast(localintent);

			mIntent.putExtra("teamnamestr", teamnamestr);
			mIntent.putExtra("teamnamespell", pinyinstr);
			if(!isNull(avatar)){
				mIntent.putExtra("avatar", avatar);
				mIntent.putExtra("avatar_large", avatar_large);
			}
			// Location is returned only when an address is set; lat and lng travel with it even if
			// they are empty.
			if(!isNull(save_address)){
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
			}
			Uri avataruri=null;
			if(!isNull(avatar)){
				avataruri=Uri.parse(avatar);
			}
			// Refreshes the RongIM group cache so its conversation views show the new name and
			// avatar; a null Uri is passed when no avatar path is known.
			io.rong.imlib.model.Group group=new io.rong.imlib.model.Group(teamgroup.getGroup_id(), teamnamestr, avataruri);
			RongIM.getInstance().refreshGroupInfoCache(group);  //修改群组资料
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		// Success of request 133 leads on to the same upload-or-save choice as nextbtn.
		case 133:
			if(imgFlag){
				sendOssFile();
			}else{
				saveteaminfo();
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest netRequest, BaseResult result) {
		switch (netRequest.getId()) {
		case 9:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
		case 125:
		case 337:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
			
		case 133:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the popup and asks for camera permission if it is not yet granted; request code 100
	 * is handled in onRequestPermissionsResult, which opens the camera once it is granted.
	 */
	private OnClickListener cameraListener=new OnClickListener() {
		//摄像头
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			if (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mContext,
						new String[]{Manifest.permission.CAMERA},
						100);
			} else {
				gotocamera();
			}
		}
	};
	
	
	private OnClickListener albumListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			///相册
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};
	
	
	/**
	 * Stores the target path before launching so camera() can crop the file; it is built from the
	 * app dir plus a timestamp name, so each shot gets a new file.
	 */
	private void gotocamera() {
		// 跳转到chamera
		String photonam=CommonUtils.getTimestamp()+".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String dir = FileUtil.getAppDir(mContext);
		imagePathByCamera = dir + photonam;
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(file, photonam)));
		mContext.startActivityForResult(intent, cameraRequestCode);
		this.overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}


	/**
	 * Picks from external images via a chooser; the result arrives as request code 1 and goes to
	 * album().
	 */
	private void gotoalbum() {
		//选择图片
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(Images.Media.EXTERNAL_CONTENT_URI);
		Intent wrapperIntent = Intent.createChooser(intent, getResources().getString(R.string.select_pic));
		mContext.startActivityForResult(wrapperIntent,albumRequestCode);
		this.overridePendingTransition(R.anim.bottom_in, R.anim.none);

	}
	
	
	
	/**
	 * Builds the popup once and reuses it, wiring its two buttons to camera and album.
	 */
	private void showPopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(cameraListener);
			mPopupMenu.setbt2lisner(albumListener);
		}
		mPopupMenu.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 100:{
				if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					gotocamera();
				} else {
					ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
				}
			}
			break;
			default:{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OK
		if (resultCode == RESULT_OK) {
			String newname;
			isTeamInfoChange=true;
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			// The crop result sits in the file getTempFile created, whose path was saved in
			// tempPath.
			case 3:
				addHeadPic(tempPath);
				break;
			case 10:
				//再次编辑群名字
				newname=data.getStringExtra("newname");
				nickname.setText(newname);

				break;
			case 11:
				save_lat=data.getStringExtra("save_lat");
				save_lng=data.getStringExtra("save_lng");
				save_address=data.getStringExtra("save_address");
				locationtxt.setText(save_address);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void camera() {
		editImage(imagePathByCamera, 3,0,0); // 裁剪照片
	}

	private void editImage(String path, int code,int imgwidth,int imgheight) {
		startPhotoZoom(Uri.fromFile(new File(path)), code,imgwidth,imgheight);
	}

	/**
	 * Asks a crop activity for a square JPEG written to a new temp file, not returned as data,
	 * with its side capped at 640 pixels.
	 */
	private void startPhotoZoom(Uri uri, int code,int imgwidth,int imgheight) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // 关闭脸部识别跟踪
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Side length is the smaller of width and height, capped at 640; for example 1080x720
		// gives 720, capped to 640, and 500x800 gives 500, while unknown sizes (0) use 640.
		if(imgwidth!=0&&imgheight!=0){
			if(imgwidth>imgheight){
				imgwidth=imgheight;
			}
		if(imgwidth<640){
			intent.putExtra("outputX", imgwidth);
		    intent.putExtra("outputY", imgwidth);
		}else{
			intent.putExtra("outputX", 640);
		    intent.putExtra("outputY", 640);
		}
		}else{
			intent.putExtra("outputX", 640);
		    intent.putExtra("outputY", 640);
		}
		
		
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, code);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Every call creates a new timestamped file and overwrites tempPath, so the latest crop
	 * request decides which file addHeadPic loads.
	 */
	private File getTempFile() {
		String dir=FileUtil.getAppDir(mContext);
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		tempPath=dir+CommonUtils.getTimestamp()+".jpg";
		File f = new File(tempPath);
		try {
			// An IOException is ignored and the File is returned anyway; the crop app then writes
			// to the path on its own.
			f.createNewFile();
		} catch (IOException e) {

		}
		return f;
	}

	/**
	 * A null result does nothing; file URIs are cropped directly, and content URIs are resolved
	 * through MediaStore to a file path.
	 */
	private void album(Intent data) {
		if (data == null) {
			return;
		} else {
			Uri uri = data.getData();
			if (uri.getScheme().startsWith("file")) { // 部分手机兼容处理
				String path = uri.getPath();
				editImage(path, 3,0,0);
			} else {
				// On API 16 and up the query also reads width and height, so the crop size can
				// follow the real image; older versions crop at the default 640.
				if (Build.VERSION.SDK_INT >= 16) { // 4.1以上
					String[] projection = { Images.Media.DATA, Images.Media.WIDTH,
							Images.Media.HEIGHT };
					Cursor cursor = getContentResolver().query(uri, projection, null,null, null);
					int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					int column_width = cursor.getColumnIndexOrThrow(Images.Media.WIDTH);
					int column_height = cursor.getColumnIndexOrThrow(Images.Media.HEIGHT);
					cursor.moveToFirst();
					editImage(cursor.getString(column_index), 3,cursor.getInt(column_width),cursor.getInt(column_height));
				} else { // 4.1以下
					String[] projection = { Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, projection, null,null, null);
					int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					cursor.moveToFirst();
					editImage(cursor.getString(column_index), 3,0,0);
				}
			}
		}
	}

	private void addHeadPic(String path) {	
		if (path != null) {
			loadImageround_all(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(path), R.drawable.team_image, headimg);
			  teamimg_big_path="file://"+path;
			  imgFlag=true; 
		}
	}
	
	/**
	 * The flag extra tells the name editor whether it edits a department or a group name; its
	 * reply comes back as request code 10 with "newname".
	 */
	private void gotoEditname() {
		Intent bIntent=new Intent(this, EditNameActivity.class);
		bIntent.putExtra("name", nickname.getText().toString());
		if(type==1){
			bIntent.putExtra("bdepartmentname", true);
		}else{
			bIntent.putExtra("bgroupname", true);
		}
		startActivityForResult(bIntent, 10);
	}

	/**
	 * Does nothing without an address; lat and lng are passed as doubles only when present and are
	 * parsed from the group's strings.
	 */
	private void looklocation() {
		if(!isNull(teamgroup.getlocation())){
			Intent intent=new Intent(mContext, LocationActivity.class);
			if(!isNull(teamgroup.getlat())){
				intent.putExtra("lat",Double.parseDouble(teamgroup.getlat()));
			}
			if(!isNull(teamgroup.getlng())){
				intent.putExtra("lng",Double.parseDouble(teamgroup.getlng()));
			}
			intent.putExtra("location", teamgroup.getlocation());
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 修改群位置
	 */
	private void setlocation() {
		// The picker gets the whole group and replies as request code 11 with save_lat, save_lng
		// and save_address.
		Intent intent=new Intent(mContext, CreatTeamMapActivity.class);
		intent.putExtra("groupinfo", teamgroup);
		startActivityForResult(intent, 11);
	}
	
	
	//上传文件到阿里云oss
	private void sendOssFile() {
		 showProgressDialog(R.string.uploading);
		 // Uploads tempPath under "group_avatar/<group id>/"; on success the object key becomes
		 // avatar_large and the profile save follows.
		 sendFileToOss("group_avatar/"+teamgroup.getGroup_id()+"/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
			    log_w("send file ok");
			    cancelProgressDialog();
	               String newfileUrl=request.getObjectKey();
	               avatar_large=newfileUrl;
	               saveteaminfo();
			}
			
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				cancelProgressDialog();
				// The toast goes through runOnUiThread so that it appears on the UI thread,
				// whichever thread delivers the OSS callback.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.showLongToast(mContext,"无网络连接，请检查网络设置");						
					}
				});
				
				if(clientException!=null){
					log_w("clientExcepion ="+clientException.getMessage());
				}

				if(serviceException!=null){
					log_w("serviceException ="+serviceException.getMessage());
				}
		}
	  });
	  }

	//生成群二维码
	private void setGroupQrCardView(){
		// Renders the inline QR card from the site URL with a usercode parameter and shows the
		// group avatar beside it; an encoding error leaves the image empty.
		String url = getSysInitInfo().getsys_website_url()+ "?usercode="+teamgroup.getGroup_usercode();
		Bitmap	bmp = null;
		try {
			bmp = com.zxing.encoding.EncodingHandler.createQRCode(new String(url.getBytes(),"utf-8"),165,37);
			my_qr_image.setImageBitmap(bmp);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ImageView avatar=(ImageView) findViewById(R.id.avatar);
		// The avatar view keeps its layout default when the group has no avatar path.
		if(!isNull(teamgroup.getgroup_avatar())){
			loadImageround(teamgroup.getgroup_avatar(), R.drawable.small_launcher, avatar);
		}
	}
}
