/*
 * Starts the system camera with an output file under the app directory and reports back whether a
 * non-empty photo was written there. onCreate chooses the file path, onSaveInstanceState keeps it
 * across a recreation, and onActivityResult checks the file, sets the result and finishes once the
 * camera answers.
 */
package org.lanvavo.dingoa.rongIM.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.lanvavo.dingoa.BaseFloatActivity;

import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 聊天里拍照：交给相机拍一张照片存到应用目录，拍好后以 RESULT_OK 返回照片的 file:// Uri
 * （Intent.getData）；取消、没有相机或没有得到照片时返回 RESULT_CANCELED。
 */
public class TakingPicturesActivity extends BaseFloatActivity {
    /**
     * Request code for the camera. onActivityResult ignores results that carry any other code.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Path of the file passed as EXTRA_OUTPUT. The camera writes the photo there, so this path is
     * how the photo is found afterwards.
     */
    private String imagePathByCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path survives a recreation while the camera is in front.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
            // Returning here keeps a recreated activity from starting a second camera.
            return;
        }
        String dir = FileUtil.getAppDir(this);
        File folder = new File(dir);
        // The directory is created first so that the output file has a parent to be written into.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Naming the file by timestamp gives each shot its own file.
        File photo = new File(folder, CommonUtils.getTimestamp() + ".jpg");
        imagePathByCamera = photo.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "没有可用的相机");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePathByCamera", imagePathByCamera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA)
            return;
        File photo = imagePathByCamera == null ? null : new File(imagePathByCamera);
        // RESULT_OK is not enough on its own. The file must also exist and hold at least one byte,
        // or the caller sees a cancel.
        if (resultCode == RESULT_OK && photo != null && photo.exists() && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
