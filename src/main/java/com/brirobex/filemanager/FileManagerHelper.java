/*
 * Gathers the file manager's entry points. Static methods start the file details activity and the
 * file picker activity, passing their options as intent extras. Instance methods hand uploads and
 * downloads to OssClientManager, and copy a file in the background into the per-user work
 * directory. The singleton keeps the first Context given to getInstance and uses it for OSS calls,
 * the work directory, the record database and local broadcasts. Each copy that finds its source
 * reports success or failure as a local broadcast, and can also record the copied name as a recent
 * file.
 */
package com.brirobex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.filemanager.activity.DdFileManagerActivity;
import com.brirobex.filemanager.db.FileRecordDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 文件管理辅助类, 提供打开文件页面、OSS上传下载、复制文件及记录最近文件的方法
 *
 */

public class FileManagerHelper {
    /**
     * Created lazily on the first getInstance call, without synchronisation. Later calls return
     * this same instance even when they pass a different Context.
     */
    private static FileManagerHelper instance;
    private Context context;

    public static FileManagerHelper getInstance(Context context){
        if(instance==null){
            instance = new FileManagerHelper(context);
        }
        return instance;
    }

    private FileManagerHelper(Context context){
        this.context = context;
    }

    /**
     * Optional values are added only when present: each path when non-empty, the size when
     * positive, and the size string when non-empty. Otherwise the receiving activity finds those
     * extras absent. The file name and user id are put in every case, even when null.
     */
    public static void openFileInfo(Context context, final String webPath, final String localPath, final String fileName, final long fileSize, final String fileSizeStr, String myId){
        Intent intent = new Intent(context, DdFileInfoActivity.class);
        if(!TextUtils.isEmpty(webPath)) {
            intent.putExtra("web_path", webPath);
        }

        if(!TextUtils.isEmpty(localPath)) {
            intent.putExtra("local_path", localPath);
        }

        intent.putExtra("file_name", fileName);

        if (fileSize > 0) {
            intent.putExtra("file_size", fileSize);
        }
        if (!TextUtils.isEmpty(fileSizeStr)) {
            intent.putExtra("file_size_str", fileSizeStr);
        }

        intent.putExtra("myuid", myId);

        // 发送结果通知
        intent.putExtra("need_complete_broadcast", true);

        context.startActivity(intent);
    }

