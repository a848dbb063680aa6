/*
 * Downloads an advertisement file named by the "url" extra when the service is started on Wi-Fi,
 * using FileManagerHelper's download with an OSS completion callback. On success the object's
 * content is streamed into the download directory under the last segment of its object key. The
 * file name is then mapped to its full path in preferences with PrefsUtil.putString2. Without an
 * intent or Wi-Fi, nothing is fetched and only a log line is written.
 */
package org.lanvavo.dingoa.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.filemanager.FileManagerHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lanvavo.dingoa.util.FileUtils;

import xtom.frame.util.PrefsUtil;

public class AdvertisementDownLoadService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both the intent and a Wi-Fi connection are required; a mobile or absent network skips
        // the download for this start.
        if (intent != null && isWifi(this.getApplicationContext())) {
            Handler handler=new Handler();
            // A null intent from a sticky restart is skipped by the check above.
            String url=intent.getStringExtra("url");
            FileManagerHelper.getInstance(this.getApplicationContext()).downloadFile(url, "", new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    Log.d("yyq","下載成功");
                    // Example: key "ads/banner.jpg" has its last slash at index 3, giving
                    // "banner.jpg"; a key with no slash gives lastIndexOf -1 and so the whole key.
                    String filename=request.getObjectKey().trim().substring(request.getObjectKey().lastIndexOf("/") + 1);
                    // The directory string and file name are joined as they are, with no separator
                    // added.
                    String filepath= FileUtils.getDownloadDir()+filename;
                    InputStream input = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filepath);
                        int len=0;
                        // read returns -1 at end of stream; each pass writes only the len bytes
                        // just read into the 2048-byte buffer.
                        while ((len = input.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                        // Reached only after the whole copy, so an IOException leaves no
                        // preference entry for the file.
                        PrefsUtil.putString2(getApplicationContext(),filename,filepath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    Log.d("yyq","下載失敗"+(clientException != null ? clientException.getMessage() : serviceException));
                }
            });
        }else {
            Log.d("yyq","不在wifi状态");
        }
        // Nothing here calls stopSelf, so the service stays started after each command.
        return super.onStartCommand(intent, flags, startId);
    }
    private boolean isWifi(Context mContext) {
        // getActiveNetworkInfo is null when there is no connection, which counts as not Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
