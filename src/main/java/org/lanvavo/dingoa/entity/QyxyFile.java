/*
 * Describes one downloadable course file, built from a JSON object and stored as a LitePal row.
 * Fields marked @Column(ignore = true) stay in memory only and are not written by LitePal: the
 * download progress, the okdownload breakpoint info and the status. local_path and finish are not
 * read from JSON and are filled through setters. The qyxyLesson field points to a QyxyLesson,
 * which in turn keeps a list of QyxyFile.
 */
package org.lanvavo.dingoa.entity;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.lanvavo.dingoa.qyxy.FileProgress;

import xtom.frame.error.WrappedException;

public class QyxyFile extends LitePalSupport {
    @Column(ignore = true)
    private FileProgress fileProgress;
    private String file_name;
    private String type;
    private String size;
    private long duration;
    private String hide;
    private String webpath;//服务器储存路径
    private String local_path;//本地地址
    private String parentId;
    private String file_id;
    private int finish;
    @Column(ignore = true)
    private int status;

    private QyxyLesson qyxyLesson;

    @Column(ignore = true)
    private BreakpointInfo breakpointInfo;

    /**
     * Maps JSON keys onto fields with other names: "name" to file_name, "url" to webpath and
     * "course_id" to parentId. A null item leaves every field at its default.
     */
    public QyxyFile(JSONObject item) throws WrappedException {
        super();
        if (item != null) {
            try {
                file_id = get(item, "file_id");
                file_name = get(item, "name");
                webpath = get(item, "url");
                type = get(item, "type");
                parentId = get(item, "course_id");
                size = get(item, "size");
                // duration must be present and a whole number. A missing or JSON-null key makes
                // get return null, and Long.parseLong then throws NumberFormatException. So "125"
                // becomes 125, but "" or "1.5" fails the whole constructor.
                duration = Long.parseLong(get(item, "duration"));
                hide = get(item, "hide");
            } catch (Exception e) {
                // The catch takes every exception, not only JSONException, so a bad duration also
                // surfaces as a WrappedException.
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Leaves all fields at their defaults, for callers that fill the object through setters.
     */
    public QyxyFile () {

    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getWebpath() {
        return webpath;
    }

    public void setWebpath(String webpath) {
        this.webpath = webpath;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public FileProgress getFileProgress() {
        return fileProgress;
    }

    public void setFileProgress(FileProgress lessonProgress) {
        this.fileProgress = lessonProgress;
    }

    public BreakpointInfo getBreakpointInfo() {
        return breakpointInfo;
    }

    public void setBreakpointInfo(BreakpointInfo breakpointInfo) {
        this.breakpointInfo = breakpointInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public QyxyLesson getQyxyLesson() {
        return qyxyLesson;
    }

    public void setQyxyLesson(QyxyLesson qyxyLesson) {
        this.qyxyLesson = qyxyLesson;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns null when the key is absent or JSON null; otherwise getString gives the value as
     * text, so a number 3 comes back as "3".
     */
    protected String get(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getString(key);
        }
        return null;
    }
}