    /**
     * A non-positive maxFileSize or maxFileNum leaves that extra out. The picker starts for a
     * result under reqCode, and the bottom-in animation is applied right after the start call.
     */
    public static void openFileManager(Activity activity, int reqCode, String myId, long maxFileSize, int maxFileNum) {
        Intent intent = new Intent(activity, DdFileManagerActivity.class);
        intent.putExtra("myid", myId);
        if (maxFileSize > 0){
            intent.putExtra("maxfilesize", maxFileSize);
        }

        if (maxFileNum > 0){
            intent.putExtra("maxfilenum", maxFileNum);
        }

        activity.startActivityForResult(intent, reqCode);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Works like the Activity variant, but the result returns to the fragment. The fragment must
     * be attached, because both getActivity calls need its activity.
     */
    public static void openFileManager(Fragment fragment, int reqCode, String myId, long maxFileSize, int maxFileNum) {
        Intent intent = new Intent(fragment.getActivity(), DdFileManagerActivity.class);
        intent.putExtra("myid", myId);
        if (maxFileSize > 0){
            intent.putExtra("maxfilesize", maxFileSize);
        }

        if (maxFileNum > 0){
            intent.putExtra("maxfilenum", maxFileNum);
        }

        fragment.startActivityForResult(intent, reqCode);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Returns the OSS task created by OssClientManager; the outcome arrives through callback.
     */
    public OSSAsyncTask uploadFile(String localFile, String remoteFileName,
                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback){
        return OssClientManager.getInstance(context).asyncUpload(localFile, remoteFileName, callback);
    }

    /**
     * Passes the callback maps, the progress callback and the metadata through unchanged to
     * OssClientManager.
     */
    public OSSAsyncTask uploadFileWithOptions(String localFile,
                                              String remoteFileName,
                                              Map<String, String> callbackMap,
                                              final Map<String, String> callbackVar,
                                              OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                              OSSProgressCallback<PutObjectRequest> progressCallback,
                                              ObjectMetadata metadate){
        return OssClientManager.getInstance(context).asyncUploadWithOptions(localFile, remoteFileName, callbackMap, callbackVar, callback, progressCallback, metadate);
    }

    public OSSAsyncTask downloadFile(String remoteName, String localFile,
                                     OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback){
        return OssClientManager.getInstance(context).asyncDownload(remoteName, localFile, callback);
    }


    /**
     * AsyncTask parameters here are all Strings, so the flag travels as "1" or "0" and copyFiles
     * decodes it again. Each call creates and executes a new task.
     */
    public void copyFile(String src, String myid, boolean updateRecent){
        String newUpdateRecent = "0";
        if (updateRecent){
            newUpdateRecent = "1";
        }
        new CopyFileTask().execute(src, myid, newUpdateRecent);
    }


    /**
     * Copies one file off the main thread. It is an inner class so it can reach the helper's
     * context.
     */
    private class CopyFileTask  extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            return copyFiles(params);
        }

        /**
         * Expects params in this order: source path, user id, then the "1"/"0" recent flag. A
         * missing source returns without any broadcast. Any other run, including one that throws,
         * sends exactly one broadcast.
         */
        protected Void copyFiles(String... params) {
            String src = params[0];
            final String myuid = params[1];
            final String updateRecent = params[2];
            String dest = null;
            try {
                // Keeps the part after the last slash as the target name; for example,
                // "/sdcard/a/b.txt" gives "b.txt".
                dest = src.substring(src.lastIndexOf("/")+1);
                File f = new File(src);
                if (!f.exists()) {
                    return null;
                }

                InputStream inStream = new FileInputStream(src);

                // getDingWorkDir returns null when external storage is not mounted. new File(null)
                // then throws a NullPointerException, which the catch below turns into a failure
                // broadcast.
                String destPath = FileUtils2.getDingWorkDir(context, myuid);
                File destFile = new File(destPath);
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }

                File saveFile = new File(destPath, dest);

                if(saveFile.exists()){
                    String name = dest;
                    String ext = "";
                    // Using dot > 0 treats a name that only starts with a dot, like ".nomedia", as
                    // having no extension, so its first alternative is ".nomedia(1)".
                    int dot = dest.lastIndexOf('.');
                    if (dot > 0) {
                        name = dest.substring(0, dot);
                        ext = dest.substring(dot);
                    }

                    // 目标文件已存在时依次尝试 name(1).ext、name(2).ext ...
                    for(int i=1; i<10000; i++){
                        // For example, if "b.txt" and "b(1).txt" both exist, the loop settles on
                        // "b(2).txt".
                        dest = name + "(" + i + ")" + ext;
                        File f2 = new File(destPath, dest);
                        if(f2.exists()){
                            continue;
                        }else{
                            saveFile= f2;
                            break;
                        }

                    }
                }

                // 先写入临时文件, 完成后再重命名
                String dest_temp = dest + ".mlpeng";
                // The temporary file sits beside the target, named as the final name plus a
                // suffix, so a partial copy never appears under the final name.
                File destFile_temp = new File(destPath, dest_temp);
                FileOutputStream fs = new FileOutputStream(destFile_temp);
                int bytesum=0;
                int bytesread=0;
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024*4];
                while((bytesread = inStream.read(buffer))!=-1){
                    bytesum+=bytesread;
                    fs.write(buffer, 0, bytesread);
                }

                inStream.close();
                fs.close();

                // Moves the finished temporary file onto the chosen, possibly numbered, name.
                destFile_temp.renameTo(saveFile);

                Log.w("DdFileManager", "复制文件完成!");
                // The recent record stores the final, possibly numbered file name, not the source
                // path.
                if("1".equals(updateRecent)){
                    FileRecordDb db = FileRecordDb.getInstance(context, myuid);
                    long timestamp = System.currentTimeMillis();
                    db.insertRecord(true, new RecentFileRecord(dest, timestamp), myuid);
                }

                // The broadcast identifies the copy by its source path under file_path, with suc
                // set to true.
                sendResultBroadcast(src, true);
            }catch (Exception e) {
                Log.e("DdFileManager", "复制单个文件操作出错! e=" + e);
                e.printStackTrace();
                sendResultBroadcast(src, false);
            }

            return null;
        }

        /**
         * Goes through LocalBroadcastManager, so only receivers registered in this process for the
         * CopyTask action receive it.
         */
        private void sendResultBroadcast(final String src, final boolean suc) {
            final Intent intent = new Intent( "com.brirobex.filemanager.CopyTask" );
            intent.putExtra("suc", suc);
            intent.putExtra("file_path", src);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCopyDone(result);
        }

        /**
         * Empty hook that onPostExecute calls on the main thread after every run, including early
         * returns; result is always null.
         */
        protected void onCopyDone(Void result) {

        }
    }

    /**
     * Keeps only entries that still exist on disk and passes them all, with one shared timestamp,
     * to replaceRecords for the user. A null or empty list returns before the database is opened.
     * A list whose files are all missing still calls replaceRecords, with an empty list.
     */
    public void addRecentFiles(ArrayList<String> fileList, String myId){
        if(fileList==null || fileList.size()==0){
            return;
        }
        FileRecordDb db = FileRecordDb.getInstance(context, myId);
        ArrayList<RecentFileRecord> toCompleteDeleteRecordsList = new ArrayList<RecentFileRecord>();
        long timestamp = System.currentTimeMillis();
        String path = FileUtils2.getDingWorkDir(context, myId);
        for(String file : fileList){

            // 绝对路径直接检查, 否则按工作目录下的相对路径检查
            if (file.startsWith("/")) {
                if (!new File(file).exists()) {
                    continue;
                }
            } else {
                // When the work directory is null, new File(null, file) treats file as a plain
                // path, resolved against the process's current directory.
                if (!new File(path, file).exists()) {
                    continue;
                }
            }

            // Stores each entry exactly as given, whether it is absolute or relative to the work
            // directory.
            RecentFileRecord record = new RecentFileRecord(file, timestamp);
            toCompleteDeleteRecordsList.add(record);
        }

        db.replaceRecords(true, toCompleteDeleteRecordsList, myId);
    }



}
