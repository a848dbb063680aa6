/*
 * Runs a single queue of file uploads, one at a time, as a process-wide singleton. upload appends
 * an item unless one with the same object key is already queued, records it in the database and
 * calls start. start takes the head of the list and sends the file through FileManagerHelper; when
 * that transfer succeeds, the file is registered with the server through a NetRequest. Each
 * terminal path (transfer failure, server error code, request failure) sets the flags, posts
 * "event_upload_file", updates the database row, removes the item, clears isUploading and calls
 * start again for the next item. Retry and cancel requests arrive as RxManager events.
 */
package org.lanvavo.dingoa.ding_cloud_disk.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileManagerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.UploadFileDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.rxbus.RxBus;
import org.lanvavo.dingoa.rxbus.RxManager;

import rx.functions.Action1;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.ToastUtil;

public class UploadFileManager {

    private RxManager mRxManager;
    private OSSAsyncTask mOSSAsyncTask;
    private Context mContext;
    private String uid;

    /**
     * Items in arrival order; the head is the one being uploaded, and items are matched only by
     * objectKey.
     */
    private LinkedList<UploadFileData> fileList = new LinkedList<>();
    private static volatile UploadFileManager mInstance = null;
    private static final String TAG = UploadFileManager.class.getSimpleName();

    /**
     * Lets start launch a new transfer only when none is running; each terminal path clears it
     * before calling start again.
     */
    private boolean isUploading = false;

    private UploadFileManager(){
        mRxManager = new RxManager();
        // Registered once, because the constructor runs only once for the singleton.
        mRxManager.on("event_upload_file_retry", new Action1<Object>() {
            @Override
            public void call(Object object) {
                if(object instanceof UploadFileData){
                    UploadFileData fileData = (UploadFileData)object;
                    retry(fileData);
                }
            }
        });
    }

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a half-built
     * instance.
     */
    public static UploadFileManager getInstance(){
        if (mInstance == null){
            synchronized (UploadFileManager.class){
                if(mInstance == null){
                    mInstance = new UploadFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * upload overwrites both fields, so these values last only until the first upload.
     */
    public void init(Context context, String uid){
        mContext = context;
        this.uid = uid;
    }

    public synchronized void upload(Context context,final UploadFileData data){
        mContext = context;
        // uid picks the database client for every later update of this item.
        uid = data.bundle.get("user_id");
        // a file already queued under the same object key is dropped instead of being queued again
        if(!isQueued(data)){
            // Reset so that an item re-submitted after an earlier failure starts from a clean
            // state.
            data.isFailure = 0;
            data.isSuccess = 0;
            data.progress = 0;
            fileList.add(data);
            UploadFileDBClient.get(mContext,uid).insert(data, uid);
            start();
        }
   }

   private void start(){
       // While a transfer runs, the new item just waits in the list; it is picked up when the
       // current one ends and start is called again.
       if(isUploading || fileList.isEmpty()){
           return;
       }
       isUploading = true;
       FileManagerHelper helper = FileManagerHelper.getInstance(mContext);
       // The head stays in the list until its upload ends, so isQueued still finds it and a
       // repeated upload of the same key is dropped.
       final UploadFileData data = fileList.get(0);
       mOSSAsyncTask = helper.uploadFileWithOptions(data.filePath, data.objectKey, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                   @Override
                   public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                       data.isSuccess = 1;
                       data.isFailure = 0;
                       // Only the storage transfer is done here: the database row is not marked
                       // and isUploading stays true until the server registration answers.
                       uploadFileToServer(data);
                   }

                   @Override
                   public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                       data.isSuccess = 0;
                       data.isFailure = 1;
                       RxBus.getInstance().post("event_upload_file", data);
                       // The two numbers follow isFailure and isSuccess as just set; the same
                       // pattern appears with 0,1 on success and 0,0 on retry.
                       UploadFileDBClient.get(mContext,uid).update(data,1,0);
                       isUploading = false;
                       // The queue moves on only after the item is removed, so start picks the
                       // next entry rather than this one.
                       remove(data);
                       start();
                   }
       }, new OSSProgressCallback<PutObjectRequest>() {

                   @Override
                   public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                       data.isFailure = 0;
                       data.isSuccess = 0;
                       data.totel = totalSize;
                       data.progress = currentSize;
                       RxBus.getInstance().post("event_upload_file", data);
                       isUploading = true;
                   }
       }, null);

       // Cancels the task held in mOSSAsyncTask when a cancel event carries an item whose object
       // key matches the one being uploaded here.
       mRxManager.on("event_upload_file_cancel", new Action1<Object>() {
           @Override
           public void call(Object object) {
               if(object instanceof UploadFileData){
                   UploadFileData data1 = (UploadFileData)object;
                   if(TextUtils.equals(data1.objectKey, data.objectKey)){
                       mOSSAsyncTask.cancel();
                   }
               }
           }
       });
   }

