/*
 * Resolves and creates app storage directories, builds file handles inside them, and reads a byte
 * range from a stream. The app-scoped helpers prefer the app's external files directory when
 * external storage is mounted and otherwise use internal files storage. Most path helpers return
 * strings ending in a slash and call mkdirs before returning, so callers can append a file name
 * directly. The recording and share-image helpers build on getAppDir, which in turn relies on
 * getAppDirPath.
 */
package xtom.frame.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作相关类
 *
 */
public class FileUtil {
    public FileUtil() {
    }

    /**
     * Returns the external storage root without a trailing slash, or null when storage is not
     * mounted.
     */
    public static final String getExternalStoragePath(){
        String path = null;

        if(isSdcardMounted()){
            File sdcard = Environment.getExternalStorageDirectory();
            path = sdcard.getPath();
        }

        return path;
    }

    public static final boolean isSdcardMounted(){
        String sdcardPath = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(sdcardPath);
    }

    public static final String getAppDir(Context context){
        String filePath = getAppDirPath(context);

        File fileDir = new File(filePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }

        return filePath;
    }

    public static final File getAppDirFile(Context context){
        String filePath = getAppDirPath(context);

        File fileDir = new File(filePath);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }

        return fileDir;
    }

    /**
     * Uses the external files directory only when storage is mounted and the context returns a
     * non-null directory for it; otherwise it uses the internal files directory.
     */
    public static final String getAppDirPath(Context context){
        String filePath = null;

        if(isSdcardMounted()){
            File fileDir = context.getExternalFilesDir(null);

            if(fileDir != null){
                filePath = fileDir.getPath() + "/";
            }
        }

        if(filePath == null){
            filePath = context.getFilesDir().getPath() + "/";
        }

        File saveDir = new File(filePath);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        return filePath;
    }

    public static final String getMyFilesDirPath(Context context){
        String filePath = null;

        if(isSdcardMounted()){
            File fileDir = context.getExternalFilesDir(null);

            if(fileDir != null){
                filePath = fileDir.getPath() + "/myfiles/";
            }
        }

        if(filePath == null){
            filePath = context.getFilesDir().getPath() + "/myfiles/";
        }

        File saveDir = new File(filePath);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }

        return filePath;
    }

    /**
     * Unlike the app-scoped helpers, this points under the external storage root and returns null
     * when storage is not mounted; getDingWorkImagesDirPath builds the identical path.
     */
    public static final String getDingWorkImagesPath(Context context){
        String filePath = null;

        File fileDir = null;
        if(isSdcardMounted()){
            fileDir = Environment.getExternalStorageDirectory();
        }

        if(fileDir != null){
            filePath = fileDir.getPath() + "/DingWork/Images/";

            File saveDir = new File(filePath);
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }
        }

        return filePath;
    }

    public static final String getDingWorkImagesDirPath(Context context){
        String filePath = null;

        File fileDir = null;
        if(isSdcardMounted()){
            fileDir = Environment.getExternalStorageDirectory();
        }

        if(fileDir != null){
            filePath = fileDir.getPath() + "/DingWork/Images/";

            File saveDir = new File(filePath);
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }
        }

        return filePath;
    }

    /**
     * The name is fixed, so every call returns the same file and a new recording replaces the last
     * one.
     */
    public static  File getMp3RecordFile(Context context){
        String path = getAppDir(context);
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
            Log.d("XtomFileUtil","Created directory");
        }
        File out = new File(file, "mp3recode.mp3");
        return out;
    }


    public static  File newAacRecordFile(Context context){
        String path = getAppDir(context);
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
            Log.d("XtomFileUtil","Created directory");
        }
        // The millisecond stamp gives each call its own file name, unlike getMp3RecordFile.
        long time = System.currentTimeMillis();
        File out = new File(file, "aacrecode_" + time + ".m4a");
        return out;
    }

    public static  File getShareWebviewImageFile(Context context,String imgName){
        String path = getAppDir(context);
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
            Log.d("XtomFileUtil","Created directory");
        }
        long time = System.currentTimeMillis();
        File out = new File(file, "share_webview_"+imgName+".png");
        return out;
    }

    /**
     * Skips offset bytes, then copies at most contentLen bytes in 2048-byte reads; for contentLen
     * 5000 a full stream gives reads of 2048, 2048 and 904. A shorter stream ends the copy early,
     * and a contentLen of zero or less, or a null stream, yields an empty array.
     */
    public static byte[] readStreamBytes(final InputStream inStream,
                                          int contentLen, long offset)
            throws IOException {
        if (inStream != null) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[2048];
            int numRead = 0;
            long read = 0;
            // skip may advance fewer bytes than asked, so repeat it until offset bytes are passed
            // or the stream ends.
            long skipped = 0;
            while (skipped < offset) {
                long n = inStream.skip(offset - skipped);
                // A zero skip does not tell end of stream from a stalled skip, so one byte is read
                // to decide: end of stream stops skipping, otherwise that byte counts as skipped.
                if (n <= 0) {
                    if (inStream.read() == -1) {
                        break;
                    }
                    n = 1;
                }
                skipped += n;
            }
            while (read < contentLen) {
                // Each read is capped at the bytes still wanted, so nothing past contentLen is
                // copied.
                if ((numRead = inStream.read(buffer, 0,
                        Math.min(buffer.length, (int) (contentLen - read))))
                        > -1) {
                    bos.write(buffer, 0, numRead);
                    read += numRead;
                } else {
                    break;
                }
            }
            bos.flush();
            closeQuietly(bos);
            return bos.toByteArray();
        } else {
            return new byte[0];
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Makes the same external-then-internal choice as getAppDirPath, with one folder per id; id is
     * concatenated as is, so a null id becomes a folder named null and a slash in it nests
     * folders.
     */
    public static final String getQyxyDirPath(Context context,String id){
        String filePath = null;

        if(isSdcardMounted()){
            File fileDir = context.getExternalFilesDir(null);

            if(fileDir != null){
                filePath = fileDir.getPath() + "/qyxy/"+id+"/";
            }
        }

        if(filePath == null){
            filePath = context.getFilesDir().getPath() + "/qyxy/"+id+"/";
        }

        File saveDir = new File(filePath);
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }

        return filePath;
    }

    /**
     * 按扩展名取文件的 MIME 类型，未知时为 application/octet-stream
     */
    public static String getFileType(String path) {
        // The extension is lowercased before lookup so that upper-case extensions map like
        // lower-case ones.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }
}
