/*
 * Copies one file with an 8 KB buffered loop and reports whether it succeeded. Also gives the
 * app's download directory, creating it on first use.
 */
package org.lanvavo.dingoa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lanvavo.dingoa.DingdingApplication;
import xtom.frame.util.FileUtil;

/**
 * 文件复制、下载目录。
 */
public class FileUtils {

    /**
     * 复制文件；目标所在目录不存在时创建。
     *
     * @param rewrite 目标已存在时是否覆盖；为 false 且目标已存在时不复制
     * @return 是否复制成功
     */
    public static boolean copyFile(File fromFile, File toFile, boolean rewrite) {
        if (fromFile == null || toFile == null || !fromFile.isFile() || !fromFile.canRead()) {
            return false;
        }
        // An existing target is kept and false is returned unless rewrite is true; with rewrite,
        // the target is deleted first.
        if (toFile.exists()) {
            if (!rewrite) {
                return false;
            }
            toFile.delete();
        }
        File parent = toFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent directories are created so that FileOutputStream can open the target.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Returns true only after every chunk has been written and flushed. An IOException
            // during the copy returns false and can leave a partial target file.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Each stream is closed separately, so a failure while closing the input still lets
            // the output be closed.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * 下载文件保存目录（应用目录下的 download/），以 "/" 结尾，不存在时创建。
     */
    public static String getDownloadDir() {
        String dir = FileUtil.getAppDirPath(DingdingApplication.getmAppContext()) + "download/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }
}