    /**
     * Removes any entry with the same key and appends the item at the tail, so a retried file runs
     * after those already waiting; start launches it right away only if nothing is uploading.
     */
    public synchronized void retry(UploadFileData data){
        remove(data);
        data.isFailure = 0;
        data.isSuccess = 0;
        data.progress = 0;
        fileList.add(data);
        UploadFileDBClient.get(mContext,uid).update(data,0,0);
        start();
        // Posted after the reset, so listeners see progress 0 and both flags cleared.
        RxBus.getInstance().post("event_upload_file", data);
    }

    /**
     * Sends the Bundle fields to the server; the key is sent as "objectkey", and filePath and
     * upload_time are not sent.
     */
    private void uploadFileToServer(final UploadFileData data){
        HashMap<String, String> params = new HashMap<>();
        params.put("objectkey",data.objectKey);
        params.put("user_id",data.bundle.get("user_id"));
        params.put("size",data.bundle.get("size"));
        params.put("type",data.bundle.get("type"));
        params.put("parent_id",data.bundle.get("parent_id"));
        params.put("name",data.bundle.get("name"));
        params.put("disk_type",data.bundle.get("disk_type"));
        params.put("disk_id",data.bundle.get("disk_id"));
        params.put("content",data.bundle.get("content"));

        NetRequest request = new NetRequest(488, "https://cloud-disk.example/app/dingpan/add",params) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                // Only wraps the JSON; the errcode check is done in onExecuteSuccess.
                return new BaseResult(json);
            }
        };
        getDataFromServer(mContext, data, request);
    }


    private void getDataFromServer(final Context context, final UploadFileData data, final NetRequest request){
        RequestManager manager = new RequestManager(context, 5);
        manager.setListener(new RequestManager.RequestListener() {
            @Override
            public void onPreExecute(RequestManager manager, NetRequest executedRequest) {

            }

            @Override
            public void onPostExecute(RequestManager manager, NetRequest executedRequest) {

            }

            @Override
            public void onExecuteSuccess(RequestManager manager, NetRequest executedRequest, Object resultObject) {
                // The cast holds because parse above always returns a BaseResult.
                String jsonStr = ((BaseResult) resultObject).getJsonString();
                // Set before any call that might still throw, so a JSON error after the queue has
                // moved on does not reach onExecuteFailed, which would mark the finished upload as
                // failed and call start a second time.
                boolean registered = false;
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // If errcode is missing, getInt throws, and the catch sends the item down the
                    // failure path.
                    int error = json.getInt("errcode");
                    if (error == 0) {
                            registered = true;
                            data.isSuccess = 1;
                            data.isFailure = 0;
                            RxBus.getInstance().post("event_upload_file", data);
                            UploadFileDBClient.get(context,uid).update(data,0,1);
                            remove(data);
                            isUploading = false;
                            start();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusBean("3"));
                            String disk_type = (String) executedRequest.getParams().get("disk_type");
                            // The share message is sent only when disk_type is not "0"; a null
                            // disk_type also passes this test.
                            if (!"0".equals(disk_type)){
                                if(!json.isNull("data")){
                                    JSONObject dataJson = json.getJSONObject("data");
                                    // The name in the response wins; if it is null or absent, the
                                    // name sent in the request is used.
                                    String filename = !dataJson.isNull("name")?dataJson.getString("name"):(String) executedRequest.getParams().get("name");
                                    // An empty string when the response has no file_id.
                                    String file_id = !dataJson.isNull("file_id") ? dataJson.getString("file_id") : "";
                                    String disk_id = (String) executedRequest.getParams().get("disk_id");
                                    String file_objectkey = (String) executedRequest.getParams().get("objectkey");
                                    String file_size = (String) executedRequest.getParams().get("size");
                                    sendDingDiskTips(DingdingApplication.getInstance().getUser_2().getNickname()+"上传了文件",filename,disk_id,disk_type,file_id,file_objectkey,file_size);
                                }
                            }
                    }else {
                        // Uses the server's msg if present, otherwise the fixed text.
                        String msg = !json.isNull("msg") ? json.getString("msg") : "上传失败";
                        ToastUtil.showLongToast(DingdingApplication.getmAppContext(), msg);

                        data.isSuccess = 0;
                        data.isFailure = 1;
                        RxBus.getInstance().post("event_upload_file", data);
                        UploadFileDBClient.get(context,uid).update(data,1,0);
                        isUploading = false;
                        remove(data);
                        start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!registered) {
                        // Passes 0 as the error code, so a bad response is handled like a failed
                        // request.
                        onExecuteFailed(manager, executedRequest, 0);
                    }
                }
            }

            @Override
            public void onExecuteFailed(RequestManager manager, NetRequest executedRequest, int error) {
                data.isSuccess = 0;
                data.isFailure = 1;
                RxBus.getInstance().post("event_upload_file", data);
                UploadFileDBClient.get(context, uid).update(data, 1, 0);
                isUploading = false;
                remove(data);
                start();
            }
        });
        manager.submit(request);
    }


    /**
     * Removes only the first entry with a matching key and reports whether one was found;
     * TextUtils.equals treats two null keys as equal.
     */
    private boolean remove(UploadFileData data){
        for(Iterator<UploadFileData> iterator = fileList.iterator(); iterator.hasNext();){
            UploadFileData fileData = iterator.next();
            if(TextUtils.equals(fileData.objectKey, data.objectKey)){
                iterator.remove();
                return true;
            }
        }
        return false;
    }


    /**
     * Uses the same key test as remove, so two items with null keys count as duplicates.
     */
    private boolean isQueued(UploadFileData data){
        for(UploadFileData fileData : fileList){
            if(TextUtils.equals(fileData.objectKey, data.objectKey)){
                return true;
            }
        }
        return false;
    }

    private void sendDingDiskTips(String title, String filename,String disk_id,String disk_type,String file_id,String file_objectkey,String file_size) {
        // The group is looked up by disk_id and the current uid; if none is found, no message is
        // sent.
        Group dis_group = GroupListDBClient.get(mContext).select(disk_id, uid);

        if(dis_group != null)
        {
            JSONObject object = new JSONObject();
            try {
                object.put("title", title);
                object.put("filename", filename);
                object.put("disk_id", disk_id);
                object.put("disk_type", disk_type);
                object.put("file_id", file_id);
                object.put("file_objectkey",file_objectkey);
                object.put("file_size",file_size);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DingDiskMessageContent content = DingDiskMessageContent.obtain("[盯盘]", object.toString());

            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);
            forwardOrShareMessagecontent.onMessageForwardOrShare(content, dis_group, DingdingApplication.getInstance().getUser_2().getUsername());
        }
    }
}
