/*
 * Shows one file's name and size and a single action button whose label and effect follow the
 * file's state. A local copy makes the button open the file with another app. That copy is either
 * passed in as local_path or found in the web file table as a finished download whose file still
 * exists. Otherwise, when a web_path is given, the button downloads the object from the storage
 * service into the app's download folder. The downloading flag and showAction keep the button in
 * step, and downloadDone records the result, optionally broadcasts it and refreshes the button on
 * the UI thread.
 */
package com.brirobex.filemanager.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.OssClientManager;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.db.WebFileDb;
import com.brirobex.filemanager.model.WebFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件详情：文件名和大小（file_size_str，没有时按 file_size 计算）。本地有文件（local_path，或网络文件
 * web_path 已下载过）时可用其他应用打开；否则从文件服务器下载到本机，记入网络文件表，need_complete_broadcast
 * 时以本地广播 org.lanvavo.dingoa.filedownload.success（local_path，及打开时带来的聊天消息 message）告知。
 */
public class DdFileInfoActivity extends BaseActivity {
    private TextView nameView;
    private TextView sizeView;
    private Button actionBtn;

    private String webPath;
    private String localPath;
    private String fileName;
    private long fileSize;
    private String fileSizeStr;
    private String myuid;
    private boolean needCompleteBroadcast;
    /**
     * Set from the start of a download until downloadDone runs; it blocks a second download and
     * sets the button label.
     */
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddfileinfo);
        Intent intent = getIntent();
        webPath = intent.getStringExtra("web_path");
        localPath = intent.getStringExtra("local_path");
        fileName = intent.getStringExtra("file_name");
        fileSize = intent.getLongExtra("file_size", 0);
        fileSizeStr = intent.getStringExtra("file_size_str");
        myuid = intent.getStringExtra("myuid");
        needCompleteBroadcast = intent.getBooleanExtra("need_complete_broadcast", false);

        ((TextView) findViewById(R.id.text_title)).setText("文件详情");
        ((ImageButton) findViewById(R.id.button_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.fileinfo_name);
        sizeView = (TextView) findViewById(R.id.fileinfo_size);
        actionBtn = (Button) findViewById(R.id.fileinfo_action);

        if (TextUtils.isEmpty(fileName)) {
            // Without a passed name, one is derived with FileUtils2.getFileName from local_path if
            // given, otherwise from web_path, or from an empty string when both are null.
            fileName = localPath != null ? FileUtils2.getFileName(localPath) : FileUtils2.getFileName(webPath == null ? "" : webPath);
        }
        nameView.setText(fileName);
        // The preformatted size wins; file_size, which defaults to 0, is formatted only when that
        // text is empty.
        sizeView.setText(!TextUtils.isEmpty(fileSizeStr) ? fileSizeStr : FileUtils2.formatFileSize(fileSize));

        if (!hasLocalFile() && !TextUtils.isEmpty(webPath)) {
            WebFileInfo record = WebFileDb.getInstance(this).queryRecord(webPath);
            // Only a record with downFinish 1 whose file still exists counts. That is the flag
            // downloadDone writes, so a file downloaded earlier opens without being downloaded
            // again.
            if (record != null && record.getDownFinish() == 1 && record.getLocalPath() != null
                    && new File(record.getLocalPath()).exists()) {
                localPath = record.getLocalPath();
            }
        }
        showAction();
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again at click time, because the file may have been removed
                // or downloaded since the label was set.
                if (hasLocalFile()) {
                    openFile();
                } else if (!downloading && !TextUtils.isEmpty(webPath)) {
                    download();
                }
            }
        });
    }

    private boolean hasLocalFile() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    private void showAction() {
        if (hasLocalFile()) {
            actionBtn.setText("用其他应用打开");
            actionBtn.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(webPath)) {
            actionBtn.setText(downloading ? "正在下载" : "下载");
            actionBtn.setVisibility(View.VISIBLE);
        } else {
            actionBtn.setVisibility(View.GONE);
        }
    }

    private void openFile() {
        String ext = FileUtils2.getExtension(fileName);
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(localPath)), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A missing handler and any other runtime failure to start the viewer both show the same
        // toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void download() {
        // the bucket answers under several addresses (oss-files.example, files.app.example...)
        final String objectKey = webPath.replaceFirst("^[a-z]+://[^/]+/", "");
        // App-specific external storage is used when available, otherwise a folder under internal
        // files.
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        dir.mkdirs();
        // The target is chosen before the download starts, so an existing file of the same name is
        // never overwritten.
        final File target = uniqueFile(dir, fileName);
        downloading = true;
        showAction();
        OssClientManager.getInstance(this).asyncDownload(objectKey, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The content is copied inside the callback itself; downloadDone then moves the
                // state and UI changes to the UI thread.
                boolean ok = writeFile(result.getObjectContent(), target);
                downloadDone(ok, target);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                downloadDone(false, target);
            }
        });
    }

    private static File uniqueFile(File dir, String name) {
        String base = new File(name).getName();
        int dot = base.lastIndexOf('.');
        // With dot > 0, a name with a leading dot stays whole. For example, with report.pdf
        // present the next target is report(1).pdf, then report(2).pdf, and ".notes" becomes
        // ".notes(1)".
        String stem = dot > 0 ? base.substring(0, dot) : base;
        String ext = dot > 0 ? base.substring(dot) : "";
        File f = new File(dir, base);
        for (int i = 1; f.exists(); i++) {
            f = new File(dir, stem + "(" + i + ")" + ext);
        }
        return f;
    }

    private boolean writeFile(InputStream in, File target) {
        // A null content stream counts as a failed download.
        if (in == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed whether or not the copy succeeded, and errors from closing
            // are ignored.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void downloadDone(final boolean ok, final File target) {
        // Posted to the UI thread, so the fields and the button change there whatever thread the
        // storage callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                if (ok) {
                    localPath = target.getAbsolutePath();
                    // The record stores the size as written to disk, an empty md5 and sender, type
                    // 0 and downFinish 1, which is the value onCreate looks for.
                    WebFileDb.getInstance(DdFileInfoActivity.this).saveRecord(new WebFileInfo(webPath, localPath,
                            target.length(), fileName, "", myuid, 0, "", System.currentTimeMillis(), 0, 1));
                    if (needCompleteBroadcast) {
                        Intent intent = new Intent("org.lanvavo.dingoa.filedownload.success");
                        intent.putExtra("local_path", localPath);
                        // The chat message that came with the starting intent is passed through
                        // unchanged, or null if there was none.
                        intent.putExtra("message", getIntent().<Parcelable>getParcelableExtra("message"));
                        LocalBroadcastManager.getInstance(DdFileInfoActivity.this).sendBroadcast(intent);
                    }
                } else {
                    Toast.makeText(DdFileInfoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
                showAction();
            }
        });
    }
}
