/*
 * Turns course file records into queued OkDownload tasks, one folder per parent id. Each task's
 * end callback writes the result back into the same QyxyFile instance the caller passed in and
 * saves it. Files already finished, or with no web path, are skipped.
 */
package org.lanvavo.dingoa.qyxy;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import java.io.File;
import java.util.List;

import org.lanvavo.dingoa.entity.QyxyFile;

import xtom.frame.util.FileUtil;

/**
 * 企业学院课程文件下载：addTasks 把课程的文件排队下载（OkDownload）到 FileUtil.getQyxyDirPath
 * （按课程 id 分目录）。下载完的文件记下本地路径并置 finish 为 1 存库；已下载完的不再下载。
 */
public class FileDownUtil {
    private static FileDownUtil instance;
    private Context context;

    /**
     * The instance keeps the application context, so the caller's context is not held.
     */
    public static FileDownUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownUtil(context.getApplicationContext());
        }
        return instance;
    }

    private FileDownUtil(Context context) {
        this.context = context;
        try {
            OkDownload.with();
        } catch (IllegalStateException e) {
            // 未经 OkDownloadProvider 初始化时，用应用的 context 初始化
            OkDownload.setSingletonInstance(new OkDownload.Builder(context).build());
        }
    }

    public void addTasks(List<QyxyFile> files) {
        for (final QyxyFile file : files) {
            // A file with finish 1 or an empty web path gets no task.
            if (file.getFinish() == 1 || TextUtils.isEmpty(file.getWebpath())) {
                continue;
            }
            // Files of the same parent id share one directory; for example two files with the same
            // parent id land side by side.
            File dir = new File(FileUtil.getQyxyDirPath(context, file.getParentId()));
            DownloadTask task = new DownloadTask.Builder(file.getWebpath(), dir)
                    .setFilename(file.getFile_name()).build();
            // enqueue returns at once, and the list loop does not wait for any download.
            task.enqueue(new DownloadListener2() {
                @Override
                public void taskStart(DownloadTask task) {
                }

                @Override
                public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                    // Only a completed end with a file saves; canceled or failed tasks leave
                    // finish and local_path unchanged.
                    if (cause == EndCause.COMPLETED && task.getFile() != null) {
                        // The QyxyFile object captured from the caller's list is updated in place,
                        // so that list sees the new path and finish value.
                        file.setLocal_path(task.getFile().getPath());
                        file.setFinish(1);
                        file.save();
                    }
                }
            });
        }
    }
}
