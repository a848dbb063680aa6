/*
 * Runs a file picker screen where a recent-files fragment and a local-files fragment share one
 * container and report selections back through the FileSelListener callbacks. onCreate reads the
 * size and count limits from the intent and wires the buttons. Once storage permission is known,
 * it adds both fragments, with the local one hidden and the recent one shown. Each setsel call
 * updates the shared selectedFiles list and refreshes the tips text and send label. Sending
 * records every chosen file in the recent-files table, returns them with RESULT_OK and closes, and
 * a one-time guide dialog is shown until a preference flag marks it seen.
 */
package com.brirobex.filemanager.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.TextView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileInfo;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.RecentFileRecord;
import com.brirobex.filemanager.db.FileRecordDb;
import com.brirobex.filemanager.listener.FileSelListener;
import com.brirobex.filemanager.fragment.LastFileFragment;
import com.brirobex.filemanager.fragment.LocalFileFragment;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class DdFileManagerActivity extends BaseActivity implements FileSelListener {

    private Button lastButton, localButton, sendButton;
    private TextView tipsText, cancelText;
    private String uid;
    private FrameLayout fragContainer;
    private long maxFileSize;//允许选择的最大文件大小
    private int maxFileNum;//允许选择的最大文件个数

    /**
     * Holds the files that fragments have reported through setsel, and getsels hands out this same
     * list. A file reported as selected twice is stored twice and counted twice.
     */
    private List<FileInfo> selectedFiles = new ArrayList<FileInfo>();

    private boolean permissionGranted = false;
    private AlertDialog guideDialog;//功能点介绍的弹窗
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_filemanager);
        readIntentExtras();
        initViews();
        setupListeners();

        // Request code 100 is matched in onRequestPermissionsResult. The fragments are added only
        // once an answer exists, so the container stays empty while the permission prompt is open.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            //未打开文件访问权限，请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            permissionGranted = true;
            // The local fragment is added hidden first. The recent one is then added and shown,
            // and that call hides every other tagged fragment, which matches lastButton starting
            // out selected in setupListeners.
            switchFragment(LocalFileFragment.class, true);
            switchFragment(LastFileFragment.class, false);
        }

        //显示功能点介绍弹窗
        boolean shown = PrefsUtil.getBoolean2(this, "dd_file_guide");
        // showGuideDialog writes the flag as soon as the dialog appears, so it shows on the first
        // launch only, however it is closed.
        if (!shown) {
            showGuideDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both branches add the fragments, so the screen is filled even when the user refuses. An
        // empty grantResults array, as when the request is cancelled, counts as a refusal.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
                ToastUtil.showLongToast(this, "您现在禁止了瞄瞄的文件读取权限，请在安全设置中开启!");
            }
            switchFragment(LocalFileFragment.class, true);
            switchFragment(LastFileFragment.class, false);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void initViews() {
        lastButton = (Button) findViewById(R.id.files_last);
        localButton = (Button) findViewById(R.id.files_local);
        cancelText = (TextView) findViewById(R.id.canceltxt);
        sendButton = (Button) findViewById(R.id.send_btn);
        tipsText = (TextView) findViewById(R.id.file_tips);
        fragContainer = (FrameLayout) findViewById(R.id.frag_container);

    }

    /**
     * Must run before setupListeners, which reads maxFileNum to build the send label. Missing
     * limits default to MAX_VALUE, which later checks treat as no count limit, and uid is null
     * when "myid" is absent.
     */
    protected void readIntentExtras() {
        uid = getIntent().getStringExtra("myid");
        maxFileSize = getIntent().getLongExtra("maxfilesize", Long.MAX_VALUE);
        maxFileNum = getIntent().getIntExtra("maxfilenum", Integer.MAX_VALUE);
    }

    protected void setupListeners() {
        // The recent tab starts selected, matching the fragment that onCreate shows.
        lastButton.setSelected(true);
        localButton.setSelected(false);
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so no extra fragment
                // transaction is started.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    localButton.setSelected(false);
                    lastButton.setTextColor(0xFF28B7AD);
                    localButton.setTextColor(0xFF666666);
                    switchFragment(LastFileFragment.class, false);
                }
            }
        });
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    v.setSelected(true);
                    lastButton.setSelected(false);
                    lastButton.setTextColor(0xFF666666);
                    localButton.setTextColor(0xFF28B7AD);
                    switchFragment(LocalFileFragment.class, false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelectedFiles();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The counter appears only for a real positive limit. For example, maxfilenum 9 gives
        // "发送(0/9)", while 0, a negative value or a missing extra gives plain "发送".
        if (maxFileNum > 0 && maxFileNum < Integer.MAX_VALUE) {
            sendButton.setText("发送(0/" + maxFileNum + ")");
        } else {
            sendButton.setText("发送");
        }
    }

    @Override
    public void finish() {
        // The exit animation is set here, so it also applies when sendSelectedFiles closes the
        // screen.
        super.finish();
        overridePendingTransition(R.anim.none2, R.anim.bottom_out2);
    }

    /**
     * Looks up the fragment by its class-name tag and, on first use, creates it with the uid under
     * "myuid". Later calls reuse that instance, so its state survives tab switches. firstAdd only
     * adds and hides; otherwise every other tagged fragment is hidden and the target is shown in
     * the same transaction. commitAllowingStateLoss keeps a commit made after the state has been
     * saved from throwing.
     */
    private void switchFragment(Class<? extends Fragment> cls, boolean firstAdd) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = cls.getName();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = cls.newInstance();
                Bundle data = new Bundle();
                data.putString("myuid", uid);
                fragment.setArguments(data);
                trans.add(R.id.frag_container, fragment, tag);
            } catch (Exception ex) {
                //ignore
            }
        }
        if (firstAdd) {
            trans.hide(fragment);
        } else {
            // The list can hold null entries and untagged fragments, and both are left alone.
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null && f.getTag() != null) {
                        if (!f.equals(fragment)) {
                            trans.hide(f);
                        }
                    }
                }
            }
            trans.show(fragment);
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Files inside the user's work directory are recorded by name only, and others by full path.
     * For example, workdir/a.pdf is stored as "a.pdf", but a file elsewhere keeps its whole path.
     * This matches FileRecordDb's key, which may be either.
     */
    private void sendSelectedFiles() {
        FileRecordDb db = FileRecordDb.getInstance(this, uid);
        ArrayList<RecentFileRecord> records = new ArrayList<RecentFileRecord>();
        // One timestamp covers the whole batch, so files sent together share the same time in the
        // newest-first query.
        long time = System.currentTimeMillis();
        ArrayList<DdFileInfo> sendFiles = null;
        if (selectedFiles != null && selectedFiles.size() > 0) {
            sendFiles = new ArrayList<DdFileInfo>();
            String filepath = FileUtils2.getDingWorkDir(this, uid);
            for (FileInfo file : selectedFiles) {
                if (file.getPath().startsWith(filepath)) {
                    records.add(new RecentFileRecord(file.getName(), time));
                } else {
                    records.add(new RecentFileRecord(file.getPath(), time));
                }
                sendFiles.add(new DdFileInfo(file.getName(), file.getPath(), file.getSize(), file.getType()));
            }
            // Writes to the recent-files table. Because it uses replace, resending a file updates
            // its time instead of failing on the primary key.
            db.replaceRecords(true, records, uid);

            Intent data = new Intent();
            // The caller reads the chosen files back under the key "sendSelectedFiles".
            data.putParcelableArrayListExtra("sendSelectedFiles", sendFiles);
            setResult(Activity.RESULT_OK, data);
        }
        // Closes even with nothing selected. In that case no result is set.
        finish();
    }

    /**
     * Adds or removes the file, then recounts the number of files and the total bytes. For
     * example, files of 1024 and 2048 bytes give a count of 2 and a total of formatFileSize(3072).
     * No size or count limit is checked here. Removal drops only the first matching entry.
     */
    @Override
    public void setsel(FileInfo file, boolean sel) {
        if (sel) {
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<FileInfo>();
            }
            selectedFiles.add(file);
        } else {
            if (selectedFiles != null) {
                selectedFiles.remove(file);
            }
        }
        int size = 0;
        if (selectedFiles != null && selectedFiles.size() > 0) {
            long totalSize = 0;
            for (FileInfo f : selectedFiles) {
                totalSize += f.getSize();
                size++;
            }
            String info = FileUtils2.formatFileSize(totalSize);
            tipsText.setText("已选" + size + "个文件，共" + info);
            sendButton.setEnabled(true);
        } else {
            tipsText.setText("已选0个文件，共0B");
            sendButton.setText("发送");
            sendButton.setEnabled(false);
            size = 0;
        }

        // Uses the same limit rule as setupListeners, so the label becomes, for example, "发送(2/9)"
        // after two selections.
        if (maxFileNum > 0 && maxFileNum < Integer.MAX_VALUE) {
            sendButton.setText("发送(" + size + "/" + maxFileNum + ")");
        } else {
            sendButton.setText("发送");
        }
    }

    @Override
    public List<FileInfo> getsels() {
        return selectedFiles;
    }

    @Override
    public long getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public int getMaxFileNum() {
        return maxFileNum;
    }

    @Override
    public int getSeledNum() {
        // Guards against the list being null, because setsel treats that as possible.
        return (null == selectedFiles) ? 0 : selectedFiles.size();
    }

    @Override
    public void aboveMaxFileSize() {
        ToastUtil.showLongToast(this, "所选文件不能超过" + FileUtils2.formatFileSizeCompact(maxFileSize));
    }

    @Override
    public void aboveMaxFilenum() {
        ToastUtil.showLongToast(this, "只能选择" + maxFileNum + "个文件");
    }

    //显示功能点介绍弹窗
    private void showGuideDialog() {
        // The dialog is built lazily and reused while it exists. Its content is set on the window
        // after show(), which replaces the AlertDialog's own layout with the guide layout.
        if (guideDialog == null) {
            guideDialog = new AlertDialog.Builder(this, R.style.defdialog).create();
            guideDialog.setCanceledOnTouchOutside(false);
        }
        if (!guideDialog.isShowing()) {
            guideDialog.show();
        }
        PrefsUtil.putBoolean2(this, "dd_file_guide", true);

        Window win = guideDialog.getWindow();
        win.setWindowAnimations(R.style.dialog_style);
        win.setContentView(R.layout.file_guide);
        win.findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another screen by intent action and passes type 5, then closes the guide.
                Intent it = new Intent("org.lanvavo.dingoa.showtipactivity");
                it.putExtra("type", 5);
                startActivity(it);

                if (guideDialog != null) {
                    guideDialog.dismiss();
                    // Clearing the field lets the next showGuideDialog call build a fresh dialog.
                    guideDialog = null;
                }
            }
        });
        ImageView imv = (ImageView) win.findViewById(R.id.guide_close);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideDialog != null) {
                    guideDialog.dismiss();
                    guideDialog = null;
                }
            }
        });
    }
}
