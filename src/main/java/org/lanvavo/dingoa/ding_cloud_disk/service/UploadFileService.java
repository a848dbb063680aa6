/*
 * Turns each incoming intent's "data" Bundle into an UploadFileData and hands it to the upload
 * manager's queue.
 */
package org.lanvavo.dingoa.ding_cloud_disk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import org.lanvavo.dingoa.DingdingApplication;

public class UploadFileService extends IntentService {


    public UploadFileService() {
        super("UploadFileService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent != null){
            Bundle bundle = intent.getBundleExtra("data");
            // The path and key go into their own fields for the transfer, while setBundle keeps
            // the full set of fields for server registration.
            String filePath = bundle.getString("filePath");
            String objectKey = bundle.getString("objectKey");
            final UploadFileData data = new UploadFileData();
            data.filePath = filePath;
            data.objectKey = objectKey;
            data.setBundle(bundle);
            // Passes the application context because the manager stores it in a field that
            // outlives this service.
            UploadFileManager.getInstance().upload(DingdingApplication.getmAppContext(), data);
        }
    }
}
